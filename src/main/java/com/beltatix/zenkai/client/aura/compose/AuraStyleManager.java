/*
 * Loads aura styles on each client resource reload: the superclass reads every JSON file under
 * zenkai_aura_styles, and apply turns each into an AuraStyle, plus a SilhouetteFlameSpec when it
 * has a "silhouette" object, keyed by file path. parse checks the top-level keys, resolves the
 * family, and delegates body, inner, component and trail parsing to helpers. A failing file is
 * logged and skipped. Both results are swapped in as immutable maps, so get and silhouette read
 * either the old or the new set, never a half-built one.
 */
package com.beltatix.zenkai.client.aura.compose;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.aura.compose.component.AuraComponentConfig;
import com.beltatix.zenkai.client.aura.compose.component.AuraComponentTypes;
import com.beltatix.zenkai.client.aura.silhouette.SilhouetteFlameSpec;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Carga los estilos de aura desde los JSON de zenkai_aura_styles; cada
 * archivo declara su familia en el campo family.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class AuraStyleManager extends SimpleJsonResourceReloadListener {

	private static final Gson GSON = new Gson();
	/** Llaves de alto nivel conocidas (desconocida = warn, no crash). */
	private static final Set<String> TOP_KEYS = Set.of(
			"family", "body", "body_set", "inner", "components", "extra_components", "ground",
			"transform", "trail", "_comment", "silhouette");

	/**
	 * Replaced wholesale by apply and never mutated in place; volatile makes each new map visible
	 * to readers on other threads.
	 */
	private static volatile Map<String, AuraStyle> styles = Map.of();
	/** Siluetas declaradas en el campo "silhouette" de un estilo, por tipo. */
	private static volatile Map<String, SilhouetteFlameSpec>
			silhouettes = Map.of();

	/**
	 * The single listener instance, registered with the client reload event below.
	 */
	public static final AuraStyleManager INSTANCE = new AuraStyleManager();
	private AuraStyleManager() { super(GSON, "zenkai_aura_styles"); }

	@SubscribeEvent
	public static void onRegisterReloadListeners(
			RegisterClientReloadListenersEvent event) {
		event.registerReloadListener(INSTANCE);
	}

	/** Style for a type, or a bare flame style; never null.
	 *  auraType==null reads "default". */
	public static AuraStyle get(@Nullable String auraType) {
		// A null type reads the "default" entry; a type with no file gets a fresh bare flame style
		// carrying the requested name, e.g. get("x") returns bare("x", FLAME).
		String t = auraType == null ? "default" : auraType;
		AuraStyle s = styles.get(t);
		return s != null ? s : AuraStyle.bare(t, AuraFamilies.FLAME);
	}

	/** Tipos con estilo cargado. */
	public static Set<String> loadedTypes() { return styles.keySet(); }

	/** Silueta por tipo, o null si el estilo no declara ninguna. */
	@Nullable
	public static SilhouetteFlameSpec silhouette(@Nullable String auraType) {
		// Maps built by Map.copyOf throw on a null key lookup, so null must be answered here
		// before the lookup.
		return auraType == null ? null : silhouettes.get(auraType);
	}

	/** Synchronous reload. */
	public void reloadNow(ResourceManager rm, ProfilerFiller profiler) {
		// Runs prepare and apply back to back on the calling thread, outside the normal reload
		// pipeline.
		apply(prepare(rm, profiler), rm, profiler);
	}

	@Override
	protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager rm, ProfilerFiller profiler) {
		Map<String, AuraStyle> out = new HashMap<>();
		Map<String, SilhouetteFlameSpec> sil = new HashMap<>();
		for (Map.Entry<ResourceLocation, JsonElement> e : files.entrySet()) {
			// Only the path is used, so files with the same path in different namespaces share one
			// key and the later one iterated wins.
			String type = e.getKey().getPath(); // <id>.json → <id>
			try {
				JsonObject o = e.getValue().getAsJsonObject();
				out.put(type, parse(type, o));
				// The style is stored before the silhouette is parsed, so a bad silhouette throws
				// after the style is kept and only the silhouette is lost.
				if (o.has("silhouette")) sil.put(type,
						SilhouetteFlameSpec.parse(
								type, o.getAsJsonObject("silhouette")));
			} catch (RuntimeException ex) {
				// One bad style file must not wipe the rest.
				Zenkai.LOGGER.error("[Zenkai] Estilo de aura {} ignorado: {}",
						e.getKey(), ex.getMessage());
			}
		}
		// The old maps stay in place until both new ones are complete.
		styles = Map.copyOf(out);
		silhouettes = Map.copyOf(sil);
		Zenkai.LOGGER.info("[Zenkai] Estilos de aura cargados: {}", out.keySet());
	}

	static AuraStyle parse(String type, JsonObject o) {
		for (String k : o.keySet()) {
			if (!TOP_KEYS.contains(k)) {
				Zenkai.LOGGER.warn(
						"[Zenkai] Estilo de aura {}: clave desconocida \"{}\"", type, k);
			}
		}
		// A file without a family field is a flame style.
		String famId = o.has("family") ? o.get("family").getAsString() : "flame";
		AuraFamily family = AuraFamilies.get(famId);
		if (family == null) {
			throw new JsonParseException("familia desconocida \"" + famId + "\" (existen: "
					+ AuraFamilies.ids() + ")");
		}
		// Null inner, components and trail make AuraStyle fall back to the family's values;
		// extra_components defaults to an empty list instead.
		return new AuraStyle(
				type, family,
				keyMap(type, o, "body"),
				keyMap(type, o, "body_set"),
				o.has("inner") ? parseInner(o.getAsJsonObject("inner"), family) : null,
				o.has("components") ? components(o.getAsJsonArray("components")) : null,
				o.has("extra_components") ? components(o.getAsJsonArray("extra_components")) : List.of(),
				o.has("ground") ? o.get("ground").getAsString() : null,
				o.has("transform") ? o.get("transform").getAsString() : null,
				// family trail; a "trail" object overrides field by field
				o.has("trail") ? family.trail().withJson(o.getAsJsonObject("trail")) : null);
	}

	/** Body knobs by enum name → values; unknown names are warned and skipped. */
	public static Map<AuraBodyParams.Key, Float> keyMap(
			String type, JsonObject o, String field) {
		// An absent field gives an empty map, so the body is left as the family shaped it.
		if (!o.has(field)) return Map.of();
		var m = new EnumMap<AuraBodyParams.Key, Float>(
				AuraBodyParams.Key.class);
		for (var en : o.getAsJsonObject(field).entrySet()) {
			var key = AuraBodyParams.Key
					.byName(en.getKey());
			if (key == null) {
				Zenkai.LOGGER.warn("[Zenkai] Estilo de aura {}: clave de cuerpo desconocida \"{}\" en {}",
						type, en.getKey(), field);
				continue;
			}
			// A value that is not a number throws, which drops the whole file in apply.
			m.put(key, en.getValue().getAsFloat());
		}
		return Map.copyOf(m);
	}

	private static AuraInnerSpec parseInner(JsonObject o, AuraFamily family) {
		AuraInnerSpec base = family.inner();
		// Mode and kind names are upper-cased, so "two_tone" matches TWO_TONE; an unknown name
		// makes valueOf throw and the file is dropped.
		AuraInnerSpec.Mode mode = o.has("mode")
				? AuraInnerSpec.Mode.valueOf(o.get("mode").getAsString().toUpperCase(Locale.ROOT))
				: base.mode();
		AuraBodyKind kind = o.has("kind")
				? AuraBodyKind.valueOf(
						o.get("kind").getAsString().toUpperCase(Locale.ROOT))
				: base.kind();
		// Each missing field inherits from the family's inner spec, e.g. {"scale":0.6} keeps the
		// family mode, kind, amp, alpha, tip and emit.
		return new AuraInnerSpec(
				mode, kind,
				AuraComponentTypes.f(o, "scale", base.scale()),
				AuraComponentTypes.f(o, "amp", base.amp()),
				AuraComponentTypes.f(o, "alpha", base.alpha()),
				AuraComponentTypes.f(o, "tip", base.tip()),
				AuraComponentTypes.f(o, "emit", base.emit()));
	}

	private static List<AuraComponentConfig> components(JsonArray arr) {
		List<AuraComponentConfig> list = new ArrayList<>();
		for (JsonElement el : arr) {
			// A bad entry throws, dropping the whole file in apply.
			list.add(AuraComponentTypes.parse(el.getAsJsonObject()));
		}
		return List.copyOf(list);
	}
}

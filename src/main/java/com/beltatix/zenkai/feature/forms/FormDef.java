package com.beltatix.zenkai.feature.forms;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ficha de una transformación como DATO: {@code data/<ns>/zenkai_forms/**​/*.json}, id
 * {@code <ns>:<ruta>}. La cargan {@link FormDefManager} (servidor) y {@link FormDefSyncPacket} (cliente).
 *
 * <p>Campos (todos opcionales):
 * <ul>
 *   <li>{@code parent}: forma de la que cuelga; ausente = cuelga de la base.</li>
 *   <li>{@code races}: razas que la usan (nombres de {@link Race}); ausente = todas.</li>
 *   <li>{@code super_form}: peldaño de la cadena de Super Formas de su raza.</li>
 *   <li>{@code divine}: forma divina (exige Ki Dios); {@code divine_only}: la variante de los jugadores
 *       divinos cuando sus hermanas divinas son para mortales.</li>
 *   <li>{@code endgame}: camino final universal (Instinto, Ego, Bestia).</li>
 *   <li>{@code tier}: brillo de rango ({@link Tier}); {@code tp_cost}: precio en TP.</li>
 *   <li>{@code mastery_reqs}: dominio mínimo (0-100) por forma para desbloquearla.</li>
 *   <li>{@code aura_rgb / eye_rgb / hair_rgb / brow_rgb}: tintes ("#RRGGBB" o entero); ausente = sin tinte.</li>
 *   <li>{@code layer_rgb}: tinte por capa del cuerpo, {@code {"<capa>": color}}.</li>
 *   <li>{@code hair_style}, {@code icon_default}: otra forma (o peinado) de la que tomar pelo / icono.</li>
 *   <li>{@code scale}: escala del cuerpo; {@code overdrive}: techo de poder % en la forma (0 = ninguno).</li>
 *   <li>{@code mastery_gain}: factor de cada unidad de maestría que se suma (1 = tal cual).</li>
 *   <li>{@code calm_transform_face}, {@code closes_eyes_while_transforming}: la cara al transformarse;
 *       {@code long_scene_pose}: pose de la secuencia larga (ausente = la de siempre).</li>
 *   <li>{@code hold_ticks}: ticks que hay que sostener la tecla para entrar (0 = al instante).</li>
 *   <li>{@code aura_type}: estilo de aura de la forma ("default" si falta); {@code aura_outer_rgb}: tono
 *       exterior del aura (ausente = un solo tono).</li>
 *   <li>{@code stat_percent / stat_percent_mastered}: bonus de stats (fracción, 0.5 = x1.5) con maestría 0 y 100;
 *       {@code ki_drain / ki_drain_mastered}: ki/s que gasta igual. Número o {"<raza>": n, "default": n};
 *       el de maestría 100 falta = el de 0; la maestría interpola entre ambos.</li>
 * </ul>
 */
public record FormDef(
        ResourceLocation id,
        @Nullable ResourceLocation parent,
        Set<Race> races,
        boolean superForm,
        boolean divineTier,
        boolean divineOnly,
        boolean endgamePath,
        Tier tier,
        int tpCost,
        Map<ResourceLocation, Float> masteryReqs,
        int auraRgb,
        int eyeRgb,
        int hairRgb,
        int browRgb,
        String hairStyle,
        String iconDefault,
        double scale,
        double overdrive,
        double masteryGain,
        boolean calmTransformFace,
        boolean closesEyesWhileTransforming,
        String longScenePose,
        int holdTicks,
        String auraType,
        int auraOuterRgb,
        Map<String, Double> statPct,
        Map<String, Double> statPctMastered,
        Map<String, Double> kiDrain,
        Map<String, Double> kiDrainMastered) {

    /** Rango visual de la forma en el árbol. */
    public enum Tier {NONE, GOD, EVOLUTION, ULTRA}

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-Forms");

    // Reemplazo atómico al recargar, en el orden de carga.
    private static volatile Map<ResourceLocation, FormDef> ALL = Map.of();
    // Los JSON crudos válidos de la última recarga: lo que viaja al cliente.
    private static volatile Map<ResourceLocation, String> RAW = Map.of();

    public boolean allows(@Nullable Race race) {
        return race != null && (races.isEmpty() || races.contains(race));
    }

    public boolean hasLongScenePose() { return !longScenePose.isEmpty(); }
    public boolean tintsEyes() { return eyeRgb >= 0; }
    public boolean tintsHair() { return hairRgb >= 0; }
    public boolean tintsBrows() { return browRgb >= 0; }
    /** La rueda elige cualquier forma salvo las de la luna (Oozaru), que no se escogen. */
    public boolean wheelSelectable() { return !FormIds.OOZARU.equals(id) && !FormIds.SUPER_OOZARU.equals(id); }

    /** Bonus de stats (fracción) de la raza con esta maestría (0-100). */
    public double statPercent(@Nullable Race race, float mastery) {
        return lerp(perRace(statPct, race), perRace(statPctMastered, race), mastery);
    }

    public double statPercentMastered(@Nullable Race race) { return perRace(statPctMastered, race); }

    /** Ki por segundo que gasta la forma con esta maestría (0-100), según la raza del jugador. */
    public double kiDrainPerSecond(float mastery, @Nullable PlayerStatsAttachment att) {
        Race race = att == null ? null : att.getRace();
        return lerp(perRace(kiDrain, race), perRace(kiDrainMastered, race), mastery);
    }

    private static double perRace(Map<String, Double> m, @Nullable Race race) {
        Double v = race == null ? null : m.get(race.name().toLowerCase(Locale.ROOT));
        return v != null ? v : m.getOrDefault("default", 0.0);
    }

    private static double lerp(double at0, double at100, float mastery) {
        return at0 + (at100 - at0) * Math.max(0f, Math.min(100f, mastery)) / 100.0;
    }

    public static Collection<FormDef> all() {
        return ALL.values();
    }

    @Nullable
    public static FormDef get(@Nullable ResourceLocation id) {
        return id == null ? null : ALL.get(id);
    }

    /** Clave de nombre: {@code form.<ns>.<ruta con puntos>}. */
    public static String nameKey(@Nullable ResourceLocation id) {
        if (id == null) return "form.zenkai.unknown";
        return "form." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** Icono a medida de la forma: {@code <ns>:textures/gui/forms/<ruta>.png}. */
    public static ResourceLocation iconTexture(@Nullable ResourceLocation id) {
        ResourceLocation f = id == null ? FormIds.BASE : id;
        return ResourceLocation.fromNamespaceAndPath(f.getNamespace(), "textures/gui/forms/" + f.getPath() + ".png");
    }

    public static Map<ResourceLocation, String> raw() {
        return RAW;
    }

    /** Reemplaza el catálogo con estos JSON crudos (id de forma → JSON); uno inválido se salta. */
    public static void replaceAllFromRaw(Map<ResourceLocation, String> raw) {
        Map<ResourceLocation, FormDef> out = new LinkedHashMap<>();
        Map<ResourceLocation, String> kept = new LinkedHashMap<>();
        raw.forEach((id, json) -> {
            try {
                out.put(id, parse(id, JsonParser.parseString(json).getAsJsonObject()));
                kept.put(id, json);
            } catch (Exception ex) {
                LOGGER.error("[Zenkai] Forma inválida {}: {}", id, ex.toString());
            }
        });
        ALL = Collections.unmodifiableMap(out);
        RAW = Collections.unmodifiableMap(kept);
    }

    static FormDef parse(ResourceLocation id, JsonObject o) {
        ResourceLocation parent = o.has("parent") ? ResourceLocation.parse(GsonHelper.getAsString(o, "parent")) : null;
        // Colgar de la base es lo mismo que no declarar padre.
        if (FormIds.BASE.equals(parent)) parent = null;
        Set<Race> races = EnumSet.noneOf(Race.class);
        if (o.has("races"))
            for (JsonElement el : GsonHelper.getAsJsonArray(o, "races"))
                races.add(Race.valueOf(el.getAsString().toUpperCase(Locale.ROOT)));
        Map<ResourceLocation, Float> reqs = new LinkedHashMap<>();
        if (o.has("mastery_reqs")) {
            JsonObject m = GsonHelper.getAsJsonObject(o, "mastery_reqs");
            for (String k : m.keySet()) reqs.put(ResourceLocation.parse(k), m.get(k).getAsFloat());
        }
        return new FormDef(id, parent, Collections.unmodifiableSet(races),
                GsonHelper.getAsBoolean(o, "super_form", false),
                GsonHelper.getAsBoolean(o, "divine", false),
                GsonHelper.getAsBoolean(o, "divine_only", false),
                GsonHelper.getAsBoolean(o, "endgame", false),
                Tier.valueOf(GsonHelper.getAsString(o, "tier", "none").toUpperCase(Locale.ROOT)),
                GsonHelper.getAsInt(o, "tp_cost", 0),
                Collections.unmodifiableMap(reqs),
                rgb(o, "aura_rgb"), rgb(o, "eye_rgb"), rgb(o, "hair_rgb"), rgb(o, "brow_rgb"),
                GsonHelper.getAsString(o, "hair_style", ""),
                GsonHelper.getAsString(o, "icon_default", ""),
                GsonHelper.getAsDouble(o, "scale", 1.0),
                GsonHelper.getAsDouble(o, "overdrive", 0.0),
                GsonHelper.getAsDouble(o, "mastery_gain", 1.0),
                GsonHelper.getAsBoolean(o, "calm_transform_face", false),
                GsonHelper.getAsBoolean(o, "closes_eyes_while_transforming", false),
                GsonHelper.getAsString(o, "long_scene_pose", ""),
                GsonHelper.getAsInt(o, "hold_ticks", 0),
                GsonHelper.getAsString(o, "aura_type", "default"),
                rgb(o, "aura_outer_rgb"),
                perRace(o, "stat_percent", Map.of()), perRace(o, "stat_percent_mastered", perRace(o, "stat_percent", Map.of())),
                perRace(o, "ki_drain", Map.of()), perRace(o, "ki_drain_mastered", perRace(o, "ki_drain", Map.of())));
    }

    /** Un número (para todas las razas) o {"<raza>": n, "default": n}; {@code fallback} si falta. */
    private static Map<String, Double> perRace(JsonObject o, String key, Map<String, Double> fallback) {
        if (!o.has(key)) return fallback;
        JsonElement el = o.get(key);
        if (el.isJsonPrimitive()) return Map.of("default", el.getAsDouble());
        Map<String, Double> out = new LinkedHashMap<>();
        for (String k : el.getAsJsonObject().keySet()) out.put(k.toLowerCase(Locale.ROOT), el.getAsJsonObject().get(k).getAsDouble());
        return Collections.unmodifiableMap(out);
    }

    /** Color que la forma fija a la capa {@code idx} del cuerpo ({@code layer_rgb}: {"<capa>": color}); -1 si no fija. */
    public int layerColor(int idx) {
        String json = RAW.get(id);
        if (json == null) return -1;
        JsonObject o = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
        return o.has("layer_rgb") ? rgb(o.getAsJsonObject("layer_rgb"), Integer.toString(idx)) : -1;
    }

    /** Un color como entero o como "#RRGGBB"/"0xRRGGBB"; -1 si falta. */
    private static int rgb(JsonObject o, String key) {
        if (!o.has(key)) return -1;
        JsonElement el = o.get(key);
        if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString())
            return Integer.decode(el.getAsString().trim().replace("#", "0x")) & 0xFFFFFF;
        return el.getAsInt() & 0xFFFFFF;
    }
}

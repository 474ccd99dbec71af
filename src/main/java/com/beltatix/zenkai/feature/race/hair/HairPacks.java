/*
 * Turns a hair pack's JSON into a folder definition plus its style definitions. parse reads the
 * pack-level fields and then walks the styles array. An entry with a model goes to parseGeoStyle,
 * and any other entry is checked as a code style. Both paths build a normalized JSON object and
 * feed it to HairStyleDef.parse. Style ids and relative override targets are nested under the pack
 * id's path, and pack-level races, exclude_races and default_for fill in for styles lacking them.
 * A broken style is reported and dropped, while a bad pack format or icon aborts the whole pack.
 */
package com.beltatix.zenkai.feature.race.hair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.beltatix.zenkai.feature.race.hair.strand.HairCodeException;
import com.beltatix.zenkai.feature.race.hair.strand.HairCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Formato de pack de peinados y su parseo.
 *
 * <p>Dos tipos de estilo (ver {@link HairStyleDef}): <b>código</b> — un string
 * {@code code} cuyo formato se detecta con {@link HairCodes} — y <b>geo</b> —
 * un {@code model} propio con su textura. Un pack puede mezclar los dos
 * dentro de la misma carpeta.
 */
public final class HairPacks {
    private HairPacks() {}

    /** Carpeta completamente parseada. */
    public record Parsed(HairFolderDef folder, List<HairStyleDef> styles) {}

    /**
     * Parsea un {@code pack.json}. {@code packId} es el id de la carpeta y el
     * prefijo de los ids de sus peinados. Los peinados malos se saltan con
     * aviso; un formato de pack desconocido lanza excepción.
     */
    public static Parsed parse(ResourceLocation packId, JsonObject o, Consumer<String> warn) {
        // Defaults to auto. The pack value also becomes the default format for each style that
        // declares none.
        String packFormat = GsonHelper.getAsString(o, "format", "auto");
        checkFormatName(packFormat);
        // A malformed icon throws straight out of parse and fails the whole pack, unlike the
        // per-style errors below.
        ResourceLocation icon = o.has("icon") ? ResourceLocation.parse(GsonHelper.getAsString(o, "icon")) : null;
        HairFolderDef folder = new HairFolderDef(packId,
                o.has("name") ? GsonHelper.getAsString(o, "name") : null, icon,
                GsonHelper.getAsInt(o, "sort", 1000));
        List<HairStyleDef> out = new ArrayList<>();
        // A pack without a styles array is still valid and yields an empty folder.
        if (!o.has("styles")) {
            return new Parsed(folder, out);
        }
        int index = 0;
        for (JsonElement el : GsonHelper.getAsJsonArray(o, "styles")) {
            // Incremented before use, so warnings count from 1: the first bad entry reports
            // peinado #1.
            index++;
            try {
                JsonObject s = GsonHelper.convertToJsonObject(el, "styles[" + index + "]");
                out.add(parseStyle(packId, o, s, packFormat));
            } catch (Exception ex) {
                warn.accept("peinado #" + index + ": " + ex.getMessage());
            }
        }
        return new Parsed(folder, out);
    }

    private static HairStyleDef parseStyle(ResourceLocation packId, JsonObject pack, JsonObject s,
                                            String packFormat) {
        String local = GsonHelper.getAsString(s, "id");
        // tryBuild returns null for invalid path characters. With pack zenkai:base, local spiky
        // gives zenkai:base/spiky, but Spiky (uppercase) gives null and is rejected.
        ResourceLocation id = ResourceLocation.tryBuild(packId.getNamespace(), packId.getPath() + "/" + local);
        if (id == null) throw new IllegalArgumentException("id inválido '" + local + "'");

        // Any entry with a model key is geo even if it also has a code, and it skips the format
        // checks below.
        if (s.has("model")) return parseGeoStyle(packId, pack, s, id);

        String code = GsonHelper.getAsString(s, "code");
        // A style without its own format inherits the pack's, so in a pack declared dbc every such
        // code style must hold a dbc code.
        String declared = GsonHelper.getAsString(s, "format", packFormat);
        checkFormatName(declared);
        final HairCodes.Format real;
        try {
            real = HairCodes.detect(code);
        } catch (HairCodeException e) {
            throw new IllegalArgumentException("'" + local + "': el código no es de ningún formato conocido");
        }
        // auto skips the check; otherwise the comparison is case-insensitive. For example,
        // declaring dmz on a code detected as DBC fails with a message naming dbc.
        if (!"auto".equals(declared) && !real.name().equalsIgnoreCase(declared)) {
            throw new IllegalArgumentException("'" + local + "' declara " + declared
                    + " pero su código es " + real.name().toLowerCase(Locale.ROOT));
        }

        // races/exclude_races/default_for se heredan del pack si el peinado no las trae
        JsonObject d = new JsonObject();
        d.addProperty("representation", "code");
        // Every pack style is filed under its pack's folder, and a folder key in the entry is
        // never copied.
        d.addProperty("folder", packId.toString());
        for (String key : new String[]{"races", "exclude_races", "default_for"})
            if (s.has(key)) d.add(key, s.get(key));
            else if (pack.has(key)) d.add(key, pack.get(key));
        // Only these keys are copied, so any other key in the style entry is ignored.
        for (String key : new String[]{"code", "sort", "name", "selectable", "color"})
            if (s.has(key)) d.add(key, s.get(key));
        if (s.has("form_overrides")) {
            JsonObject fo = new JsonObject();
            for (Map.Entry<String, JsonElement> e : GsonHelper.getAsJsonObject(s, "form_overrides").entrySet())
                fo.addProperty(e.getKey(), resolveLocal(packId, e.getValue().getAsString()).toString());
            d.add("form_overrides", fo);
        }
        // The warn callback throws, so any warning from HairStyleDef.parse, such as an unknown
        // race name, rejects the style instead of being logged.
        return HairStyleDef.parse(id, d, w -> { throw new IllegalArgumentException(w); });
    }

    private static HairStyleDef parseGeoStyle(ResourceLocation packId, JsonObject pack, JsonObject s,
                                              ResourceLocation id) {
        JsonObject d = new JsonObject();
        d.addProperty("representation", "geo");
        d.addProperty("folder", packId.toString());
        // Geo styles fall back to the flat white texture. texture and model are copied as written,
        // not resolved against the pack.
        d.addProperty("texture", GsonHelper.getAsString(s, "texture",
                "zenkai:textures/customization/hair/flat_white.png"));
        for (String key : new String[]{"races", "exclude_races", "default_for"})
            if (s.has(key)) d.add(key, s.get(key));
            else if (pack.has(key)) d.add(key, pack.get(key));
        for (String key : new String[]{"model", "sort", "name", "selectable", "color"})
            if (s.has(key)) d.add(key, s.get(key));
        if (s.has("form_overrides")) {
            JsonObject fo = new JsonObject();
            for (Map.Entry<String, JsonElement> e : GsonHelper.getAsJsonObject(s, "form_overrides").entrySet())
                fo.addProperty(e.getKey(), resolveLocal(packId, e.getValue().getAsString()).toString());
            d.add("form_overrides", fo);
        }
        return HairStyleDef.parse(id, d, w -> { throw new IllegalArgumentException(w); });
    }

    /** Recurso del pack: con namespace explícito sale tal cual; si no, dentro del pack. */
    private static ResourceLocation resolveLocal(ResourceLocation packId, String ref) {
        // Any colon counts as an explicit namespace, and parse throws on invalid characters.
        if (ref.indexOf(':') >= 0) return ResourceLocation.parse(ref);
        return ResourceLocation.fromNamespaceAndPath(packId.getNamespace(), packId.getPath() + "/" + ref);
    }

    private static void checkFormatName(@Nullable String f) {
        // Exact, case-sensitive match, so DBC or null is rejected.
        if (!("auto".equals(f) || "dmz".equals(f) || "dbc".equals(f)))
            throw new IllegalArgumentException("format '" + f + "': usa auto, dmz o dbc");
    }
}

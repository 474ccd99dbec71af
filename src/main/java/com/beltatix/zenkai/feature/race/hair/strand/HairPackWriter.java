package com.beltatix.zenkai.feature.race.hair.strand;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/** Escribe un set de hebras como un pack independiente: geo + .json de catálogo + lang
 *  + pack.mcmeta. */
public final class HairPackWriter {
    private HairPackWriter() {}

    /** namespace interno del paquete generado. */
    public static final String NAMESPACE = "zenkai_hair";
    /** Textura blanca lisa: el color lo aplica el catálogo ("color": "hair"). */
    public static final String TEXTURE = "zenkai:textures/customization/hair/flat_white.png";

    /**
     * Sanitized names are cut to this many characters.
     */
    private static final int MAX_NAME = 48;
    /** Rango de formatos declarado en pack.mcmeta. */
    private static final int DATA_FORMAT = 48;
    /**
     * RESOURCE_FORMAT is the lower bound of supported_formats. DATA_FORMAT is both the upper bound
     * and pack_format.
     */
    private static final int RESOURCE_FORMAT = 34;

    /** Resultado para el informe al jugador. */
    public record Report(String name, Path folder, List<String> styles, int cubes, int approximated) {}

    /** Nombre válido: minúsculas/números/guion bajo, sin guiones ni espacios, ≤48. */
    @Nullable
    public static String sanitize(@Nullable String raw) {
        if (raw == null) return null;
        // Example: "My Hair-Style!!" becomes "my_hair_style".
        String s = raw.toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_]+", "_")
                .replaceAll("_+", "_");
        s = s.replaceAll("^_+|_+$", "");
        // Cutting can leave a trailing underscore, which is trimmed again, so the result may be
        // shorter than 48. Input with no usable characters, e.g. "!!!", yields null.
        if (s.length() > MAX_NAME) s = s.substring(0, MAX_NAME).replaceAll("_+$", "");
        return s.isEmpty() ? null : s;
    }

    /** {@code import_N}, el primer hueco libre en {@code root}. */
    public static String nextDefaultName(Path root) {
        // Returns the first import_N with no existing file or folder, so gaps left by deleted
        // packs are reused.
        for (int n = 1;; n++) {
            String name = "import_" + n;
            if (!Files.exists(root.resolve(name))) return name;
        }
    }

    /** Escribe el pack. {@code overwrite} borrará una entrega previa del mismo nombre. */
    public static Report write(Path root, String rawName, HairCodes.Decoded decoded, boolean overwrite)
            throws IOException, HairCodeException {
        String name = sanitize(rawName);
        if (name == null) throw new HairCodeException("bad_name");
        // Path traversal fuera de hair_packs = rechazo duro (nunca toca el resto de disco).
        Path base = root.toAbsolutePath().normalize();
        Path folder = base.resolve(name).normalize();
        // After normalizing, a name must resolve strictly inside root. Resolving to root itself is
        // also rejected, because overwrite would then delete all of root.
        if (!folder.startsWith(base) || folder.equals(base)) throw new HairCodeException("bad_name");

        if (Files.exists(folder)) {
            if (!overwrite) throw new HairCodeException("exists", name);
            // The old folder is removed entirely, so style files from an earlier import with more
            // variants do not linger.
            deleteTree(folder, base);
        }

        // Cada variante SSJ genera su propio estilo salvo que falte o sea idéntica a la
        // anterior de la cadena; en ese caso apunta al último estilo distinto.
        StrandSet.Variants v = decoded.variants();
        Map<String, StrandSet> sets = new LinkedHashMap<>();
        sets.put(name, v.base());
        StrandSet prev = v.base();
        String[] keys = {"ssj", "ssj2", "ssj3"};
        StrandSet[] vars = {v.ssj(), v.ssj2(), v.ssj3()};
        Map<String, String> variantId = new LinkedHashMap<>(); // variante → id del estilo al que apunta
        String last = name;
        for (int i = 0; i < 3; i++) {
            // Each variant is compared with the last distinct set, not with the base, and only by
            // strands. Example: ssj differs from the base and gets name_ssj; ssj2 equals ssj and
            // points to name_ssj; a null ssj3 also points to name_ssj.
            if (vars[i] != null && !vars[i].strands().equals(prev.strands())) {
                last = name + "_" + keys[i];
                sets.put(last, vars[i]);
                prev = vars[i];
            }
            variantId.put(keys[i], last);
        }
        // SSJ4 tiene estilo propio solo si difiere del de SSJ; si no, apunta al de SSJ.
        String ssjId = variantId.get("ssj");
        StrandSet ssjSet = sets.getOrDefault(ssjId, v.base());
        // SSJ4 is compared with the style SSJ resolved to, not with SSJ3.
        if (v.ssj4() != null && !v.ssj4().strands().equals(ssjSet.strands())) {
            sets.put(name + "_ssj4", v.ssj4());
            variantId.put("ssj4", name + "_ssj4");
        } else {
            variantId.put("ssj4", ssjId);
        }

        Path geoDir = folder.resolve("assets").resolve(NAMESPACE).resolve("geo").resolve("hair");
        Path dataDir = folder.resolve("data").resolve(NAMESPACE).resolve("zenkai_hair_styles");
        Files.createDirectories(geoDir);
        Files.createDirectories(dataDir);

        int cubes = 0;
        int approximated = 0;
        for (var e : sets.entrySet()) {
            StrandGeoWriter.Result r = StrandGeoWriter.write(NAMESPACE + "_" + e.getKey(), e.getValue());
            // cubes reports the largest single style, not a total. approximated is summed over all
            // styles.
            cubes = Math.max(cubes, r.cubes());
            approximated += r.approximated();
            writeJson(geoDir.resolve(e.getKey() + ".geo.json"), r.geo());
            // Only the base entry carries form overrides, and only when at least one variant style
            // was written.
            boolean isBase = e.getKey().equals(name);
            writeJson(dataDir.resolve(e.getKey() + ".json"),
                    catalogEntry(e.getKey(), isBase, isBase && sets.size() > 1 ? variantId : null));
        }

        // lang: la base usa el nombre legible; las variantes lo llevan con su sufijo.
        JsonObject lang = new JsonObject();
        String display = displayName(v.base().name(), name);
        // Variant labels reuse the display name plus the upper-cased suffix, e.g. "Spiky (SSJ2)"
        // for id name_ssj2.
        for (String id : sets.keySet()) {
            lang.addProperty("hair_style." + NAMESPACE + "." + id,
                    id.equals(name) ? display
                            : display + " (" + id.substring(name.length() + 1).toUpperCase(Locale.ROOT) + ")");
        }
        Path langDir = folder.resolve("assets").resolve(NAMESPACE).resolve("lang");
        Files.createDirectories(langDir);
        writeJson(langDir.resolve("en_us.json"), lang);

        // pack.mcmeta is written last, so a failure partway through leaves a folder without it.
        writeJson(folder.resolve("pack.mcmeta"), packMeta(name, decoded.format()));
        // Styles are listed in insertion order: base first, then ssj, ssj2, ssj3, ssj4 as present.
        return new Report(name, folder, List.copyOf(sets.keySet()), cubes, approximated);
    }

    /** Entrada de catálogo de un estilo. Solo la base es seleccionable; las variantes se
     *  marcan como no seleccionables. {@code variantId} (solo para la base con variantes)
     *  mapea cada forma conocida al estilo de su variante mediante form_overrides. */
    private static JsonObject catalogEntry(String id, boolean selectable,
                                           @Nullable Map<String, String> variantId) {
        JsonObject o = new JsonObject();
        JsonArray races = new JsonArray();
        races.add("human");
        races.add("saiyan");
        o.add("races", races);
        o.addProperty("sort", 500);
        o.addProperty("representation", "geo");
        o.addProperty("model", NAMESPACE + ":geo/hair/" + id + ".geo.json");
        o.addProperty("texture", TEXTURE);
        o.addProperty("color", "hair");
        if (!selectable) o.addProperty("selectable", false);
        else o.addProperty("folder", NAMESPACE + ":exported");
        if (variantId != null) { // base con variantes: cada forma → su variante de este set
            JsonObject fo = new JsonObject();
            // Sorting by form id keeps the order of form_overrides the same on every export.
            for (var row : new TreeMap<>(HairFormVariants.FORMS).entrySet()) {
                if (row.getValue() == HairFormVariants.Variant.BASE) continue;
                // The lower-cased enum name matches the keys ssj..ssj4 filled in write. Forms
                // whose target is the base itself are left out.
                String target = variantId.get(row.getValue().name().toLowerCase(Locale.ROOT));
                if (!target.equals(id)) fo.addProperty(row.getKey(), NAMESPACE + ":" + target);
            }
            // The object is omitted when every form resolves to the base.
            if (fo.size() > 0) o.add("form_overrides", fo);
        }
        return o;
    }

    private static JsonObject packMeta(String name, HairCodes.Format format) {
        JsonObject range = new JsonObject();
        range.addProperty("min_inclusive", RESOURCE_FORMAT);
        range.addProperty("max_inclusive", DATA_FORMAT);
        JsonObject pack = new JsonObject();
        pack.addProperty("description", "Zenkai hair '" + name + "' (imported from a " + format.display + " code)");
        pack.addProperty("pack_format", DATA_FORMAT);
        pack.add("supported_formats", range);
        JsonObject root = new JsonObject();
        root.add("pack", pack);
        return root;
    }

    /** Nombre legible: el corto que trae el código si es razonable; si no, el sanitizado. */
    private static String displayName(@Nullable String fromCode, String name) {
        String s = fromCode == null ? "" : fromCode.strip();
        // Names longer than 40 characters, or blank ones, fall back to the sanitized name with
        // spaces.
        if (s.isEmpty() || s.length() > 40) s = name.replace('_', ' ');
        return s;
    }

    private static void writeJson(Path file, JsonElement json) throws IOException {
        Files.writeString(file, GSON.toJson(json), StandardCharsets.UTF_8);
    }

    /** Borra recursivamente una entrega previa, acotado a hair_packs por seguridad. */
    private static void deleteTree(Path folder, Path base) throws IOException {
        if (!folder.startsWith(base) || folder.equals(base)) throw new IOException("ruta fuera de hair_packs");
        try (Stream<Path> walk = Files.walk(folder)) {
            // Reverse order deletes children before their parent folders, since Files.delete fails
            // on a non-empty directory.
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    /**
     * HTML escaping is off so characters such as the quote in the pack description stay literal in
     * the JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
}

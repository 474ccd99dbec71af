package com.beltatix.zenkai.client.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Collator;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Favoritos de los pickers: un juego GLOBAL de {@code "categoria|id"}
 * persistido en {@code config/zenkai/favorites.json}.
 *
 * <p>Los fallos de lectura o escritura sólo se registran; nunca tumban
 * una pantalla.
 */
public final class Favorites {

    private Favorites() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-Favorites");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Tope de favoritos; al llegar a él, favoritear se ignora. */
    private static final int MAX = 512;

    /** Set ordenado (inserción) cargado perezosamente al primer uso. */
    private static Set<String> keys;

    private static java.nio.file.Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("zenkai").resolve("favorites.json");
    }

    /**
     * Loaded once. A missing file, a non-array root or a parse error leaves the set empty. Parse
     * errors can also leave it holding whatever was read before the failure. Non-primitive entries
     * and entries past MAX are dropped, and duplicates collapse.
     */
    private static Set<String> keys() {
        if (keys == null) {
            keys = new LinkedHashSet<>();
            try {
                java.nio.file.Path f = file();
                if (Files.isRegularFile(f)) {
                    JsonElement e = JsonParser.parseString(
                            Files.readString(f, StandardCharsets.UTF_8));
                    if (e.isJsonArray()) {
                        for (JsonElement k : e.getAsJsonArray()) {
                            if (keys.size() < MAX && k.isJsonPrimitive()) keys.add(k.getAsString());
                        }
                    }
                }
            } catch (Exception ex) {
                LOGGER.warn("[Zenkai] favoritos ilegibles, se empieza de cero: {}", ex.toString());
            }
        }
        return keys;
    }

    public static String key(String category, String id) {
        return category + "|" + id;
    }

    public static boolean is(String category, String id) {
        // A null id is never a favorite.
        return id != null && keys().contains(key(category, id));
    }

    public static void toggle(String category, String id) {
        if (id == null) return;
        String k = key(category, id);
        // remove returning true means the key was there, so the toggle un-favorites it. Otherwise
        // the key is added, unless the cap is reached, in which case nothing is saved.
        if (!keys().remove(k)) {
            if (keys().size() >= MAX) return; // tope: se ignora, no se desborda
            keys().add(k);
        }
        save();
    }

    /** Escribe el juego completo al archivo. */
    private static void save() {
        try {
            java.nio.file.Path f = file();
            Files.createDirectories(f.getParent());
            JsonArray arr = new JsonArray();
            for (String k : keys()) arr.add(k);
            // The whole file is rewritten on every toggle, in insertion order.
            Files.writeString(f, GSON.toJson(arr), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            LOGGER.warn("[Zenkai] no se pudieron guardar los favoritos: {}", ex.toString());
        }
    }

    /**
     * Ordena en sitio con los favoritos arriba y, dentro de cada grupo,
     * por nombre.
     */
    public static <T> void sort(List<T> items, String category,
                                Function<T, String> id, Function<T, String> name) {
        Collator collator = Collator.getInstance(Locale.ROOT);
        collator.setStrength(Collator.PRIMARY); // insensible a mayúsculas y tildes
        // Favorites (0) sort before the rest (1), then by name. List.sort is stable, so items that
        // compare equal keep their relative order.
        items.sort(Comparator.<T>comparingInt(t -> is(category, id.apply(t)) ? 0 : 1)
                .thenComparing(name, collator));
    }
}

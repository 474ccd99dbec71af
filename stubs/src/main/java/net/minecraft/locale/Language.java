// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The loaded translations: every assets/<namespace>/lang/en_us.json on the class path. */
public class Language {
    /**
     * Translations are loaded on the first getInstance from class-path "assets" folders that are
     * plain directories. A folder inside a jar gives no Path here and is skipped, and a later
     * file's duplicate key replaces an earlier one.
     */
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    public static Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    private Language() {
        try {
            var urls = Language.class.getClassLoader().getResources("assets");
            while (urls.hasMoreElements()) {
                java.nio.file.Path assets;
                try { assets = java.nio.file.Path.of(urls.nextElement().toURI()); } catch (Exception e) { continue; }
                try (var dirs = java.nio.file.Files.list(assets)) {
                    for (java.nio.file.Path ns : dirs.toList()) {
                        java.nio.file.Path file = ns.resolve("lang/en_us.json");
                        if (!java.nio.file.Files.isRegularFile(file)) continue;
                        try (InputStream in = java.nio.file.Files.newInputStream(file)) {
                            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                            o.entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            }
        } catch (java.io.IOException ignored) {
            // Sin recursos legibles: ninguna traducción.
        }
    }

    public boolean has(String key) { return entries.containsKey(key); }
}

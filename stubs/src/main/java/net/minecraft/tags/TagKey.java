// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.tags;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named set of registry entries, read from data/<ns>/tags/<registry>/<path>.json on the class path. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    /**
     * Members come from class-path JSON, cached per file on first use; Minecraft binds tags to
     * registry entries when data packs load.
     */
    private static final Map<String, Set<ResourceLocation>> LOADED = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Whether the entry with this id is in the tag (nested #tags included). */
    public boolean contains(ResourceLocation id) { return id != null && members(registry.location().getPath(), location).contains(id); }

    private static Set<ResourceLocation> members(String registry, ResourceLocation tag) {
        String file = "data/" + tag.getNamespace() + "/tags/" + registry + "/" + tag.getPath() + ".json";
        Set<ResourceLocation> cached = LOADED.get(file);
        if (cached != null) return cached;
        Set<ResourceLocation> out = new HashSet<>();
        LOADED.put(file, out); // guards against cycles
        // Only one file per path is read, so same-named tags from several packs are not merged.
        try (InputStream in = TagKey.class.getClassLoader().getResourceAsStream(file)) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement e : json.getAsJsonArray("values")) {
                    String v = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                    if (v.startsWith("#")) out.addAll(members(registry, ResourceLocation.parse(v.substring(1))));
                    else out.add(ResourceLocation.parse(v));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad tag file " + file, e);
        }
        return out;
    }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;

/** The server's registries as codecs and saved data see them. */
public class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess EMPTY = new RegistryAccess();
    private final Map<ResourceKey<?>, Registry<?>> registries = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> r = registries.get(key);
        if (r == null) throw new IllegalStateException("Missing registry: " + key.location());
        return (Registry<T>) r;
    }

    /** The host adds the registries it loads from data files. */
    public void add(Registry<?> registry) { registries.put(registry.key(), registry); }
}

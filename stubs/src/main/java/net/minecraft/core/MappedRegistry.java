// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry held as an ordered map; every one made is known to the host, which fills it at start. */
public class MappedRegistry<T> implements Registry<T> {
    private static final List<MappedRegistry<?>> ALL = new ArrayList<>();

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
        synchronized (ALL) { ALL.add(this); }
    }

    public static List<MappedRegistry<?>> all() {
        synchronized (ALL) { return List.copyOf(ALL); }
    }

    public T register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public T get(ResourceLocation id) { return byId.get(id); }
    @Override public ResourceLocation getKey(T value) { return byValue.get(value); }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    /** Every entry as a holder with its key, in registration order. */
    public java.util.stream.Stream<Holder.Reference<T>> holders() {
        return List.copyOf(byId.entrySet()).stream()
                .map(e -> new Holder.Reference<>(ResourceKey.create(key, e.getKey()), e.getValue()));
    }
    @Override public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.core;

/** A reference to a game object. */
public interface Holder<T> {
    T value();

    default boolean is(net.minecraft.resources.ResourceKey<T> key) { return this instanceof Reference<T> r && r.key() == key; }
    default boolean is(net.minecraft.resources.ResourceLocation id) { return this instanceof Reference<T> r && r.key().location().equals(id); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    /** A holder of a value that is not in any registry. */
    record Direct<T>(T value) implements Holder<T> {}

    /** A holder of a registered value, with its key. */
    record Reference<T>(net.minecraft.resources.ResourceKey<T> key, T value) implements Holder<T> {}
}

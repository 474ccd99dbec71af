// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.network.syncher;

/** How one kind of synced value is copied; values are handed on within the process. */
public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }
}

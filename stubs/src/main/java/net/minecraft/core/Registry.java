// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.core;

/** A registry of game objects; the stand-in only needs it as a type for registry keys. */
public interface Registry<T> {
}

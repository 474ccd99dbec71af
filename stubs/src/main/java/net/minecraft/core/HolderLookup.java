// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Access to the registries, handed to saved data and codecs. */
    interface Provider {
    }
}

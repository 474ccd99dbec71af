// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.server.packs.resources;

/** Reloads its part of the game from the resources; the stand-in runs it on one thread. */
public interface PreparableReloadListener {
    void reload(ResourceManager manager);

    default String getName() { return getClass().getSimpleName(); }
}

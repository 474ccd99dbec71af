// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level;

/** The build height of a level: from y -64 up to (not including) 320. */
public interface LevelHeightAccessor {
    default int getMinBuildHeight() { return -64; }
    default int getMaxBuildHeight() { return 320; }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level;

/** The structure starts of a level (the stand-in places them whole, so it only names its level). */
public class StructureManager {
    private final WorldGenLevel level;

    public StructureManager(WorldGenLevel level) { this.level = level; }

    public WorldGenLevel level() { return level; }
}

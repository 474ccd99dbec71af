// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen;

/** Per-column surface heights; here only the kinds the mod asks for. */
public class Heightmap {
    public enum Types { MOTION_BLOCKING }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.block;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = new Block("air");
    public static final Block STONE = new Block("stone");
    public static final Block GRASS_BLOCK = new Block("grass_block");
}

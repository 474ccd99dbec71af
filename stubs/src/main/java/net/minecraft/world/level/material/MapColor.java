// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.material;

/** The colour a block shows on maps. */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor NETHER = new MapColor(35, 0x700200);
    public static final MapColor SNOW = new MapColor(8, 0xFFFFFF);
    public static final MapColor COLOR_BROWN = new MapColor(26, 0x664C33);
    public static final MapColor COLOR_RED = new MapColor(28, 0x993333);
    public static final MapColor COLOR_BLUE = new MapColor(25, 0x334CB2);
    public static final MapColor COLOR_YELLOW = new MapColor(18, 0xE5E533);
    public static final MapColor COLOR_BLACK = new MapColor(29, 0x191919);
    public static final MapColor COLOR_PURPLE = new MapColor(24, 0x7F3FB2);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor WATER = new MapColor(12, 0x4040FF);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor COLOR_ORANGE = new MapColor(15, 0xD87F33);
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor(17, 0x6699D8);
    public static final MapColor COLOR_PINK = new MapColor(20, 0xF27FA5);
    public static final MapColor GOLD = new MapColor(30, 0xFAEE4D);

    public final int id;
    public final int col;

    /**
     * Stores only the id and colour here, while Minecraft's constructor also files each colour in
     * a table it looks up by id.
     */
    private MapColor(int id, int col) { this.id = id; this.col = col; }
}

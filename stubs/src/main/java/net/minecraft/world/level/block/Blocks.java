// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.block;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = new Block("air");
    public static final Block STONE = new Block("stone");
    public static final Block GRASS_BLOCK = new Block("grass_block");
    public static final Block COAL_ORE = new Block("coal_ore");
    public static final Block IRON_ORE = new Block("iron_ore");
    public static final Block COPPER_ORE = new Block("copper_ore");
    public static final Block GOLD_ORE = new Block("gold_ore");
    public static final Block REDSTONE_ORE = new Block("redstone_ore");
    public static final Block LAPIS_ORE = new Block("lapis_ore");
    public static final Block DIAMOND_ORE = new Block("diamond_ore");
    /**
     * Water, lava, fire, the walls and the flowers are plain Blocks with default properties here,
     * whereas in the game they are liquid, fire, wall and flower blocks with their own properties
     * and states.
     */
    public static final Block WATER = new Block("water");
    public static final Block MAGMA_BLOCK = new Block("magma_block");
    public static final Block FIRE = new Block("fire");
    public static final Block COBBLESTONE_WALL = new Block("cobblestone_wall");
    public static final Block COBBLED_DEEPSLATE_WALL = new Block("cobbled_deepslate_wall");
    public static final Block POLISHED_BLACKSTONE = new Block("polished_blackstone");
    public static final Block WHITE_WOOL = new Block("white_wool");
    public static final Block WHITE_CONCRETE = new Block("white_concrete");
    public static final Block SMOOTH_QUARTZ = new Block("smooth_quartz");
    public static final Block PURPLE_CONCRETE = new Block("purple_concrete");
    public static final Block SHORT_GRASS = new Block("short_grass");
    public static final Block PINK_TULIP = new Block("pink_tulip");
    public static final Block ALLIUM = new Block("allium");
    public static final Block OXEYE_DAISY = new Block("oxeye_daisy");
    public static final Block LILY_OF_THE_VALLEY = new Block("lily_of_the_valley");
    public static final Block AZURE_BLUET = new Block("azure_bluet");
    public static final Block CORNFLOWER = new Block("cornflower");
    public static final Block SNOW_BLOCK = new Block("snow_block");
    public static final Block LAVA = new Block("lava");
    public static final Block OBSIDIAN = new Block("obsidian");
    public static final Block GOLD_BLOCK = new Block("gold_block");
    public static final Block DEEPSLATE_IRON_ORE = new Block("deepslate_iron_ore");
    public static final Block STONE_BUTTON = new ButtonBlock("stone_button");
    public static final Block BUBBLE_COLUMN = new BubbleColumnBlock("bubble_column");
    public static final Block CAMPFIRE = new CampfireBlock("campfire");
    public static final Block SCAFFOLDING = new ScaffoldingBlock("scaffolding");
    public static final Block DARK_OAK_FENCE = new FenceBlock("dark_oak_fence");
    public static final Block CHERRY_LOG = new RotatedPillarBlock("cherry_log");
    public static final Block CHERRY_WOOD = new RotatedPillarBlock("cherry_wood");
    public static final Block END_ROD = new EndRodBlock("end_rod");
    public static final Block CHERRY_LEAVES = new LeavesBlock("cherry_leaves");
    public static final Block PINK_PETALS = new PinkPetalsBlock("pink_petals");

    // As the game's bootstrap: its own blocks are in the registry under their minecraft: ids.
    static {
        for (java.lang.reflect.Field f : Blocks.class.getFields()) {
            try {
                Block block = (Block) f.get(null);
                net.minecraft.core.registries.BuiltInRegistries.BLOCK.register(net.minecraft.resources.ResourceLocation.withDefaultNamespace(block.toString()), block);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

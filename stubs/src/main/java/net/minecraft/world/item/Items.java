// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.item;

public final class Items {
    private Items() {}

    public static final Item AIR = new Item("air");
    /**
     * A plain Item here: it stacks to 64 and never wears, unlike the game's sword, which has 1561
     * uses and does not stack.
     */
    public static final Item DIAMOND_SWORD = new Item("diamond_sword");
    public static final Item DRAGON_EGG = new Item("dragon_egg");
    public static final Item CHEST = new Item("chest");
    /**
     * Stacks to 64 here; the game's totem stacks to 1.
     */
    public static final Item TOTEM_OF_UNDYING = new Item("totem_of_undying");
    public static final Item ENCHANTED_BOOK = new Item("enchanted_book");
    public static final Item ENCHANTED_GOLDEN_APPLE = new Item("enchanted_golden_apple");
    public static final Item NETHER_STAR = new Item("nether_star");
    public static final Item AMETHYST_SHARD = new Item("amethyst_shard");
    public static final Item EXPERIENCE_BOTTLE = new Item("experience_bottle");
    public static final Item POPPY = new Item("poppy");
    public static final Item COAL = new Item("coal");
    public static final Item IRON_INGOT = new Item("iron_ingot");
    public static final Item COPPER_INGOT = new Item("copper_ingot");
    public static final Item GOLD_INGOT = new Item("gold_ingot");
    public static final Item REDSTONE = new Item("redstone");
    public static final Item LAPIS_LAZULI = new Item("lapis_lazuli");
    public static final Item DIAMOND = new Item("diamond");
    public static final Item IRON_PICKAXE = new Item(new Item.Properties().durability(250)) { @Override public String toString() { return "iron_pickaxe"; } };
    public static final Item BUCKET = new BucketItem(net.minecraft.world.level.material.Fluids.EMPTY, new Item.Properties().stacksTo(16)) { @Override public String toString() { return "bucket"; } };
    public static final Item TORCH = new Item("torch");
    /**
     * These armour pieces are plain Items, not ArmorItems as in the game, so ItemStack.canEquip
     * gives them the main hand and forEachModifier gives them no modifiers.
     */
    public static final Item IRON_HELMET = new Item("iron_helmet");
    public static final Item IRON_CHESTPLATE = new Item("iron_chestplate");
    public static final Item DIAMOND_HELMET = new Item("diamond_helmet");
    public static final Item DIAMOND_LEGGINGS = new Item("diamond_leggings");
    public static final Item DIAMOND_BOOTS = new Item("diamond_boots");
    public static final Item NETHERITE_BOOTS = new Item("netherite_boots");
    public static final Item WOODEN_SHOVEL = tool("wooden_shovel", 59);
    public static final Item STONE_SHOVEL = tool("stone_shovel", 131);
    public static final Item IRON_SHOVEL = tool("iron_shovel", 250);
    public static final Item GOLDEN_SHOVEL = tool("golden_shovel", 32);
    public static final Item DIAMOND_SHOVEL = tool("diamond_shovel", 1561);
    public static final Item NETHERITE_SHOVEL = tool("netherite_shovel", 2031);
    public static final Item WHITE_DYE = dye(DyeColor.WHITE);
    public static final Item ORANGE_DYE = dye(DyeColor.ORANGE);
    public static final Item MAGENTA_DYE = dye(DyeColor.MAGENTA);
    public static final Item LIGHT_BLUE_DYE = dye(DyeColor.LIGHT_BLUE);
    public static final Item YELLOW_DYE = dye(DyeColor.YELLOW);
    public static final Item LIME_DYE = dye(DyeColor.LIME);
    public static final Item PINK_DYE = dye(DyeColor.PINK);
    public static final Item GRAY_DYE = dye(DyeColor.GRAY);
    public static final Item LIGHT_GRAY_DYE = dye(DyeColor.LIGHT_GRAY);
    public static final Item CYAN_DYE = dye(DyeColor.CYAN);
    public static final Item PURPLE_DYE = dye(DyeColor.PURPLE);
    public static final Item BLUE_DYE = dye(DyeColor.BLUE);
    public static final Item BROWN_DYE = dye(DyeColor.BROWN);
    public static final Item GREEN_DYE = dye(DyeColor.GREEN);
    public static final Item RED_DYE = dye(DyeColor.RED);
    public static final Item BLACK_DYE = dye(DyeColor.BLACK);

    /** A tool that wears out after so many uses; what it digs best goes by the game's item tags (minecraft:shovels...). */
    private static Item tool(String name, int durability) {
        return new Item(new Item.Properties().durability(durability)) { @Override public String toString() { return name; } };
    }

    private static Item dye(DyeColor color) {
        return new DyeItem(color, new Item.Properties()) { @Override public String toString() { return color.getName() + "_dye"; } };
    }

    // As the game's bootstrap: its own items are in the registry under their minecraft: ids.
    static {
        for (java.lang.reflect.Field f : Items.class.getFields()) {
            try {
                Item item = (Item) f.get(null);
                net.minecraft.core.registries.BuiltInRegistries.ITEM.register(net.minecraft.resources.ResourceLocation.withDefaultNamespace(item.toString()), item);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

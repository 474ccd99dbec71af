// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.item;

public final class Items {
    private Items() {}

    public static final Item AIR = new Item("air");
    public static final Item DIAMOND_SWORD = new Item("diamond_sword");
    public static final Item DRAGON_EGG = new Item("dragon_egg");
    public static final Item CHEST = new Item("chest");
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
    public static final Item BUCKET = new Item("bucket");
    public static final Item TORCH = new Item("torch");
    public static final Item IRON_HELMET = new Item("iron_helmet");
    public static final Item IRON_CHESTPLATE = new Item("iron_chestplate");
    public static final Item DIAMOND_HELMET = new Item("diamond_helmet");
    public static final Item DIAMOND_LEGGINGS = new Item("diamond_leggings");
    public static final Item DIAMOND_BOOTS = new Item("diamond_boots");
    public static final Item NETHERITE_BOOTS = new Item("netherite_boots");
    public static final Item CYAN_DYE = new DyeItem(DyeColor.CYAN, new Item.Properties()) { @Override public String toString() { return "cyan_dye"; } };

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

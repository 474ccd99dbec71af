// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.item;

public final class Items {
    private Items() {}

    public static final Item AIR = new Item("air");
    public static final Item DRAGON_EGG = new Item("dragon_egg");
    public static final Item CHEST = new Item("chest");
    public static final Item TOTEM_OF_UNDYING = new Item("totem_of_undying");
    public static final Item ENCHANTED_BOOK = new Item("enchanted_book");
    public static final Item ENCHANTED_GOLDEN_APPLE = new Item("enchanted_golden_apple");
    public static final Item NETHER_STAR = new Item("nether_star");
    public static final Item AMETHYST_SHARD = new Item("amethyst_shard");
    public static final Item EXPERIENCE_BOTTLE = new Item("experience_bottle");
    public static final Item POPPY = new Item("poppy");
}

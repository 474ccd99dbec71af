// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Keys for vanilla item tags, each made by TagKey.create in the item registry under the default
 * namespace; only some of the game's tags are here.
 */
public final class ItemTags {
    private ItemTags() {}

    public static final TagKey<Item> DYEABLE = create("dyeable");
    public static final TagKey<Item> COAL_ORES = create("coal_ores");
    public static final TagKey<Item> SWORDS = create("swords");
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> SHOVELS = create("shovels");
    public static final TagKey<Item> IRON_ORES = create("iron_ores");
    public static final TagKey<Item> COPPER_ORES = create("copper_ores");
    public static final TagKey<Item> GOLD_ORES = create("gold_ores");
    public static final TagKey<Item> REDSTONE_ORES = create("redstone_ores");
    public static final TagKey<Item> LAPIS_ORES = create("lapis_ores");
    public static final TagKey<Item> DIAMOND_ORES = create("diamond_ores");

    private static TagKey<Item> create(String name) { return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name)); }
}

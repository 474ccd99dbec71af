// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final String name;
    private final Properties properties;

    public Item(String name) { this.name = name; this.properties = new Properties(); }
    public Item(Properties properties) { this.name = null; this.properties = properties; }

    public ResourceLocation id() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id != null ? id : ResourceLocation.withDefaultNamespace(name == null ? "unknown" : name);
    }

    public String getDescriptionId() { return "item." + id().getNamespace() + "." + id().getPath(); }
    public int getDefaultMaxStackSize() { return properties.maxStackSize; }
    public int getMaxDamage() { return properties.maxDamage; }
    @Override public Item asItem() { return this; }
    /** Using the item on a living entity; PASS unless the item acts. */
    public net.minecraft.world.InteractionResult interactLivingEntity(ItemStack stack, net.minecraft.world.entity.player.Player player,
                                                                       net.minecraft.world.entity.LivingEntity target,
                                                                       net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }
    /** Using the item on a block; PASS unless the item acts. */
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        return net.minecraft.world.InteractionResult.PASS;
    }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    @Override public String toString() { return name != null ? name : id().toString(); }

    /** An item's settings. */
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Item craftRemainder;

        public Properties stacksTo(int n) { maxStackSize = n; return this; }
        /** Breaks after this many uses; such items do not stack. */
        public Properties durability(int n) { maxDamage = n; maxStackSize = 1; return this; }
        public Properties craftRemainder(Item item) { craftRemainder = item; return this; }
    }
}

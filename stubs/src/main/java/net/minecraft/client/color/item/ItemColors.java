// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.color.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class ItemColors {
    private final Map<Item, ItemColor> providers = new IdentityHashMap<>();

    public void register(ItemColor color, ItemLike... items) {
        for (ItemLike i : items) providers.put(i.asItem(), color);
    }

    public int getColor(ItemStack stack, int tintIndex) {
        ItemColor c = providers.get(stack.getItem());
        return c == null ? -1 : c.getColor(stack, tintIndex);
    }
}

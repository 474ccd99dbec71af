// Stand-in of Better Combat: only the members this mod calls, with plain bodies.
package net.bettercombat.logic;

import java.util.HashMap;
import java.util.Map;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The weapon attributes of each item; items with none are no Better Combat weapon. */
public final class WeaponRegistry {
    private WeaponRegistry() {}

    private static final Map<Item, WeaponAttributes> ATTRIBUTES = new HashMap<>();

    public static void register(Item item, WeaponAttributes attributes) { ATTRIBUTES.put(item, attributes); }

    public static WeaponAttributes getAttributes(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : ATTRIBUTES.get(stack.getItem());
    }
}

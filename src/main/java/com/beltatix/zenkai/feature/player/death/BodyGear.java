package com.beltatix.zenkai.feature.player.death;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Lo que un cuerpo lleva a la vista: armadura, mano principal y secundaria. */
public record BodyGear(ItemStack head, ItemStack chest, ItemStack legs, ItemStack feet, ItemStack hand, ItemStack off) {
    public static final BodyGear EMPTY =
            new BodyGear(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY);

    public boolean isEmpty() {
        return head.isEmpty() && chest.isEmpty() && legs.isEmpty() && feet.isEmpty() && hand.isEmpty() && off.isEmpty();
    }

    /** Orden de red: cabeza, pecho, piernas, pies, mano, secundaria. */
    public List<ItemStack> toList() { return List.of(head, chest, legs, feet, hand, off); }

    public static BodyGear fromList(List<ItemStack> l) {
        if (l.size() < 6) return EMPTY;
        return new BodyGear(l.get(0), l.get(1), l.get(2), l.get(3), l.get(4), l.get(5));
    }
}

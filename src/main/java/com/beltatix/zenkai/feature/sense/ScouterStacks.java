package com.beltatix.zenkai.feature.sense;

import com.beltatix.zenkai.registry.ModItems;

import net.minecraft.world.item.ItemStack;

/** Lecturas sobre la pila de un scouter. */
public final class ScouterStacks {
    private ScouterStacks() {}

    /** Roto: un scouter gastado hasta su último punto de durabilidad (como un élitro roto). */
    public static boolean isBroken(ItemStack s) {
        return s.is(ModItems.SCOUTER.get()) && s.isDamageableItem() && s.getDamageValue() >= s.getMaxDamage() - 1;
    }
}

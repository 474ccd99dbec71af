package com.beltatix.zenkai.content.item;

import com.beltatix.zenkai.registry.ModItems;

import net.minecraft.world.item.ArmorItem;

/** Correas lastradas: se llevan en el pecho, sin armadura ni dureza (las dibuja WeightGeoLayer). */
public class WeightArmorItem extends ArmorItem {
    public WeightArmorItem(Properties properties) {
        super(ModItems.DRAWN_ONLY, Type.CHESTPLATE, properties);
    }
}

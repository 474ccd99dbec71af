package com.beltatix.zenkai.content.item;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;

/** Correas lastradas: se llevan en el pecho, sin armadura ni dureza (las dibuja WeightGeoLayer). */
public class WeightArmorItem extends ArmorItem {
    public WeightArmorItem(Properties properties) {
        super(EquipmentSlot.CHEST, 0, 0, properties);
    }
}

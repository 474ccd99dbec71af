package com.beltatix.zenkai.feature.race;

import com.beltatix.zenkai.feature.forms.FormSkinResolver;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Cadena de resolución del cuerpo: override de forma ({@link FormSkinResolver})
 * → base de raza ({@link RaceSkinSlots#getVirtualRaceArmor}).
 * Si el override está vacío, emerge la base de raza.
 */
public final class RaceBodyResolver {
    private RaceBodyResolver() {}

    /**
     * A non-empty form override replaces the race base for that slot completely; only an empty
     * stack falls through.
     */
    public static ItemStack resolve(Player player, EquipmentSlot slot) {
        ItemStack override = FormSkinResolver.resolveBodyOverride(player, slot);
        if (!override.isEmpty()) return override;
        return RaceSkinSlots.getVirtualRaceArmor(player, slot);
    }
}

package com.beltatix.zenkai.feature.race;

import com.beltatix.zenkai.event.ZenkaiPalAnimations;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.layer.GeoLayerArmorItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

/** Qué dibuja el brazo en primera persona: el cuerpo PAL entero, el brazo de raza o el vanilla. */
public final class ZenkaiFirstPersonArmHooks {
    private ZenkaiFirstPersonArmHooks() {}

    /** Una animación PAL en curso posa el cuerpo entero, también en primera persona. */
    public static boolean palFullBodyActive(Player player) {
        return ZenkaiPalAnimations.current(player) != null;
    }

    /** El brazo lo pone el modelo de raza: piel de raza visible, raza elegida y pecho de raza resuelto. */
    public static boolean raceArmReplaced(Player player) {
        if (!PlayerVisualAttachment.get(player).shouldRenderRaceSkin()) return false;
        if (!PlayerStatsAttachment.get(player).isRaceChosen()) return false;
        return RaceBodyResolver.resolve(player, EquipmentSlot.CHEST).getItem() instanceof GeoLayerArmorItem;
    }
}

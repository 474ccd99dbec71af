package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.feature.skills.SkillToggles;

import net.minecraft.world.entity.player.Player;

/** Puño de ki: la skill {@code ki_fist} aprendida, activada y con la mano principal vacía. */
public final class KiFist {
    private KiFist() {}

    public static boolean isOn(Player p) {
        return p != null && SkillEffects.level(p, "ki_fist") > 0 && SkillToggles.isOn(p, "ki_fist")
                && p.getMainHandItem().isEmpty();
    }
}

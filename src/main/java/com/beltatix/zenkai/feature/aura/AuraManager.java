/*
 * Reads a player's stats attachment and form data and turns them into the inputs of
 * AuraFormula.state. profileOf builds on stateOf: it returns AuraProfile.OFF when that state is
 * not visible, and otherwise passes the state and the race's signature to AuraFormula.profile.
 */
package com.beltatix.zenkai.feature.aura;

import com.beltatix.zenkai.feature.forms.KaiokenTier;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.world.entity.player.Player;

/** Une el estado del jugador con {@link AuraFormula}: su base y su perfil de render. */
public final class AuraManager {

    private AuraManager() {}

    /** Intensidad 0..1 del grado de Kaioken. */
    public static float kaiokenIntensity(KaiokenTier tier) {
        if (tier == null) return 0f;
        return switch (tier) {
            case OFF -> 0f;
            case X2 -> 0.25f;
            case X3 -> 0.4f;
            case X4 -> 0.55f;
            case X10 -> 1f;
        };
    }

    public static AuraState stateOf(Player p, float turbo) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(p);
        // The cap, the releasable power and the floor are each at least 1, and the ceiling is at
        // least the floor, so the formula never gets an empty or inverted range. For example,
        // releasable 5000 with a 150 % cap gives floor 500 and ceil 7500, and an 80 % setting
        // gives an apparent 4000.
        int max = Math.max(1, SkillEffects.maxPowerPercent(att));
        long releasable = Math.max(1L, att.getReleasablePowerLevel());
        // Suelo: el 10 % del poder liberable; techo: todo al máximo porcentaje que permite la skill.
        long floor = Math.max(1L, releasable / 10);
        long ceil = Math.max(floor, releasable * max / 100);
        long apparent = releasable * Math.max(0, att.getPowerPercent()) / 100;
        // Ki fill ratio; the max of 1 keeps a zero maximum from dividing by zero.
        float ki = (float) att.getEnergy() / Math.max(1, att.getEnergyMax());
        return AuraFormula.state(apparent, floor, ceil, att.getPowerPercent(), max, att.skills().level("ki_control"),
                ki, kaiokenIntensity(p.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getKaioken()), turbo);
    }

    public static AuraProfile profileOf(Player p, float turbo) {
        AuraState st = stateOf(p, turbo);
        if (!st.isVisible()) return AuraProfile.OFF;
        return AuraFormula.profile(st, RaceSignature.of(PlayerStatsAttachment.get(p).getRace()));
    }
}

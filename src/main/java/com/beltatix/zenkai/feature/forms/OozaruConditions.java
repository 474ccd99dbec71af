package com.beltatix.zenkai.feature.forms;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Conditions pour qu'un Saiyan avec queue devienne Ozaru : la pleine lune dans l'Overworld.
 */
public final class OozaruConditions {

    private OozaruConditions() {}

    /**
     * Pitch à partir duquel le joueur est considéré comme regardant la lune (0 = devant lui, -90 = à la verticale).
     */
    private static final float LOOK_UP_PITCH_MAX = -60f;


    /** Engage : race Saiyan + queue + OVERWORLD + nuit + pleine lune + ciel ouvert. */
    public static boolean satisfied(Player player) {
        PlayerStatsAttachment stats = PlayerStatsAttachment.get(player);
        if (stats.getRace() != Race.SAIYAN) return false;
        if (!stats.hasTail()) return false;

        Level level = player.level();
        if (level.dimension() != Level.OVERWORLD) return false;
        // Only night qualifies.
        if (level.isDay()) return false;
        // Any other phase blocks the transformation, even at night.
        if (level.getMoonPhase() != 0) return false; // 0 = pleine lune
        // Checked at the player's block position, so any solid block above them counts as cover.
        return level.canSeeSky(player.blockPosition());
    }

    /** Le joueur lève assez la tête pour regarder la lune. */
    public static boolean lookingAtMoon(Player player) {
        // Pitch is negative when looking up, so -60 or steeper qualifies; straight up is -90.
        return player.getXRot() <= LOOK_UP_PITCH_MAX;
    }
}

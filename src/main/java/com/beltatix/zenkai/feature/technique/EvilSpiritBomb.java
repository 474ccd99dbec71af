/*
 * Recolours a Spirit Bomb when the caster's alignment is in the evil tier. Any other technique,
 * and a Spirit Bomb from a non-evil caster, keeps the technique's own outer and inner colours.
 * Both colour lookups use the same applies check.
 */
package com.beltatix.zenkai.feature.technique;

import com.beltatix.zenkai.feature.alignment.AlignmentTier;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.world.entity.player.Player;

public final class EvilSpiritBomb {

    public static final int OUTER_RGB = 0xD62EA8;
    public static final int INNER_RGB = 0x2A0A3D;

    private EvilSpiritBomb() {}

    public static boolean applies(Player sp, KiTechnique tech) {
        return tech.type() == KiTechniqueType.SPIRIT_BOMB
                && AlignmentTier.of(PlayerStatsAttachment.get(sp).getAlignment()) == AlignmentTier.EVIL;
    }

    public static int rgb(Player sp, KiTechnique tech) {
        return applies(sp, tech) ? OUTER_RGB : tech.rgb();
    }

    public static int rgb2(Player sp, KiTechnique tech) {
        return applies(sp, tech) ? INNER_RGB : tech.rgb2();
    }
}

package com.beltatix.zenkai.feature.player;

import com.beltatix.zenkai.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Dónde está un jugador muerto: en el Otromundo, y allí vuelve al acabar una visita a la Tierra. */
public final class OtherworldManager {
    private OtherworldManager() {}

    /**
     * Marks the player as being in the Otherworld and, when that dimension is loaded and the player is
     * elsewhere, takes them to the ground at its spawn (0, 0).
     */
    public static void anchorInOtherworld(ServerPlayer sp) {
        PlayerStatsAttachment.get(sp).setInOtherworld(true);
        ServerLevel ow = sp.getServer() == null ? null : sp.getServer().getLevel(ModDimensions.OTHERWORLD_LEVEL);
        if (ow == null || sp.serverLevel() == ow) return;
        int y = ow.getMaxBuildHeight() - 1;
        while (y > ow.getMinBuildHeight() && ow.getBlockState(new BlockPos(0, y - 1, 0)).isAir()) y--;
        sp.teleportTo(ow, 0.5, y, 0.5, sp.getYRot(), sp.getXRot());
    }
}

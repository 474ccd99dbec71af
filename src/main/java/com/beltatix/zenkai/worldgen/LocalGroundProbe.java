package com.beltatix.zenkai.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;

/**
 * Busca el suelo de una columna cerca de una altura dada, sin heightmaps: sirve igual en worldgen
 * que sobre una losa preparada a mano.
 */
public final class LocalGroundProbe {
    private LocalGroundProbe() {}

    /**
     * The first open cell resting on ground in column (x, z) — air at y, a block at y - 1 — looked for
     * within {@code radius} of {@code nearY}, nearest first (above before below on a tie), or
     * {@link Integer#MIN_VALUE} when there is none.
     */
    public static int findGroundY(WorldGenLevel level, int x, int nearY, int z, int radius) {
        for (int d = 0; d <= radius; d++) {
            if (isSurface(level, x, nearY + d, z)) return nearY + d;
            if (d > 0 && isSurface(level, x, nearY - d, z)) return nearY - d;
        }
        return Integer.MIN_VALUE;
    }

    private static boolean isSurface(WorldGenLevel level, int x, int y, int z) {
        if (y <= level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) return false;
        return level.getBlockState(new BlockPos(x, y, z)).isAir()
                && !level.getBlockState(new BlockPos(x, y - 1, z)).isAir();
    }
}

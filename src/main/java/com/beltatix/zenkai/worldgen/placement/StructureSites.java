package com.beltatix.zenkai.worldgen.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;

/**
 * Pure predicates over <em>structure potential centers</em> — the chunk where a
 * {@code random_spread} placement's structure can generate. A position counts as
 * near a site when it lies within the site's keep-clear distance of a potential
 * center in the surrounding placement cells.
 */
public final class StructureSites {

    private StructureSites() {}

    /** A guarded placement: its spread placement, its spacing in chunks, and its keep-clear distance in blocks. */
    private record Site(RandomSpreadStructurePlacement placement, int spacing, int keepClear) {}
    /**
     * The spacing field repeats the placement's own spacing of 40 chunks; if the two differ, the
     * offsets in near() no longer land one cell away.
     */
    private static final Site FRIEZA_COCOON = new Site(
            new RandomSpreadStructurePlacement(40, 16,
                    RandomSpreadType.LINEAR,
                    20261002),
            40, 30);

    /** True if {@code pos} lies within a keep-clear radius of a guarded structure site. */
    public static boolean isNearStructureSite(long seed, BlockPos pos) {
        return near(FRIEZA_COCOON, seed, pos);
    }

    /** True if {@code pos} lies within the site's keep-clear radius of one of its potential centers. */
    private static boolean near(Site s, long seed, BlockPos pos) {
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        // Checks the cell holding pos and its eight neighbours, one spacing apart, because a
        // center just across a cell edge can still be within keepClear.
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                ChunkPos c = s.placement().getPotentialStructureChunk(seed,
                        chunkX + i * s.spacing(), chunkZ + j * s.spacing());
                int cx = c.getMinBlockX() + 8;
                int cz = c.getMinBlockZ() + 8;
                // This is a square test with strict bounds: with keepClear 30, a block 29 off on
                // both axes counts and one 30 off does not.
                if (Math.abs(cx - pos.getX()) < s.keepClear()
                        && Math.abs(cz - pos.getZ()) < s.keepClear()) {
                    return true;
                }
            }
        }
        return false;
    }
}

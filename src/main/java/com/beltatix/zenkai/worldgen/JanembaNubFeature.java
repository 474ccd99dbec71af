/*
 * Drops three to eight small lumps of corrupted flesh or stubs of void stone on ground spots
 * within five blocks of the origin. A first pass picks and probes all spots before anything is
 * written, leaving null entries where there is no ground or JanembaShapes.isBiomeGround fails; the
 * second pass builds one shape per remaining spot whose base is still air. Every write goes
 * through set, so blocks are only ever added into air.
 */
package com.beltatix.zenkai.worldgen;

import com.beltatix.zenkai.registry.ModBlocks;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A scatter of small odd bits on the ground: Corrupted Flesh lumps or Hfil void stone stubs,
 * irregular by construction (random counts, sizes and facings).
 */
public class JanembaNubFeature extends Feature<NoneFeatureConfiguration> {

    private static final int GROUND_SEARCH_RADIUS = 4;

    public JanembaNubFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = ctx.origin();

        BlockState flesh = ModBlocks.HFIL_CORRUPTED_FLESH.get().defaultBlockState();
        BlockState stone = ModBlocks.HFIL_VOID_STONE.get().defaultBlockState();

        // n is 3 to 8; offsets run -5 to 5 on each axis, so two spots can share a column.
        int n = 3 + random.nextInt(6);
        int[][] spots = new int[n][];
        for (int i = 0; i < n; i++) {
            int x = origin.getX() + random.nextInt(11) - 5;
            int z = origin.getZ() + random.nextInt(11) - 5;
            int gy = LocalGroundProbe.findGroundY(level, x, origin.getY(), z, GROUND_SEARCH_RADIUS);
            if (gy == Integer.MIN_VALUE) continue;
            if (!JanembaShapes.isBiomeGround(level.getBlockState(new BlockPos(x, gy - 1, z)))) continue;
            spots[i] = new int[]{x, gy, z};
        }
        int placed = 0;
        // A repeated column, or one already filled by an earlier shape, fails the air check below
        // and is skipped.
        for (int[] spot : spots) {
            if (spot == null) continue;
            int x = spot[0];
            int gy = spot[1];
            int z = spot[2];
            if (!level.getBlockState(new BlockPos(x, gy, z)).isAir()) continue;
            // Five chances in nine give flesh, four give a void-stone stub.
            int kind = random.nextInt(9);
            if (kind < 5) {
                // a small flesh lump: one block, sometimes with a second one beside it, occasionally raised
                set(level, x, gy, z, flesh);
                if (random.nextBoolean()) {
                    // The second lump goes to x + 1 or z + 1, never diagonal, and one time in
                    // three one block higher.
                    int ox = random.nextBoolean() ? 1 : 0;
                    set(level, x + ox, gy + (random.nextInt(3) == 0 ? 1 : 0), z + (1 - ox), flesh);
                }
            } else {
                // a crooked void-stone stub
                int h = 2 + random.nextInt(3);
                // Stubs are 2 to 4 blocks tall; only those of 3 or more can get a side block at
                // base height, half the time.
                for (int k = 0; k < h; k++) set(level, x, gy + k, z, stone);
                if (h >= 3 && random.nextBoolean()) {
                    set(level, x + (random.nextBoolean() ? 1 : -1), gy, z, stone);
                }
            }
            // The base was checked to be air, so each counted spot placed at least its first
            // block.
            placed++;
        }
        return placed > 0;
    }

    /** Place only into air: the feature decorates, it never clobbers terrain or its sibling shapes. */
    private static void set(WorldGenLevel level, int x, int y, int z, BlockState state) {
        BlockPos p = new BlockPos(x, y, z);
        if (level.getBlockState(p).isAir()) {
            level.setBlock(p, state, Block.UPDATE_CLIENTS | Block.UPDATE_INVISIBLE);
        }
    }
}

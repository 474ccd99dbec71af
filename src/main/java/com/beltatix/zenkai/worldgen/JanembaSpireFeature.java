/*
 * Places one tower drawn by JanembaTowerShape at a jittered chunk-centre origin. place rejects the
 * spot unless ground is found there, the block under it is biome ground, and ground 3 blocks out
 * along each axis lies within MAX_SLOPE of it. It then picks random Params, checks that the tower
 * top fits under the build height, and builds from a seed taken from the random source.
 */
package com.beltatix.zenkai.worldgen;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A single tower, placed only on biome ground that is roughly level around it.
 */
public class JanembaSpireFeature extends Feature<NoneFeatureConfiguration> {

    private static final int MIN_HEIGHT = 13, MAX_HEIGHT = 24;
    private static final int GROUND_SEARCH_RADIUS = 6;
    private static final int MAX_SLOPE = 3;

    public JanembaSpireFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = JanembaShapes.centered(ctx.origin(), random, 3);

        // Biome ground underfoot, and ground 3 blocks out in each direction close in height.
        int g0 = LocalGroundProbe.findGroundY(
                level, origin.getX(), origin.getY(), origin.getZ(), GROUND_SEARCH_RADIUS);
        if (g0 == Integer.MIN_VALUE) return false;
        if (!JanembaShapes.isBiomeGround(
                level.getBlockState(new BlockPos(origin.getX(), g0 - 1, origin.getZ())))) {
            return false;
        }
        // These probes start at g0 rather than the origin height; with g0 = 64, ground found at 68
        // differs by 4 and rejects the spot.
        int[][] four = {{3, 0}, {-3, 0}, {0, 3}, {0, -3}};
        for (int[] d : four) {
            int gy = LocalGroundProbe.findGroundY(
                    level, origin.getX() + d[0], g0, origin.getZ() + d[1], GROUND_SEARCH_RADIUS);
            if (gy == Integer.MIN_VALUE || Math.abs(gy - g0) > MAX_SLOPE) return false;
        }

        var params = new JanembaTowerShape.Params(
                MIN_HEIGHT + random.nextInt(MAX_HEIGHT - MIN_HEIGHT + 1),
                3.0 + random.nextDouble() * 1.2,
                1.0 + random.nextDouble() * 1.5,
                false);

        // top(params) is added to g0, so the tower is only built when that height stays at least 2
        // below the maximum build height.
        if (g0 + JanembaTowerShape.top(params) > level.getMaxBuildHeight() - 2) return false;

        // Blocks go through the sink from JanembaShapes.of, which drops any write outside the
        // build height.
        JanembaTowerShape.build(JanembaShapes.of(level), random.nextLong(),
                origin.getX(), g0, origin.getZ(), params);
        return true;
    }
}

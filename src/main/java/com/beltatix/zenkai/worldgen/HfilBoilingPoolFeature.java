package com.beltatix.zenkai.worldgen;

import com.beltatix.zenkai.registry.ModFluids;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Digs one small pool of Hfil boiling water into the ground at its origin, banked with the block found
 * under the origin. The carving itself is shared with {@link HfilBloodPoolFeature#carve}.
 */
public class HfilBoilingPoolFeature extends Feature<NoneFeatureConfiguration> {
    /** Radius draw 2..4. */
    private static final int MIN_RADIUS = 2;
    private static final int MAX_RADIUS = 4;
    private static final int MAX_DEPTH = 2;
    private static final int GROUND_SEARCH_RADIUS = 4;
    /** Edge-erosion chance. */
    private static final float EDGE_ERODE_CHANCE = 0.3F;

    /** Defines the feature with its config type. */
    public HfilBoilingPoolFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        RandomSource random = ctx.random();

        int groundY = LocalGroundProbe.findGroundY(level, origin.getX(), origin.getY(), origin.getZ(), GROUND_SEARCH_RADIUS);
        // MIN_VALUE means no ground was found near the origin. Nothing is written, and placement
        // reports failure.
        if (groundY == Integer.MIN_VALUE) return false;
        // The block just below the found surface in the origin column becomes the bank material.
        BlockState bank = level.getBlockState(new BlockPos(origin.getX(), groundY - 1, origin.getZ()));
        // nextInt(3) gives 0..2, so the radius is 2..4.
        int radius = MIN_RADIUS + random.nextInt(MAX_RADIUS - MIN_RADIUS + 1);

        // Carving, depth and erosion are shared with the blood pool. The fluid is turned into its
        // block state so carve receives a block to fill with.
        return HfilBloodPoolFeature.carve(level, random, origin, radius, MAX_DEPTH, GROUND_SEARCH_RADIUS,
                EDGE_ERODE_CHANCE, null,
                ModFluids.HFIL_BOILING_WATER.get().defaultFluidState().createLegacyBlock(), bank);
    }
}

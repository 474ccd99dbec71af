package com.beltatix.zenkai.worldgen;

import com.beltatix.zenkai.registry.ModBlocks;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * The frozen twin of {@link HfilBloodPoolFeature}: carves a lake with the shared
 * {@link HfilBloodPoolFeature#carve} core and fills it with <b>Hfil blood ice</b>, banked with the
 * block found under the origin.
 */
public class HfilFrozenLakeFeature extends Feature<NoneFeatureConfiguration> {
    /** A deliberately <em>bigger</em> lake — radius 4..7. */
    private static final int MIN_RADIUS = 4;
    private static final int MAX_RADIUS = 7;
    /** The basin's floor band below the origin. */
    private static final int MAX_DEPTH = 2;
    private static final int GROUND_SEARCH_RADIUS = 4;
    private static final float EDGE_ERODE_CHANCE = 0.30F;

    /** Defines the feature with its config type. */
    public HfilFrozenLakeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        RandomSource random = ctx.random();

        int groundY = LocalGroundProbe.findGroundY(level, origin.getX(), origin.getY(), origin.getZ(), GROUND_SEARCH_RADIUS);
        // MIN_VALUE means there is no ground near the origin, so nothing is placed.
        if (groundY == Integer.MIN_VALUE) return false;
        // The block just below the found surface in the origin column becomes the bank around the
        // ice.
        BlockState ground = level.getBlockState(new BlockPos(origin.getX(), groundY - 1, origin.getZ()));
        int radius = MIN_RADIUS + random.nextInt(MAX_RADIUS - MIN_RADIUS + 1);   // 4..7

        // Depth, search radius and erosion match the boiling pool; only the radius range and the
        // fill differ. The fill here is a solid block, where the pool passes a fluid's block form.
        return HfilBloodPoolFeature.carve(level, random, origin, radius, MAX_DEPTH, GROUND_SEARCH_RADIUS,
                EDGE_ERODE_CHANCE, null,
                ModBlocks.HFIL_BLOOD_ICE.get().defaultBlockState(), ground);        // solid blood ice, the cavity fill
    }
}

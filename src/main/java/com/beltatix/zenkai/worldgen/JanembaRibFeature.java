/*
 * Builds one arch of void stone between two footings. place picks a span and heading around a
 * jittered chunk-centre origin, finds ground at both feet, and gives up unless both are found,
 * differ by at most MAX_FOOT_DELTA and pass solidFooting. It then sweeps u from foot to foot,
 * drawing one ball per sample through a sink that drops writes outside build height, each ball
 * void stone or, at FLESH_CHANCE, corrupted flesh.
 */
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
 * A rib-like arch of void stone between two footings on solid ground, rising once
 * in the middle and bowing slightly to one side, with scattered flesh blocks.
 */
public class JanembaRibFeature extends Feature<NoneFeatureConfiguration> {

    private static final int MIN_SPAN = 10, MAX_SPAN = 24;
    private static final int MIN_RISE = 7, MAX_RISE = 18;
    private static final int GROUND_SEARCH_RADIUS = 6;
    private static final int MIN_SOLID_DEPTH = 3;
    /** Feet must be roughly level. */
    private static final int MAX_FOOT_DELTA = 5;
    private static final float FLESH_CHANCE = 0.12f;

    public JanembaRibFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = JanembaShapes.centered(ctx.origin(), random, 3);

        int span = MIN_SPAN + random.nextInt(MAX_SPAN - MIN_SPAN + 1);
        double heading = random.nextDouble() * Math.PI * 2.0;
        // Half offsets of the foot-to-foot vector, each rounded on its own; for span 20 and
        // heading 0 this gives 10 and 0, so the feet lie 20 blocks apart along x.
        int half = (int) Math.round((Math.cos(heading) * span) / 2.0);
        int halfZ = (int) Math.round((Math.sin(heading) * span) / 2.0);

        int ax = origin.getX() - half, az = origin.getZ() - halfZ;
        int bx = origin.getX() + half, bz = origin.getZ() + halfZ;
        int ya = LocalGroundProbe.findGroundY(level, ax, origin.getY(), az, GROUND_SEARCH_RADIUS);
        int yb = LocalGroundProbe.findGroundY(level, bx, origin.getY(), bz, GROUND_SEARCH_RADIUS);
        if (ya == Integer.MIN_VALUE || yb == Integer.MIN_VALUE) return false;
        if (Math.abs(ya - yb) > MAX_FOOT_DELTA) return false;
        if (!solidFooting(level, ax, ya, az) || !solidFooting(level, bx, yb, bz)) return false;

        int rise = MIN_RISE + random.nextInt(MAX_RISE - MIN_RISE + 1);
        // The apex is measured from the higher foot, and the guard keeps it 3 plus 3 blocks under
        // the maximum build height.
        int apexY = Math.max(ya, yb) + rise;
        if (apexY + 3 > level.getMaxBuildHeight() - 3) return false;

        // Sideways bow of the arch, to a random side.
        double sag = (2.0 + random.nextDouble() * 3.0) * (random.nextBoolean() ? 1 : -1);
        // Unit vector at right angles to the heading; scaled by sag and arch, the bow is zero at
        // the feet and 2 to 5 blocks at the middle.
        double px = -Math.sin(heading), pz = Math.cos(heading);

        BlockState bone = ModBlocks.HFIL_VOID_STONE.get().defaultBlockState();
        BlockState dead = ModBlocks.HFIL_CORRUPTED_FLESH.get().defaultBlockState();
        JanembaShapes.Sink sink = JanembaShapes.of(level);
        // About three samples per block of span; i runs to steps inclusive so u takes both end
        // values 0 and 1.
        int steps = span * 3;
        for (int i = 0; i <= steps; i++) {
            double u = (double) i / steps;
            double arch = Math.sin(u * Math.PI);
            double x = ax + (bx - ax) * u + px * sag * arch + 0.5;
            double z = az + (bz - az) * u + pz * sag * arch + 0.5;
            // Ends sit 2 below the foot ground and the middle reaches the feet's average plus
            // rise, e.g. feet at 64 and rise 10 give 62 at each end and 74 at u = 0.5.
            double y = ya + (yb - ya) * u - 2.0 + arch * (rise + 2);
            double radius = 1.9 - 0.9 * arch; // ribs are heavier at the feet
            JanembaShapes.ball(sink, x, y, z, radius, random.nextFloat() < FLESH_CHANCE ? dead : bone);
        }
        return true;
    }

    /** Filled, unsubmerged ground under the foot and a few blocks down (no chasms). */
    private static boolean solidFooting(WorldGenLevel level, int x, int groundY, int z) {
        // Checks the three blocks under the ground level; any air or fluid there rejects the foot.
        for (int i = 1; i <= MIN_SOLID_DEPTH; i++) {
            BlockState below = level.getBlockState(new BlockPos(x, groundY - i, z));
            if (below.isAir() || !below.getFluidState().isEmpty()) return false;
        }
        return true;
    }
}

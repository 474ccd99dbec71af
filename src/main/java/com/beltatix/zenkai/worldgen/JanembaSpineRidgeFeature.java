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
 * A curved ridge of void stone laid along the ground, topped with flesh, with
 * tapering spikes growing from its back at intervals. The ridge follows the local
 * ground and skips samples where the ground strays too far from its start.
 */
public class JanembaSpineRidgeFeature extends Feature<NoneFeatureConfiguration> {

    private static final int MIN_LENGTH = 18, MAX_LENGTH = 30;
    private static final int GROUND_SEARCH_RADIUS = 6;
    /** Samples whose ground differs from the starting ground by more than this are skipped. */
    private static final int MAX_RISE = 8;

    public JanembaSpineRidgeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = JanembaShapes.centered(ctx.origin(), random, 2);

        int g0 = LocalGroundProbe.findGroundY(
                level, origin.getX(), origin.getY(), origin.getZ(), GROUND_SEARCH_RADIUS);
        if (g0 == Integer.MIN_VALUE) return false;
        // The block under the found ground must be void stone or corrupted flesh.
        if (!JanembaShapes.isBiomeGround(
                level.getBlockState(new BlockPos(origin.getX(), g0 - 1, origin.getZ())))) {
            return false;
        }

        int length = MIN_LENGTH + random.nextInt(MAX_LENGTH - MIN_LENGTH + 1);
        double heading = random.nextDouble() * Math.PI * 2.0;
        double ux = Math.cos(heading), uz = Math.sin(heading);
        double px = -uz, pz = ux; // perpendicular, for the mild back-curve

        // Sideways bulge of up to 0.2 * length, reached at the middle. With length 20 that is up
        // to 4 blocks.
        double curve = (random.nextDouble() - 0.5) * length * 0.4;
        double half = length / 2.0;

        // All spikes lean the same way: mostly upward, tilted to one side and
        // slightly forward along the ridge.
        double side = random.nextBoolean() ? 1.0 : -1.0;
        double lean = 0.2 + random.nextDouble() * 0.2;
        // Vertical component is 1.0 (see the spike call); sideways lean is 0.2 to 0.4 and forward
        // tilt 0.15. spike normalises the direction.
        double dirX = px * side * lean + ux * 0.15;
        double dirZ = pz * side * lean + uz * 0.15;
        // Longest spike length, 7 to 12, scaled down toward the ends.
        double maxSpikeLength = 7 + random.nextInt(6);

        JanembaShapes.Sink sink = JanembaShapes.of(level);
        BlockState stone = ModBlocks.HFIL_VOID_STONE.get().defaultBlockState();
        BlockState dead = ModBlocks.HFIL_CORRUPTED_FLESH.get().defaultBlockState();

        // Walk the centreline on a 0.5 grid and record the ground under each sample.
        int steps = (int) (length / 0.5) + 1;
        double[] spx = new double[steps]; // sample x positions
        double[] spz = new double[steps];
        int[] sy = new int[steps];
        int lastY = g0;
        for (int i = 0; i < steps; i++) {
            double walked = i * 0.5;
            double u = walked / length;
            double along = -half + walked;
            double lateral = curve * 4.0 * u * (1.0 - u);
            spx[i] = origin.getX() + 0.5 + ux * along + px * lateral;
            spz[i] = origin.getZ() + 0.5 + uz * along + pz * lateral;
            // The search starts at the last accepted ground, so it follows slopes. Rejected
            // samples do not move it.
            int g = LocalGroundProbe.findGroundY(
                    level, (int) Math.floor(spx[i]), lastY,
                    (int) Math.floor(spz[i]), GROUND_SEARCH_RADIUS);
            // Integer.MIN_VALUE marks a skipped sample.
            sy[i] = (g == Integer.MIN_VALUE || Math.abs(g - g0) > MAX_RISE)
                    ? Integer.MIN_VALUE : g;
            if (g != Integer.MIN_VALUE && Math.abs(g - g0) <= MAX_RISE) lastY = g;
        }

        int spurs = 0;
        // The first spike comes 2 to 4 blocks in; later ones are 4 to 6 apart.
        double nextSpur = 2.0 + random.nextDouble() * 2.0;
        for (int i = 0; i < steps; i++) {
            if (sy[i] == Integer.MIN_VALUE) continue;
            double walked = i * 0.5;
            double u = walked / length;
            double x = spx[i], z = spz[i], y = sy[i];
            // The body is taller and thicker toward the middle; its top layer is flesh.
            double arch = Math.sin(Math.PI * u);
            double ridge = 1.0 + 3.0 * arch;
            double ribs = 1.4 + 0.6 * arch;
            // Starts 2 below the ground. ridge ranges from 1.0 to 4.0, so only the last layer,
            // where ry + 1 >= ridge, is flesh.
            for (int ry = -2; ry < ridge; ry++) {
                boolean apex = (ry + 1) >= ridge;
                JanembaShapes.ball(sink, x, y + ry, z, ribs, apex ? dead : stone);
            }
            if (walked >= nextSpur) {
                // Spikes are at least 2 long.
                double peak = Math.max(2.0, maxSpikeLength * (0.3 + 0.7 * arch));
                // Grown from the top of the ridge.
                JanembaShapes.spike(sink, x, y + ridge - 1.0, z, dirX, 1.0, dirZ,
                        peak, 1.6 + 0.8 * arch, stone);
                nextSpur = walked + 4.0 + random.nextDouble() * 2.0;
                spurs++;
            }
        }
        // Ridge blocks may already be written even when this returns false.
        return spurs > 0;
    }
}

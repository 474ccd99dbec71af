/*
 * Builds one ellipsoidal dome of blue mass, or, one time in three, a taller, narrower wave whose
 * cross-sections slide sideways with height. Place draws the shape and a random rotation first,
 * then rejects the spot if the base ground fails JanembaShapes.isBiomeGround, if either end of the
 * long axis differs from the base height by more than MAX_SLOPE, or if the top would come within
 * two blocks of the build limit. The body is then filled layer by layer, overwriting whatever
 * occupies each position.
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
 * A smooth blue Janemba mass dome. Organic by construction — ellipsoidal body with optional
 * vertical shear and a per-instance random rotation around Y, never an axis-aligned box/cuboid.
 * Refuses to place on steep ground.
 */
public class JanembaDomeFeature extends Feature<NoneFeatureConfiguration> {

    private static final int GROUND_SEARCH_RADIUS = 5;
    private static final int MAX_SLOPE = 3;

    public JanembaDomeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = JanembaShapes.centered(ctx.origin(), random, 2);

        // Silhouette: semi-axes a and b and height h; one dome in three is a tall, narrow,
        // leaning wave.
        boolean wave = random.nextInt(3) == 0;
        // a is the long semi-axis: 8 to 12 for a wave, 7 to 15 otherwise; b below is a fraction of
        // it but never under 3.
        int a = wave ? 8 + random.nextInt(5) : 7 + random.nextInt(9);
        int b = Math.max(3, (int) (a * (wave
                ? 0.35 + random.nextDouble() * 0.15
                : 0.45 + random.nextDouble() * 0.25)));
        // Waves are taller than long, 1.3 to 1.8 times a; plain domes reach 0.5 to 0.95 times a,
        // at least 4.
        int h = wave
                ? (int) (a * (1.3 + random.nextDouble() * 0.5))
                : Math.max(4, (int) (a * (0.5 + random.nextDouble() * 0.45)));
        double lean = wave ? 0.55 + random.nextDouble() * 0.3 : 0.0;
        double angle = random.nextDouble() * Math.PI * 2.0;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);

        int g0 = LocalGroundProbe.findGroundY(level, origin.getX(), origin.getY(), origin.getZ(),
                GROUND_SEARCH_RADIUS);
        if (g0 == Integer.MIN_VALUE) return false;
        if (!JanembaShapes.isBiomeGround(level.getBlockState(new BlockPos(origin.getX(), g0 - 1, origin.getZ())))) {
            return false;
        }
        // Slope refusal: both ends of the footprint axis must sit within MAX_SLOPE of the base height.
        for (int s = -1; s <= 1; s += 2) {
            // Probe points sit 0.8 a out along the rotated long axis on each side; e.g. a = 10 at
            // angle 0 checks x - 8 and x + 8.
            int gx = origin.getX() + (int) Math.round(cos * a * 0.8 * s);
            int gz = origin.getZ() + (int) Math.round(sin * a * 0.8 * s);
            int g = LocalGroundProbe.findGroundY(level, gx, g0, gz, GROUND_SEARCH_RADIUS);
            if (g == Integer.MIN_VALUE || Math.abs(g - g0) > MAX_SLOPE) return false;
        }
        if (g0 + h > level.getMaxBuildHeight() - 2) return false;

        BlockState material = ModBlocks.HFIL_JANEMBA_BLUE_MASS.get().defaultBlockState();
        // Covers the widest layer plus the largest shift, lean * a at the top; e.g. a = 10, lean
        // 0.7 gives ceil(17) + 1 = 18.
        int reach = (int) Math.ceil(a * (1.0 + lean)) + 1;

        // Layers -2 to 0 all get t = 0 and the full footprint, sinking the base two blocks into
        // the ground.
        for (int y = -2; y <= h; y++) {
            double t = (double) Math.max(0, y) / h;
            double scale = Math.sqrt(Math.max(0.0, 1.0 - t * t));
            // scale follows a quarter circle; the loop stops when it drops under 0.12, which
            // happens at y = h, where scale is 0, so that layer is never filled.
            if (scale < 0.12) break;
            // The shift grows with t squared, so the lean bends more near the top; e.g. a = 10,
            // lean 0.7 moves the layer at t = 0.5 by 1.75 blocks along u.
            double shift = lean * a * t * t;
            double sa = a * scale;
            double sb = b * scale;
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    // u and v rotate the offset into the dome's frame, and u is pulled back by the
                    // shift so the ellipse test is centred on the leaned layer.
                    double u = dx * cos + dz * sin - shift;
                    double v = -dx * sin + dz * cos;
                    if (u * u / (sa * sa) + v * v / (sb * sb) > 1.0) continue;
                    level.setBlock(new BlockPos(origin.getX() + dx, g0 + y, origin.getZ() + dz), material,
                            Block.UPDATE_CLIENTS | Block.UPDATE_INVISIBLE);
                }
            }
        }
        return true;
    }
}

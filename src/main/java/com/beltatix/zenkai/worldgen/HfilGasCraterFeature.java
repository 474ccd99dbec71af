package com.beltatix.zenkai.worldgen;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Blasts a crater into the Hfil floor: a round, parabolic bowl, deepest at the centre, with a
 * {@link Blocks#MAGMA_BLOCK} core partly covered in {@link Blocks#FIRE}.
 *
 * <p>Fail-closed: the footprint is probed in one bounded pass before anything is written, and the
 * crater is only carved if every cell finds ground within {@link #MAX_STEP} of the origin surface.
 */
public class HfilGasCraterFeature extends Feature<NoneFeatureConfiguration> {
    /** Radius draw 5..7. */
    private static final int MIN_RADIUS = 5;
    private static final int MAX_RADIUS = 7;
    /** Depth of the bowl's centre below the origin surface, 4..6. */
    private static final int MIN_DEPTH = 4;
    private static final int MAX_DEPTH = 6;
    /** Fraction of the radius that is magma floor (the hot core). */
    private static final double FIRE_FRACTION = 0.55;
    /** Chance each magma cell carries a flame. */
    private static final float FIRE_CHANCE = 0.60F;
    private static final int GROUND_SEARCH_RADIUS = 4;
    /** Rim guardrail: a cell more than this off the origin surface aborts the carve. */
    private static final int MAX_STEP = 2;

    /** Defines the feature with its config type. */
    public HfilGasCraterFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        RandomSource random = ctx.random();

        int g0 = LocalGroundProbe.findGroundY(level, origin.getX(), origin.getY(), origin.getZ(), GROUND_SEARCH_RADIUS);
        // There is no ground near the origin, so there is no crater.
        if (g0 == Integer.MIN_VALUE) return false;
        int radius = MIN_RADIUS + random.nextInt(MAX_RADIUS - MIN_RADIUS + 1);
        int depth = MIN_DEPTH + random.nextInt(MAX_DEPTH - MIN_DEPTH + 1);

        // Probe the footprint's ground — one bounded pass, before the first write.
        int[][] ground = new int[2 * radius + 1][2 * radius + 1];
        // Offsets are shifted by radius to index the array, from 0 to 2·radius. Cells outside the
        // circle stay 0, and the carve loop skips them by the same test.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                // Each column's search is centred on the origin's surface g0, not on the origin's
                // Y.
                int g = LocalGroundProbe.findGroundY(level, origin.getX() + dx, g0, origin.getZ() + dz, GROUND_SEARCH_RADIUS);
                // A single bad cell aborts before any write, so a rejected site is left untouched.
                if (g == Integer.MIN_VALUE || Math.abs(g - g0) > MAX_STEP) return false; // too uneven — no crater
                ground[dx + radius][dz + radius] = g;
            }
        }

        BlockState magma = Blocks.MAGMA_BLOCK.defaultBlockState();
        BlockState fire = Blocks.FIRE.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState(); // the crater mouth is open

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // t2 is 0 at the centre and 1 at the rim. d2 > r² and t2 > 1.0 select the same
                // cells.
                double t2 = (double) (dx * dx + dz * dz) / (radius * radius);
                if (t2 > 1.0) continue;
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                int groundTop = ground[dx + radius][dz + radius] - 1;

                // Hollow a parabolic bowl — deepest at the centre, shallow at the rim.
                int floorY = g0 - 1 - (int) Math.round(depth * (1.0 - t2));
                // With depth 5, the centre floor is g0 - 6 and the rim floor is g0 - 1. On level
                // ground the rim floor equals groundTop, so the rim clears nothing.
                for (int y = floorY + 1; y <= groundTop; y++) set(level, x, y, z, air);

                // The hot core: a magma floor with fire on part of it.
                if (Math.sqrt(t2) <= FIRE_FRACTION) {
                    set(level, x, floorY, z, magma);
                    // The flame goes on floorY + 1, which the clearing step above has just turned
                    // to air.
                    if (random.nextFloat() < FIRE_CHANCE) set(level, x, floorY + 1, z, fire);
                }
            }
        }
        return true;
    }

    private static void set(WorldGenLevel level, int x, int y, int z, BlockState state) {
        // Writes below the world's bottom are dropped, not clamped.
        if (y < level.getMinBuildHeight()) return;
        level.setBlock(new BlockPos(x, y, z), state, JanembaShapes.FLAGS);
    }

}

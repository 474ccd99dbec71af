package com.beltatix.zenkai.worldgen;

import com.beltatix.zenkai.content.block.JanembaBubbleBlock;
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
 * A small cluster of hollow bubble shells. Each bubble gets one random colour, and
 * the shell blocks facing a fixed light direction use the shine variant. Most
 * bubbles float above the ground; larger ones sometimes rest on it.
 */
public class JanembaOrbFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Starting ground search radius, passed to LocalGroundProbe.findGroundY for each bubble.
     */
    private static final int GROUND_SEARCH_RADIUS = 6;
    /**
     * Light direction. It is not unit length (its length is about 1.0012), so it is normalised
     * when used.
     */
    private static final double LX = -0.45, LY = 0.80, LZ = -0.40;
    /**
     * Cosine threshold. A shell block shines when its outward direction is within about 28 degrees
     * of the light.
     */
    private static final double SHINE_DOT = 0.88;

    public JanembaOrbFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = JanembaShapes.centered(ctx.origin(), random, 3);

        // One or two bubbles, occasionally one more.
        int count = 1 + random.nextInt(2) + (random.nextInt(6) == 0 ? 1 : 0);
        int placed = 0;
        for (int i = 0; i < count; i++) {
            // Size tiers by chance: 72% common, 24% greater, 4% great.
            int roll = random.nextInt(100);
            int radius = roll < 72 ? 2 + random.nextInt(2)      // common: 2-3
                    : roll < 96 ? 4 + random.nextInt(2)         // greater: 4-5
                    : 6 + random.nextInt(2);                    // great: 6-7
            // Each bubble centre lands from -10 to +10 blocks from the origin on each axis, so
            // bubbles may overlap.
            int ox = origin.getX() + random.nextInt(21) - 10;   // up to 10 blocks either way
            int oz = origin.getZ() + random.nextInt(21) - 10;
            if (placeOne(level, random, ox, origin.getY(), oz, radius)) placed++;
        }
        // Reports success if at least one bubble was drawn.
        return placed > 0;
    }

    private static boolean placeOne(WorldGenLevel level, RandomSource random,
                                    int x, int originY, int z, int radius) {
        int g = LocalGroundProbe.findGroundY(level, x, originY, z, GROUND_SEARCH_RADIUS);
        // Integer.MIN_VALUE means no ground was found, so this bubble is skipped.
        if (g == Integer.MIN_VALUE) return false;
        // g - 1 is the ground block itself; bubbles are not placed over fluid.
        if (!level.getFluidState(new BlockPos(x, g - 1, z)).isEmpty()) return false;

        // Larger bubbles sometimes rest partly sunk into the ground; otherwise they float.
        boolean grounded = radius >= 4 && random.nextInt(6) == 0;
        int cy;
        if (grounded) {
            // The centre sits a little above the ground, so the lower shell sinks in. Radius 4
            // puts the centre at g + 1 and the bottom at g - 3; radius 7 puts it at g + 2 and the
            // bottom at g - 5.
            cy = g + (int) Math.round(radius * 0.35);
        } else {
            // Floating: bigger bubbles hang higher above the ground.
            int minGap = radius <= 3 ? 6 : radius <= 5 ? 10 : 16;
            int maxGap = radius <= 3 ? 40 : radius <= 5 ? 50 : 58;
            // The shell's bottom (cy - radius) is at least minGap above ground. For radius 2, cy
            // falls between g + 8 and g + 42.
            cy = g + minGap + radius + random.nextInt(maxGap - minGap + 1);
        }
        // The top shell layer plus one block must stay 2 below the build limit.
        if (cy + radius + 1 > level.getMaxBuildHeight() - 2) return false;
        // Grounded bubbles skip the air test because they are meant to overlap terrain.
        if (!grounded && !airAround(level, x, cy, z, radius)) return false;

        // One random worldgen colour per bubble; blocks facing the light get the shine.
        var colors = JanembaBubbleBlock.WORLDGEN_COLORS;
        var color = colors.get(random.nextInt(colors.size()));
        BlockState shell = ModBlocks.HFIL_JANEMBA_BUBBLE.get().defaultBlockState()
                .setValue(JanembaBubbleBlock.COLOR, color);
        BlockState shellShine = shell.setValue(JanembaBubbleBlock.SHINE, true);
        double norm = Math.sqrt((LX * LX) + (LY * LY) + (LZ * LZ));
        // The band between inner2 and outer2 gives a shell about one block thick. For radius 2, d2
        // ranges from 2.25 to 6.25.
        double outer2 = (radius + 0.5) * (radius + 0.5);
        double inner2 = (radius - 0.5) * (radius - 0.5);

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    double d2 = (dx * dx) + (dy * dy) + (dz * dz);
                    // Radius is at least 2, so the centre (d2 = 0) is always dropped here and the
                    // division below never divides by zero.
                    if (d2 > outer2 || d2 < inner2) continue; // hollow
                    BlockPos pos = new BlockPos(x + dx, cy + dy, z + dz);
                    BlockState existing = level.getBlockState(pos);
                    // Only replace air, or biome ground when the bubble rests on it.
                    if (!existing.isAir()
                            && !(grounded && JanembaShapes.isBiomeGround(existing))) {
                        continue;
                    }
                    // Cosine between this block's offset from the centre and the light direction.
                    double dot = ((dx * LX) + (dy * LY) + (dz * LZ)) / (Math.sqrt(d2) * norm);
                    level.setBlock(pos, dot > SHINE_DOT ? shellShine : shell, JanembaShapes.FLAGS);
                }
            }
        }
        return true;
    }

    /** A few sample points through the bubble's volume must all be air. */
    private static boolean airAround(WorldGenLevel level, int x, int cy, int z, int r) {
        // Samples every r/2 layers, at least 1. For r = 7 that is dy = -7, -4, -1, 2, 5, so the
        // top layer is not sampled.
        for (int dy = -r; dy <= r; dy += Math.max(1, r / 2)) {
            int[][] ring = { {0, 0}, {r, 0}, {-r, 0}, {0, r}, {0, -r} };
            for (int[] c : ring) {
                if (!level.getBlockState(new BlockPos(x + c[0], cy + dy, z + c[1])).isAir()) return false;
            }
        }
        return true;
    }
}

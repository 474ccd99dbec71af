/*
 * Raises a low hump from two overlapping rotated ellipses, each with a smooth cosine-bell height
 * profile. Place checks the origin ground, builds a main Bell and a smaller secondary one offset
 * along the main axis, then takes the higher bell value at every column centre. Each raised column
 * is measured from its own ground height, so the mound follows the terrain, and it is skipped
 * unless its top block passes JanembaShapes.isBiomeGround.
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
 * Low organic mounds: a main bell-shaped hump plus an overlapping secondary one, raised in Hfil
 * void stone with the original surface block kept on top. Organic (overlapping height fields) by
 * construction.
 */
public class JanembaMoundFeature extends Feature<NoneFeatureConfiguration> {

    private static final int GROUND_SEARCH_RADIUS = 5;

    public JanembaMoundFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /** One rotated-ellipse lens of the overlapping height field. */
    private record Bell(double cx, double cz, double a, double b, double cos, double sin, double h) {
        double height(double x, double z) {
            double dx = x - cx;
            double dz = z - cz;
            double u = dx * cos + dz * sin;
            double v = -dx * sin + dz * cos;
            // e is the squared normalised distance in the rotated frame: 0 at the centre, 1 on the
            // rim.
            double e = u * u / (a * a) + v * v / (b * b);
            if (e >= 1.0) return 0.0;
            // Gives h at the centre, h / 2 at sqrt(e) = 0.5 and 0 at the rim, flat at both ends.
            return h * (0.5 + 0.5 * Math.cos(Math.PI * Math.sqrt(e)));
        }
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = JanembaShapes.centered(ctx.origin(), random, 3);

        int g0 = LocalGroundProbe.findGroundY(level, origin.getX(), origin.getY(), origin.getZ(),
                GROUND_SEARCH_RADIUS);
        if (g0 == Integer.MIN_VALUE) return false;
        if (!JanembaShapes.isBiomeGround(level.getBlockState(new BlockPos(origin.getX(), g0 - 1, origin.getZ())))) {
            return false;
        }

        // Half a turn is enough because an ellipse looks the same after a 180-degree rotation.
        double angle = random.nextDouble() * Math.PI;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // Main bell: long semi-axis 9 to 14, short one 0.6 to 0.95 of that, height 1 to 4 blocks.
        double a = 9 + random.nextInt(6);
        double b = a * (0.6 + random.nextDouble() * 0.35);
        double h = 1 + random.nextInt(4);
        Bell main = new Bell(origin.getX(), origin.getZ(), a, b, cos, sin, h);

        // The hump centre lies 0.45 to 0.75 a from the origin along the main axis, on a random
        // side; it is turned up to 0.6 radians away and is 0.45 to 0.9 as tall.
        double off = a * (0.45 + random.nextDouble() * 0.3) * (random.nextBoolean() ? 1 : -1);
        double angle2 = angle + (random.nextDouble() - 0.5) * 1.2;
        Bell hump = new Bell(origin.getX() + cos * off, origin.getZ() + sin * off,
                a * 0.65, b * 0.75, Math.cos(angle2), Math.sin(angle2),
                h * (0.45 + random.nextDouble() * 0.45));

        BlockState voidStone = ModBlocks.HFIL_VOID_STONE.get().defaultBlockState();
        // The hump's long semi-axis is 0.65 a, so a + |off| plus one block covers both bells.
        int reach = (int) Math.ceil(a + Math.abs(off)) + 1;

        int placed = 0;
        for (int x = origin.getX() - reach; x <= origin.getX() + reach; x++) {
            for (int z = origin.getZ() - reach; z <= origin.getZ() + reach; z++) {
                // Taking the maximum rather than the sum makes the overlap a union of the two
                // shapes; x + 0.5 samples the column centre.
                double hc = Math.max(main.height(x + 0.5, z + 0.5), hump.height(x + 0.5, z + 0.5));
                // Rounding drops columns under half a block, e.g. hc = 0.4 gives 0 and is skipped.
                int col = (int) Math.round(hc);
                if (col <= 0) continue;
                int gy = LocalGroundProbe.findGroundY(level, x, g0, z, GROUND_SEARCH_RADIUS);
                if (gy == Integer.MIN_VALUE) continue;
                // skip columns whose surface is not the biome's ground
                BlockState surface = level.getBlockState(new BlockPos(x, gy - 1, z));
                if (!JanembaShapes.isBiomeGround(surface)) continue;
                // Keeps the crown block below the top build layer.
                if (gy + col >= level.getMaxBuildHeight() - 1) continue;
                // The old surface becomes void stone; e.g. col = 1 runs no loop and puts the
                // surface block at gy, lifting the column one block, while col = 3 stacks stone at
                // gy - 1, gy and gy + 1 and the surface at gy + 2.
                level.setBlock(new BlockPos(x, gy - 1, z), voidStone, Block.UPDATE_CLIENTS | Block.UPDATE_INVISIBLE);
                for (int i = 0; i < col - 1; i++) {
                    level.setBlock(new BlockPos(x, gy + i, z), voidStone, Block.UPDATE_CLIENTS | Block.UPDATE_INVISIBLE);
                }
                // crown with the original surface block
                level.setBlock(new BlockPos(x, gy + col - 1, z), surface,
                        Block.UPDATE_CLIENTS | Block.UPDATE_INVISIBLE);
                placed++;
            }
        }
        return placed > 0;
    }
}

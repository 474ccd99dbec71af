package com.beltatix.zenkai.worldgen;

import com.mojang.serialization.Codec;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Digs one pool of blood (the biome tints its water red) into the ground at its origin, banked with
 * the block found under the origin. {@link #carve} is the core the boiling pool and the frozen lake share.
 */
public class HfilBloodPoolFeature extends Feature<NoneFeatureConfiguration> {
    private static final int MIN_RADIUS = 3;
    private static final int MAX_RADIUS = 5;
    private static final int MAX_DEPTH = 2;
    private static final int GROUND_SEARCH_RADIUS = 4;
    private static final float EDGE_ERODE_CHANCE = 0.3F;

    public HfilBloodPoolFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        int groundY = LocalGroundProbe.findGroundY(level, origin.getX(), origin.getY(), origin.getZ(), GROUND_SEARCH_RADIUS);
        if (groundY == Integer.MIN_VALUE) return false;
        BlockState bank = level.getBlockState(new BlockPos(origin.getX(), groundY - 1, origin.getZ()));
        int radius = MIN_RADIUS + ctx.random().nextInt(MAX_RADIUS - MIN_RADIUS + 1);
        return carve(level, ctx.random(), origin, radius, MAX_DEPTH, GROUND_SEARCH_RADIUS, EDGE_ERODE_CHANCE, null,
                Blocks.WATER.defaultBlockState(), bank);
    }

    /**
     * Carves a round basin whose surface is one flat sheet at the top ground block of the origin column,
     * deepest ({@code maxDepth}) at the centre, and fills it with {@code fill}. Columns whose ground
     * stands one block higher are cut down to the sheet; lower or missing columns and, with
     * {@code edgeErodeChance}, rim cells stay out. Every open cell beside or under the fill gets
     * {@code bank}, so a fluid can't spill; {@code floor}, when given, lines the bottom.
     *
     * @return false when there is no ground near the origin or no cell could be filled
     */
    public static boolean carve(WorldGenLevel level, RandomSource random, BlockPos origin, int radius, int maxDepth,
                                int groundSearchRadius, float edgeErodeChance, BlockState floor,
                                BlockState fill, BlockState bank) {
        int g0 = LocalGroundProbe.findGroundY(level, origin.getX(), origin.getY(), origin.getZ(), groundSearchRadius);
        if (g0 == Integer.MIN_VALUE) return false;
        int sheet = g0 - 1;
        Set<Long> cells = new HashSet<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > radius) continue;
                // the centre never erodes, so a placed pool always holds its origin column
                if (d > radius - 1 && random.nextFloat() < edgeErodeChance) continue;
                int x = origin.getX() + dx, z = origin.getZ() + dz;
                int g = LocalGroundProbe.findGroundY(level, x, g0, z, groundSearchRadius);
                if (g - 1 != sheet && g - 1 != sheet + 1) continue;
                cells.add(BlockPos.asLong(x, 0, z));
            }
        }
        if (cells.isEmpty()) return false;

        BlockState air = Blocks.AIR.defaultBlockState();
        for (long c : cells) {
            int x = BlockPos.getX(c), z = BlockPos.getZ(c);
            double t = Math.sqrt(Math.pow(x - origin.getX(), 2) + Math.pow(z - origin.getZ(), 2)) / radius;
            int depth = Math.max(1, (int) Math.round(maxDepth * (1.0 - t)));
            level.setBlock(new BlockPos(x, sheet + 1, z), air, JanembaShapes.FLAGS);
            for (int y = sheet; y > sheet - depth; y--) level.setBlock(new BlockPos(x, y, z), fill, JanembaShapes.FLAGS);
            BlockPos bottom = new BlockPos(x, sheet - depth, z);
            if (floor != null) level.setBlock(bottom, floor, JanembaShapes.FLAGS);
            else if (level.getBlockState(bottom).isAir()) level.setBlock(bottom, bank, JanembaShapes.FLAGS);
            for (Direction side : Direction.Plane.HORIZONTAL) {
                for (int y = sheet; y > sheet - depth; y--) {
                    BlockPos n = new BlockPos(x + side.getStepX(), y, z + side.getStepZ());
                    if (!cells.contains(BlockPos.asLong(n.getX(), 0, n.getZ())) && level.getBlockState(n).isAir()) {
                        level.setBlock(n, bank, JanembaShapes.FLAGS);
                    }
                }
            }
        }
        return true;
    }
}

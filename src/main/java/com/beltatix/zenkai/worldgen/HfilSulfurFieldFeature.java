/*
 * Scatters sulfur crust over the top ground block of a roughly circular patch, then sets one to
 * three fumarole blocks near its middle. Place finds a centre ground height, picks a radius, and
 * for each column in the disc asks surfaceBlock which block to replace, thinning the crust toward
 * the rim. Fumaroles are tried only after some crust landed, and they may overwrite it.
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
 * A patch of sulfur crust on the ground, with a few fumaroles standing in it. Never carves or
 * fills, only decorates the existing ground.
 */
public class HfilSulfurFieldFeature extends Feature<NoneFeatureConfiguration> {

    private static final int MIN_RADIUS = 3;
    private static final int MAX_RADIUS = 6;
    private static final int MIN_FUMAROLES = 1;
    private static final int MAX_FUMAROLES = 3;
    /**
     * Search window passed to LocalGroundProbe for the centre and for every column probed from
     * centerY.
     */
    private static final int GROUND_SEARCH_RADIUS = 3;

    public HfilSulfurFieldFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        RandomSource random = ctx.random();

        int centerY = LocalGroundProbe.findGroundY(level, origin.getX(), origin.getY(),
                origin.getZ(), GROUND_SEARCH_RADIUS);
        // Integer.MIN_VALUE is the probe's no-ground result; without a centre height nothing is
        // placed.
        if (centerY == Integer.MIN_VALUE) return false;

        int radius = MIN_RADIUS + random.nextInt(MAX_RADIUS - MIN_RADIUS + 1);

        BlockState crust = ModBlocks.HFIL_SULFUR_CRUST.get().defaultBlockState();
        boolean placedAny = false;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double t = Math.sqrt(dx * dx + dz * dz) / radius;
                if (t > 1.0) continue;
                // Full coverage inside half the radius, then a linear drop to 0.15 at the rim;
                // e.g. t = 0.75 gives 1 - 0.25 * 1.7 = 0.575.
                float keep = t < 0.5 ? 1.0F : (float) (1.0 - (t - 0.5) * 1.7);
                if (random.nextFloat() > keep) continue;
                BlockPos top = surfaceBlock(level, origin.getX() + dx, centerY, origin.getZ() + dz);
                if (top == null) continue;
                level.setBlock(top, crust, Block.UPDATE_CLIENTS | Block.UPDATE_INVISIBLE);
                placedAny = true;
            }
        }
        // If every column was thinned out or lacked air above ground, the feature fails without
        // fumaroles.
        if (!placedAny) return false;

        int fumaroles = MIN_FUMAROLES + random.nextInt(MAX_FUMAROLES - MIN_FUMAROLES + 1);
        BlockState vent = ModBlocks.HFIL_FUMAROLE.get().defaultBlockState();
        for (int i = 0; i < fumaroles; i++) {
            // Vents stay within half the radius, at least one block: radius 3 gives offsets -1..1,
            // radius 6 gives -3..3.
            int r = Math.max(1, radius / 2);
            BlockPos top = surfaceBlock(level,
                    origin.getX() + random.nextInt(2 * r + 1) - r,
                    centerY,
                    origin.getZ() + random.nextInt(2 * r + 1) - r);
            if (top == null) continue;
            level.setBlock(top, vent, Block.UPDATE_CLIENTS | Block.UPDATE_INVISIBLE);
        }

        return true;
    }

    /** The block a Hfil growth sits ON at this column, or null if there is no air above ground. */
    private static BlockPos surfaceBlock(WorldGenLevel level, int x, int nearY, int z) {
        // Each column is probed again from nearY, so the crust follows small height changes; g - 1
        // is treated as the ground block and the block at g must be air.
        int g = LocalGroundProbe.findGroundY(level, x, nearY, z, GROUND_SEARCH_RADIUS);
        if (g == Integer.MIN_VALUE || !level.getBlockState(new BlockPos(x, g, z)).isAir()) {
            return null;
        }
        return new BlockPos(x, g - 1, z);
    }
}

package com.beltatix.zenkai.worldgen;

import com.beltatix.zenkai.content.block.HfilGeyserBlock;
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
 * Places a <em>Hfil Geyser</em> vent ({@link ModBlocks#HFIL_GEYSER}) into the ground, with a rough
 * one-block cone of the surrounding ground block around it, and schedules its idle cycle.
 */
public class HfilGeyserFeature extends Feature<NoneFeatureConfiguration> {
    private static final int GROUND_SEARCH_RADIUS = 4;
    /** Chance a side / corner cell of the ring around the vent gets a cone block. */
    private static final float CONE_SIDE_CHANCE = 0.70F;
    private static final float CONE_CORNER_CHANCE = 0.35F;

    /** Defines the feature with its config type. */
    public HfilGeyserFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        RandomSource random = ctx.random();

        int groundY = LocalGroundProbe.findGroundY(level, origin.getX(), origin.getY(), origin.getZ(), GROUND_SEARCH_RADIUS);
        // There is no ground near the origin, so no geyser is placed.
        if (groundY == Integer.MIN_VALUE) return false;
        // The vent takes the place of the top ground block, one below the surface value the probe
        // returned.
        BlockPos vent = new BlockPos(origin.getX(), groundY - 1, origin.getZ());
        // Dry perch: three blocks of air above the vent.
        for (int dy = 1; dy <= 3; dy++) if (!level.getBlockState(vent.above(dy)).isAir()) return false;
        // Cone: raise the ring around the vent with its own ground block — sides more often than
        // corners, and only on cells whose ground is level with the vent's.
        BlockState ground = level.getBlockState(new BlockPos(origin.getX(), groundY - 1, origin.getZ()));
        // ground was read from the vent's own cell before the vent overwrites it, so this read
        // must come before the vent is set.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                boolean corner = dx != 0 && dz != 0;
                // A skip happens when the roll is at or above the chance: sides get a cone block
                // 70% of the time, corners 35%.
                if (random.nextFloat() >= (corner ? CONE_CORNER_CHANCE : CONE_SIDE_CHANCE)) continue;
                int x = vent.getX() + dx, z = vent.getZ() + dz;
                // A probe of radius 1 from groundY accepts only cells whose surface matches the
                // vent's.
                if (LocalGroundProbe.findGroundY(level, x, groundY, z, 1) != groundY) continue;
                // The cone block sits one above the vent, on the cell's first surface cell, and
                // raises a lip around the vent.
                level.setBlock(new BlockPos(x, groundY, z), ground, JanembaShapes.FLAGS);
            }
        }

        // the vent takes on the look of the ground it replaces
        level.setBlock(vent,
                ModBlocks.HFIL_GEYSER.get().defaultBlockState()
                        .setValue(HfilGeyserBlock.GROUND, HfilGeyserBlock.groundFor(ground)), JanembaShapes.FLAGS);
        // This is reached only after the vent state is written and the site passed every check.
        HfilGeyserBlock.scheduleIdle(level, vent, ModBlocks.HFIL_GEYSER.get(), random);
        return true;
    }
}

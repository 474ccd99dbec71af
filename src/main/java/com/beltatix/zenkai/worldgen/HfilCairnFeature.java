package com.beltatix.zenkai.worldgen;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Scatters a few tiny cairns around the origin: <b>cobblestone</b> / <b>cobbled-deepslate</b>
 * <em>walls</em> stacked 1–3 blocks tall, some topped with a <em>stone button</em>. Each cairn stands on
 * open ground found near its spot; stacking stops at the first non-air cell.
 */
public class HfilCairnFeature extends Feature<NoneFeatureConfiguration> {
    /** Min 3 / max 7 cairns per placement. */
    private static final int MIN_CAIRNS = 3;
    private static final int MAX_CAIRNS = 7;
    private static final int FIELD_SPREAD = 4;            // cairns scatter within ±this of the origin
    private static final int GROUND_SEARCH_RADIUS = 3;
    private static final int MAX_HEIGHT = 3;              // 1..3 wall blocks — small, broken markers
    private static final float TOP_STONE_CHANCE = 0.5F;
    private static final float LIGHT_STONE_CHANCE = 0.30F; // else cobbled-deepslate (the majority)

    /** Defines the feature with its config type. */
    public HfilCairnFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        RandomSource random = ctx.random();

        // This is the number of attempts (3..7), not the number of cairns built. Spots without
        // ground or air are skipped.
        int attempts = MIN_CAIRNS + random.nextInt(MAX_CAIRNS - MIN_CAIRNS + 1);
        boolean placedAny = false;
        for (int i = 0; i < attempts; i++) {
            // Scatter across the field around the origin (kept loose so the patch isn't a grid).
            int x = origin.getX() + random.nextInt(FIELD_SPREAD * 2 + 1) - FIELD_SPREAD;
            int z = origin.getZ() + random.nextInt(FIELD_SPREAD * 2 + 1) - FIELD_SPREAD;
            // The search starts at the origin's height, not at the spot's own, so a spot far above
            // or below the origin finds no ground and is skipped.
            int groundY = LocalGroundProbe.findGroundY(level, x, origin.getY(), z, GROUND_SEARCH_RADIUS);
            if (groundY == Integer.MIN_VALUE) continue;
            BlockPos base = new BlockPos(x, groundY, z);
            // The found surface cell must be air, or the cairn would replace a block.
            if (!level.getBlockState(base).isAir()) continue;
            placedAny |= placeCairn(level, random, base);
        }
        // This is false only when every attempt failed.
        return placedAny;
    }

    /**
     * Stacks 1..MAX_HEIGHT wall blocks from {@code base} upward, topping about half of the cairns with
     * a stone button. Each wall climbs only while the next cell sits in air, so a cairn that hit a
     * solid block mounts nothing above it.
     */
    private static boolean placeCairn(WorldGenLevel level, RandomSource random, BlockPos base) {
        // About 30% are cobblestone; the rest are cobbled deepslate.
        BlockState wall = (random.nextFloat() < LIGHT_STONE_CHANCE
                ? Blocks.COBBLESTONE_WALL : Blocks.COBBLED_DEEPSLATE_WALL).defaultBlockState();

        // nextInt(3) + 1 gives a height of 1..3.
        int height = 1 + random.nextInt(MAX_HEIGHT); // 1..MAX_HEIGHT
        BlockPos.MutableBlockPos pos = base.mutable();
        for (int i = 0; i < height; i++) {
            if (!level.getBlockState(pos).isAir()) break;
            // JanembaShapes.FLAGS is 2 | 32, the same flags the other features write out. The
            // neighbour-update bit (1) is not set.
            level.setBlock(pos, wall, JanembaShapes.FLAGS);
            pos.move(Direction.UP);
        }
        // pos only moves after a block is set, so an unchanged Y means no wall was placed.
        if (pos.getY() == base.getY()) return false; // no wall placed — no cairn
        // top it: if the cell above the stack is still air, put a button on the capstone
        if (random.nextFloat() < TOP_STONE_CHANCE && level.getBlockState(pos).isAir()) {
            // pos now points at the cell just above the top wall. The button sits on the floor of
            // that cell, facing a random horizontal direction.
            BlockState button = Blocks.STONE_BUTTON.defaultBlockState()
                    .setValue(ButtonBlock.FACE, AttachFace.FLOOR)
                    .setValue(ButtonBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(random));
            level.setBlock(pos, button, JanembaShapes.FLAGS);
        }
        return true;
    }
}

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
 * Terraced pools descending a slope: several elliptical shelves stepping down the hillside, each
 * a rim of the local ground block around a water pool. Columns below a shelf are filled with the
 * ground block and columns above it are cleared to air. The feature aborts wholesale unless every
 * shelf column lies within MAX_FILL of its ground.
 */
public class HfilTerraceFeature extends Feature<NoneFeatureConfiguration> {

    private static final int MIN_TIERS = 3;
    private static final int MAX_TIERS = 5;
    private static final int TIER_SPACING = 4;
    private static final int MIN_HALF_WIDTH = 4;
    private static final int MAX_HALF_WIDTH = 5;
    private static final int HALF_DEPTH = 3;
    private static final int GROUND_SEARCH_RADIUS = 4;
    private static final int MAX_FILL = 4;

    public HfilTerraceFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        RandomSource random = ctx.random();

        int g0 = LocalGroundProbe.findGroundY(level, origin.getX(), origin.getY(), origin.getZ(),
                GROUND_SEARCH_RADIUS);
        if (g0 == Integer.MIN_VALUE) return false;
        BlockState stone = level.getBlockState(new BlockPos(origin.getX(), g0 - 1, origin.getZ()));
        // The ground block at the origin becomes the rim and fill material for every shelf, so
        // fluid ground is refused.
        if (!stone.getFluidState().isEmpty()) {
            return false;
        }

        Direction down = downhill(level, origin, g0, random);
        Direction side = down.getClockWise();
        int tiers = MIN_TIERS + random.nextInt(MAX_TIERS - MIN_TIERS + 1);

        // The centre of the last tier, (tiers - 1) * 4 blocks downhill.
        BlockPos end = origin.relative(down, (tiers - 1) * TIER_SPACING);
        int gEnd = LocalGroundProbe.findGroundY(level, end.getX(), g0, end.getZ(), GROUND_SEARCH_RADIUS);
        if (gEnd == Integer.MIN_VALUE) return false;
        // Shelves step down one block per tier (shelf k sits at topLevel - k). For example, g0 =
        // 70, gEnd = 62 and tiers = 3 give max(69, 63) = 69, so the shelves sit at 69, 68 and 67.
        int topLevel = Math.max(g0 - 1, gEnd - 1 + (tiers - 1));

        // Pass 1 — reachability (the whole-feature abort, decidable before any write).
        int[] halfWidth = new int[tiers];
        // Half-widths are drawn here and reused in pass 2, so both passes test the same ellipses.
        for (int k = 0; k < tiers; k++) {
            halfWidth[k] = MIN_HALF_WIDTH + random.nextInt(MAX_HALF_WIDTH - MIN_HALF_WIDTH + 1);
            BlockPos c = origin.relative(down, k * TIER_SPACING);
            int lvl = topLevel - k;
            for (int u = -halfWidth[k]; u <= halfWidth[k]; u++) {
                for (int v = -HALF_DEPTH; v <= HALF_DEPTH; v++) {
                    if (!inEllipse(u, v, halfWidth[k], HALF_DEPTH)) continue;
                    BlockPos col = c.relative(side, u).relative(down, v);
                    int g = LocalGroundProbe.findGroundY(level, col.getX(), lvl + 1, col.getZ(), GROUND_SEARCH_RADIUS);
                    // Every shelf column must lie within 4 blocks of its ground top. The abort
                    // happens before any write, so a refused terrace leaves nothing behind.
                    if (g == Integer.MIN_VALUE || Math.abs(g - 1 - lvl) > MAX_FILL) {
                        return false;
                    }
                }
            }
        }

        // Pass 2 — place.
        Set<Long> claimed = new HashSet<>();
        BlockState water = Blocks.WATER.defaultBlockState();
        for (int k = 0; k < tiers; k++) {
            BlockPos c = origin.relative(down, k * TIER_SPACING);
            int lvl = topLevel - k;
            int a = halfWidth[k];
            for (int u = -a; u <= a; u++) {
                for (int v = -HALF_DEPTH; v <= HALF_DEPTH; v++) {
                    if (!inEllipse(u, v, a, HALF_DEPTH)) continue;
                    // The claim key uses y = 0, so a whole column is claimed at once. Tiers run
                    // top-down, so where ellipses overlap the higher shelf wins.
                    BlockPos col = c.relative(side, u).relative(down, v);
                    // A shelf column of an already-placed (higher) terrace must not be re-touched.
                    if (!claimed.add(BlockPos.asLong(col.getX(), 0, col.getZ()))) continue;

                    // A cell is water only if all four neighbours are inside the ellipse. Edge
                    // cells become stone and hold the pool in.
                    boolean inner = inEllipse(u + 1, v, a, HALF_DEPTH) && inEllipse(u - 1, v, a, HALF_DEPTH)
                            && inEllipse(u, v + 1, a, HALF_DEPTH) && inEllipse(u, v - 1, a, HALF_DEPTH);

                    int g = LocalGroundProbe.findGroundY(level, col.getX(), lvl + 1, col.getZ(), GROUND_SEARCH_RADIUS);
                    int groundTop = g - 1;
                    // The fill runs from just above the ground up to just below the shelf. When
                    // the ground is already above the shelf, the start is lvl and the loop is
                    // empty.
                    for (int y = Math.min(groundTop + 1, lvl); y < lvl; y++) {
                        set(level, col.getX(), y, col.getZ(), stone);
                    }
                    set(level, col.getX(), lvl, col.getZ(), inner ? water : stone);
                    // Clear everything above the shelf up to the old ground top.
                    for (int y = lvl + 1; y <= groundTop; y++) {
                        set(level, col.getX(), y, col.getZ(), Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
        return true;
    }

    private static boolean inEllipse(int u, int v, int a, int b) {
        if (a <= 0 || b <= 0) {
            // An axis of zero admits only the centre cell. A negative axis admits nothing.
            return u == 0 && v == 0 && a >= 0 && b >= 0;
        }
        // The small tolerance keeps cells that lie exactly on the boundary from dropping out
        // through floating-point rounding.
        return (double) (u * u) / (a * a) + (double) (v * v) / (b * b) <= 1.000001;
    }

    /** The horizontal direction with the largest ground drop 12 blocks out, or a random one if none drops. */
    private static Direction downhill(WorldGenLevel level, BlockPos origin, int g0, RandomSource random) {
        // The fallback is drawn before probing, so the random draws do not depend on the terrain.
        // Only a strictly positive drop replaces it, and ties keep the first direction found.
        Direction best = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        int bestDrop = 0;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos p = origin.relative(d, 12);
            int g = LocalGroundProbe.findGroundY(level, p.getX(), g0, p.getZ(), GROUND_SEARCH_RADIUS);
            if (g == Integer.MIN_VALUE) continue;
            int drop = g0 - g;
            if (drop > bestDrop) {
                bestDrop = drop;
                best = d;
            }
        }
        return best;
    }

    /** Sets a block, skipping positions below the build limit. */
    private static void set(WorldGenLevel level, int x, int y, int z, BlockState state) {
        if (y < level.getMinBuildHeight()) return;
        // JanembaShapes.FLAGS is UPDATE_CLIENTS (2) plus the drop-suppressing flag (32).
        level.setBlock(new BlockPos(x, y, z), state, JanembaShapes.FLAGS);
    }
}

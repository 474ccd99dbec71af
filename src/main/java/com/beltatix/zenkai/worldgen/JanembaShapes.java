package com.beltatix.zenkai.worldgen;

import com.beltatix.zenkai.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Drawing helpers shared by the Janemba worldgen features.
 */
public final class JanembaShapes {

    /** UPDATE_CLIENTS | UPDATE_SUPPRESS_DROPS, without neighbour updates. */
    public static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_SUPPRESS_DROPS;

    /** Receives the block writes of the shape helpers. */
    @FunctionalInterface
    public interface Sink {
        void set(int x, int y, int z, BlockState state);
    }

    private JanembaShapes() {}

    /** A sink that drops writes outside the level's build height. */
    public static Sink of(WorldGenLevel level) {
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight() - 1;
        return (x, y, z, state) -> {
            // maxY is inclusive; writes outside the build height are silently ignored.
            if (y < minY || y > maxY) return;
            level.setBlock(new BlockPos(x, y, z), state, FLAGS);
        };
    }

    public static boolean isBiomeGround(BlockState state) {
        return state.is(ModBlocks.HFIL_CORRUPTED_FLESH.get())
                || state.is(ModBlocks.HFIL_VOID_STONE.get());
    }

    /** Snap an origin to the centre of its 16x16 chunk and jitter it slightly. */
    public static BlockPos centered(BlockPos origin, RandomSource random, int jitter) {
        // & ~15 rounds down to the chunk edge, for negative coordinates too; x = -5 gives -16 + 8
        // = -8. jitter must be 0 or more; 3 gives an offset from -3 to 3.
        int x = (origin.getX() & ~15) + 8 + random.nextInt(jitter * 2 + 1) - jitter;
        int z = (origin.getZ() & ~15) + 8 + random.nextInt(jitter * 2 + 1) - jitter;
        return new BlockPos(x, origin.getY(), z);
    }

    /**
     * A spike: a ray of spheres, every half block, whose radius falls from
     * {@code baseRadius} to zero over {@code length}.
     */
    public static void spike(Sink sink, double x, double y, double z,
                             double dx, double dy, double dz, double length,
                             double baseRadius, BlockState state) {
        double norm = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero direction draws nothing.
        if (norm < 1.0E-6) return;
        dx /= norm; dy /= norm; dz /= norm;
        // Tapers linearly to a point at the tip.
        for (double d = 0.0; d <= length; d += 0.5) {
            double radius = baseRadius * (1.0 - (d / length));
            ball(sink, x + dx * d, y + dy * d, z + dz * d, radius, state);
        }
    }

    /**
     * Solid sphere: every block whose centre lies within the radius is written
     * through the sink. Radii below 0.5 write just the block containing the centre.
     */
    public static void ball(Sink sink, double cx, double cy, double cz, double radius, BlockState state) {
        // floor rather than a cast, so negative coordinates fall in the correct block.
        int ibx = (int) Math.floor(cx), iby = (int) Math.floor(cy), ibz = (int) Math.floor(cz);
        if (radius < 0.5) {
            sink.set(ibx, iby, ibz, state);
            return;
        }
        // Bounding cube; the distance test below trims it to the sphere.
        int ir = (int) Math.ceil(radius);
        double r2 = radius * radius;
        for (int ox = -ir; ox <= ir; ox++) {
            for (int oy = -ir; oy <= ir; oy++) {
                for (int oz = -ir; oz <= ir; oz++) {
                    // Distances are measured from block centres, not corners.
                    double ddx = (ibx + ox + 0.5) - cx;
                    double ddy = (iby + oy + 0.5) - cy;
                    double ddz = (ibz + oz + 0.5) - cz;
                    if (ddx * ddx + ddy * ddy + ddz * ddz <= r2) {
                        sink.set(ibx + ox, iby + oy, ibz + oz, state);
                    }
                }
            }
        }
    }

    /**
     * A stable, decorrelated value in [0,1) for one lattice point and one noise seed.
     */
    public static double hash01(long seed, int x, int y, int z) {
        long h = seed;
        h ^= x * 0x9E3779B97F4A7C15L;
        h ^= y * 0xC2B2AE3D27D4EB4FL;
        h ^= z * 0x165667B19E3779B1L;
        h ^= h >>> 31;
        h *= -7723592293110705685L;
        h ^= h >>> 29;
        h *= -4658895280553007687L;
        h ^= h >>> 32;
        // The top 53 bits scaled by 2^-53 give an evenly spaced double in [0,1). The same inputs
        // always give the same value.
        return (h >>> 11) * (1.0 / (1L << 53));
    }
}

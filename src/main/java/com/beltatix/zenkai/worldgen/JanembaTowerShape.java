package com.beltatix.zenkai.worldgen;

import com.beltatix.zenkai.registry.ModBlocks;

import net.minecraft.world.level.block.state.BlockState;

/**
 * The shape of a Janemba tower, shared by the spire feature and the tower structure: a wobbling,
 * slowly leaning column of void stone ringed with bands of blue mass, rooted three blocks into the
 * ground. A plain tower ends in a stone point; a crowned one carries a blue bulb with stone spikes.
 * Everything comes from the seed, so the same seed always draws the same tower.
 */
public final class JanembaTowerShape {
    private static final int ROOT_DEPTH = 3;
    private static final int CROWN_SPIKES = 5;

    /**
     * @param height     body height above the ground
     * @param baseRadius radius at the ground
     * @param tipRadius  radius at the top of the body
     * @param crowned    true for the bulb with spikes, false for a plain point
     */
    public record Params(int height, double baseRadius, double tipRadius, boolean crowned) {}

    private JanembaTowerShape() {}

    /** Highest block the shape writes, relative to the ground y. */
    public static int top(Params p) {
        return p.height() + (p.crowned() ? (int) Math.ceil(bulbRadius(p) * 2 + spikeLength(p)) : (int) Math.ceil(p.tipRadius() * 3));
    }

    /** Farthest the shape reaches sideways from its axis. */
    public static int reach(Params p) {
        double body = p.baseRadius() + 1.5 + lean(p);
        double crown = p.crowned() ? bulbRadius(p) + spikeLength(p) + lean(p) : 0;
        return (int) Math.ceil(Math.max(body, crown));
    }

    /** Draws the tower standing on (x, groundY, z), where groundY is the first air cell above the ground. */
    public static void build(JanembaShapes.Sink sink, long seed, int x, int groundY, int z, Params p) {
        BlockState stone = ModBlocks.HFIL_VOID_STONE.get().defaultBlockState();
        BlockState blue = ModBlocks.HFIL_JANEMBA_BLUE_MASS.get().defaultBlockState();
        double leanAngle = JanembaShapes.hash01(seed, 1, 0, 0) * Math.PI * 2.0;
        double bandPhase = JanembaShapes.hash01(seed, 2, 0, 0) * 4.0;
        double cx = x + 0.5, cz = z + 0.5;
        for (int dy = -ROOT_DEPTH; dy <= p.height(); dy++) {
            double t = Math.max(0, dy) / (double) p.height();
            double wobble = (JanembaShapes.hash01(seed, 0, dy / 3, 1) - 0.5) * 0.8;
            double r = p.baseRadius() + (p.tipRadius() - p.baseRadius()) * t + wobble + (dy < 0 ? 1.0 : 0.0);
            double off = lean(p) * t * t;
            double ax = cx + Math.cos(leanAngle) * off, az = cz + Math.sin(leanAngle) * off;
            // a band of blue mass every few blocks, one or two blocks thick
            boolean band = dy > 1 && ((dy + bandPhase) % 6.0) < 1.5;
            disc(sink, ax, groundY + dy, az, r, band ? blue : stone);
        }
        double off = lean(p);
        double topX = cx + Math.cos(leanAngle) * off, topZ = cz + Math.sin(leanAngle) * off;
        int topY = groundY + p.height();
        if (!p.crowned()) {
            JanembaShapes.spike(sink, topX, topY, topZ, 0, 1, 0, p.tipRadius() * 3, p.tipRadius(), stone);
            return;
        }
        double bulb = bulbRadius(p);
        double by = topY + bulb;
        JanembaShapes.ball(sink, topX, by, topZ, bulb, blue);
        for (int i = 0; i < CROWN_SPIKES; i++) {
            double a = Math.PI * 2.0 * (i + JanembaShapes.hash01(seed, 3, i, 0) * 0.5) / CROWN_SPIKES;
            double rise = 0.4 + JanembaShapes.hash01(seed, 4, i, 0) * 0.8;
            JanembaShapes.spike(sink, topX, by, topZ, Math.cos(a), rise, Math.sin(a), bulb + spikeLength(p) * 0.6, 1.2, stone);
        }
        JanembaShapes.spike(sink, topX, by, topZ, 0, 1, 0, bulb + spikeLength(p), 1.5, stone);
    }

    private static void disc(JanembaShapes.Sink sink, double cx, int y, double cz, double r, BlockState state) {
        int ir = (int) Math.ceil(r);
        for (int ox = -ir; ox <= ir; ox++) {
            for (int oz = -ir; oz <= ir; oz++) {
                int bx = (int) Math.floor(cx) + ox, bz = (int) Math.floor(cz) + oz;
                double ddx = bx + 0.5 - cx, ddz = bz + 0.5 - cz;
                if (ddx * ddx + ddz * ddz <= r * r) sink.set(bx, y, bz, state);
            }
        }
    }

    private static double lean(Params p) {
        return p.height() * 0.08;
    }

    private static double bulbRadius(Params p) {
        return p.tipRadius() + 1.5;
    }

    private static double spikeLength(Params p) {
        return p.tipRadius() * 2;
    }
}

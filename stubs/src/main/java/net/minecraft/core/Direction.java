// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.core;

import java.util.Locale;
import org.jetbrains.annotations.Nullable;

public enum Direction {
    DOWN(1, -1, 0, -1, 0), UP(0, -1, 0, 1, 0), NORTH(3, 2, 0, 0, -1), SOUTH(2, 0, 0, 0, 1), WEST(5, 1, -1, 0, 0), EAST(4, 3, 1, 0, 0);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int opposite, data2d;
    private final Vec3i normal;

    Direction(int opposite, int data2d, int x, int y, int z) { this.opposite = opposite; this.data2d = data2d; this.normal = new Vec3i(x, y, z); }

    public Direction getOpposite() { return values()[opposite]; }
    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public String getName() { return name().toLowerCase(Locale.ROOT); }

    public Axis getAxis() { return normal.getX() != 0 ? Axis.X : normal.getY() != 0 ? Axis.Y : Axis.Z; }

    /** Turns a quarter clockwise around Y, seen from above. */
    public Direction getClockWise() {
        if (data2d < 0) throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        return from2DDataValue(data2d + 1);
    }

    public Direction getCounterClockWise() {
        if (data2d < 0) throw new IllegalStateException("Unable to get CCW facing of " + this);
        return from2DDataValue(data2d + 3);
    }

    /**
     * Negative values wrap with floorMod here, so -1 gives index 3, EAST, unlike Minecraft, which
     * takes the absolute remainder and gives WEST for -1.
     */
    public static Direction from2DDataValue(int v) { return BY_2D[Math.floorMod(v, 4)]; }

    @Nullable public static Direction byName(@Nullable String name) {
        for (Direction d : values()) if (d.getName().equals(name)) return d;
        return null;
    }

    @Override public String toString() { return getName(); }

    /** The horizontal directions, in the order north, east, south, west. */
    public enum Plane implements Iterable<Direction> {
        HORIZONTAL;

        private static final java.util.List<Direction> FACES = java.util.List.of(NORTH, EAST, SOUTH, WEST);

        public Direction getRandomDirection(net.minecraft.util.RandomSource random) { return FACES.get(random.nextInt(FACES.size())); }
        @Override public java.util.Iterator<Direction> iterator() { return FACES.iterator(); }
    }

    public enum Axis implements net.minecraft.util.StringRepresentable {
        X, Y, Z;

        public String getName() { return name().toLowerCase(Locale.ROOT); }
        @Override public String getSerializedName() { return getName(); }
    }
}

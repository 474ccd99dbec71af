// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    private static final int XZ_BITS = 26, Y_BITS = 12, X_OFFSET = Y_BITS + XZ_BITS, Z_OFFSET = Y_BITS;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1, Y_MASK = (1L << Y_BITS) - 1;

    public BlockPos(int x, int y, int z) { super(x, y, z); }
    public BlockPos(Vec3i v) { this(v.getX(), v.getY(), v.getZ()); }

    public static long asLong(int x, int y, int z) { return (x & XZ_MASK) << X_OFFSET | (y & Y_MASK) | (z & XZ_MASK) << Z_OFFSET; }
    public static int getX(long packed) { return (int) (packed >> X_OFFSET); }
    public static int getY(long packed) { return (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS)); }
    public static int getZ(long packed) { return (int) (packed << (64 - Z_OFFSET - XZ_BITS) >> (64 - XZ_BITS)); }
    public static BlockPos of(long packed) { return new BlockPos(getX(packed), getY(packed), getZ(packed)); }
    public static BlockPos containing(double x, double y, double z) { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public static BlockPos containing(Vec3 v) { return containing(v.x, v.y, v.z); }

    public long asLong() { return asLong(getX(), getY(), getZ()); }
    public String toShortString() { return getX() + ", " + getY() + ", " + getZ(); }
    public BlockPos immutable() { return this; }
    public MutableBlockPos mutable() { return new MutableBlockPos(getX(), getY(), getZ()); }
    public Vec3 getCenter() { return Vec3.atCenterOf(this); }

    public BlockPos offset(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }
    public BlockPos offset(Vec3i v) { return offset(v.getX(), v.getY(), v.getZ()); }
    public BlockPos relative(Direction d) { return relative(d, 1); }
    public BlockPos relative(Direction d, int n) { return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n); }
    public BlockPos above() { return above(1); }
    public BlockPos above(int n) { return relative(Direction.UP, n); }
    public BlockPos below() { return below(1); }
    public BlockPos below(int n) { return relative(Direction.DOWN, n); }
    public BlockPos north() { return north(1); }
    public BlockPos north(int n) { return relative(Direction.NORTH, n); }
    public BlockPos south() { return south(1); }
    public BlockPos south(int n) { return relative(Direction.SOUTH, n); }
    public BlockPos west() { return west(1); }
    public BlockPos west(int n) { return relative(Direction.WEST, n); }
    public BlockPos east() { return east(1); }
    public BlockPos east(int n) { return relative(Direction.EAST, n); }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { this(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        public MutableBlockPos set(int x, int y, int z) { setX(x); setY(y); setZ(z); return this; }
        public MutableBlockPos set(Vec3i v) { return set(v.getX(), v.getY(), v.getZ()); }
        public MutableBlockPos move(Direction d) { return move(d, 1); }
        public MutableBlockPos move(Direction d, int n) { return move(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n); }
        public MutableBlockPos move(int dx, int dy, int dz) { return set(getX() + dx, getY() + dy, getZ() + dz); }
        @Override public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }
        @Override public BlockPos immutable() { return new BlockPos(this); }
    }
}

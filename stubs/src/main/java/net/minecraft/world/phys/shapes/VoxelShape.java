// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.phys.shapes;

/** A block's shape; the stand-in knows two: nothing and the full cube. */
public final class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) { this.empty = empty; }

    public boolean isEmpty() { return empty; }

    /** The shape's top along an axis, in block units; 0 for an empty shape. */
    public double max(net.minecraft.core.Direction.Axis axis) { return empty ? 0.0 : 1.0; }
}

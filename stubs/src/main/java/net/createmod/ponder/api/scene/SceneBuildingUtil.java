// Stand-in of Ponder (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Helpers to name positions, selections and points of a scene. */
public class SceneBuildingUtil {
    public PositionUtil grid() { return new PositionUtil(); }
    public SelectionUtil select() { return new SelectionUtil(); }
    public VectorUtil vector() { return new VectorUtil(); }

    public static class PositionUtil {
        public BlockPos at(int x, int y, int z) { return new BlockPos(x, y, z); }
    }

    public static class SelectionUtil {
        public Selection position(BlockPos pos) { return Selection.of(pos); }
    }

    public static class VectorUtil {
        public Vec3 topOf(BlockPos pos) { return new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5); }

        public Vec3 blockSurface(BlockPos pos, Direction face) {
            return new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5, pos.getY() + 0.5 + face.getStepY() * 0.5,
                    pos.getZ() + 0.5 + face.getStepZ() * 0.5);
        }
    }
}

// Stand-in of Ponder (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package net.createmod.ponder.api.scene;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

/** A set of block positions of a scene. */
public class Selection {
    private final Set<BlockPos> positions = new LinkedHashSet<>();

    public static Selection of(BlockPos pos) {
        Selection s = new Selection();
        s.positions.add(pos);
        return s;
    }

    public Selection add(Selection other) {
        Selection s = new Selection();
        s.positions.addAll(positions);
        s.positions.addAll(other.positions);
        return s;
    }

    public Set<BlockPos> positions() { return positions; }
}

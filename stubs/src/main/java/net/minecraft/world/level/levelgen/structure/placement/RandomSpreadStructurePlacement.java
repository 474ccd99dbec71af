// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;

import net.minecraft.world.level.ChunkPos;

/** One structure a grid cell of {@code spacing} chunks, at a seeded spot that keeps {@code separation} from the cell's far edge. */
public class RandomSpreadStructurePlacement {
    private final int spacing;
    private final int separation;
    private final RandomSpreadType spreadType;
    private final int salt;

    public RandomSpreadStructurePlacement(int spacing, int separation, RandomSpreadType spreadType, int salt) {
        this.spacing = spacing;
        this.separation = separation;
        this.spreadType = spreadType;
        this.salt = salt;
    }

    public int spacing() { return spacing; }
    public int separation() { return separation; }

    /** The chunk where the structure of the cell holding chunk (x, z) may start. */
    public ChunkPos getPotentialStructureChunk(long seed, int x, int z) {
        int cellX = Math.floorDiv(x, spacing);
        int cellZ = Math.floorDiv(z, spacing);
        Random random = new Random(cellX * 341873128712L + cellZ * 132897987541L + seed + salt);
        int limit = spacing - separation;
        int dx = spreadType.evaluate(random, limit);
        int dz = spreadType.evaluate(random, limit);
        return new ChunkPos(cellX * spacing + dx, cellZ * spacing + dz);
    }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** One part of a structure: its box, and how it writes its blocks into a chunk's box. */
public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected int genDepth;
    protected BoundingBox boundingBox;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getInt("GD"), box(tag.getIntArray("BB")));
    }

    /**
     * Reads six ints straight from the array, so a shorter array throws
     * ArrayIndexOutOfBoundsException; Minecraft decodes "BB" with BoundingBox's codec instead.
     */
    private static BoundingBox box(int[] b) { return new BoundingBox(b[0], b[1], b[2], b[3], b[4], b[5]); }

    public BoundingBox getBoundingBox() { return boundingBox; }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                     RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot);
}

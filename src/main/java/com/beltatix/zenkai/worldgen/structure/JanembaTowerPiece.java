/*
 * Places one tower as a structure piece. The public constructor derives the proportions from the
 * seed and sizes the bounding box from the origin and those proportions. Only the origin and seed
 * are saved, and the loading constructor rebuilds the proportions from the seed. postProcess runs
 * once per chunk the box touches: it finds ground near the origin and streams the tower's blocks,
 * keeping only those inside that chunk's box.
 */
package com.beltatix.zenkai.worldgen.structure;

import com.beltatix.zenkai.registry.ModStructures;
import com.beltatix.zenkai.worldgen.JanembaShapes;
import com.beltatix.zenkai.worldgen.JanembaTowerShape;
import com.beltatix.zenkai.worldgen.LocalGroundProbe;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * One Janemba tower. The shape is regenerated from the saved seed and origin,
 * so only those are written to the piece data.
 */
public class JanembaTowerPiece extends StructurePiece {
    private static final int GROUND_SEARCH_RADIUS = 4;

    private final BlockPos origin;
    private final long seed;
    private final JanembaTowerShape.Params params;

    public JanembaTowerPiece(BlockPos origin, long seed) {
        // Chaining through the private constructor computes the parameters once, so the bounding
        // box and the stored field use the same values.
        this(origin, seed, paramsFor(seed));
    }

    private JanembaTowerPiece(BlockPos origin, long seed, JanembaTowerShape.Params params) {
        super(ModStructures.JANEMBA_TOWER_PIECE.get(), 0, box(origin, params));
        this.origin = origin;
        this.seed = seed;
        this.params = params;
    }

    public JanembaTowerPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModStructures.JANEMBA_TOWER_PIECE.get(), tag);
        this.origin = new BlockPos(tag.getInt("OX"), tag.getInt("OY"), tag.getInt("OZ"));
        this.seed = tag.getLong("Seed");
        // The bounding box is read back from the tag by super, so paramsFor must give the same
        // result for a given seed, or the rebuilt shape may not match the saved box.
        this.params = paramsFor(this.seed);
    }

    // per-instance proportions, derived only from the seed
    private static JanembaTowerShape.Params paramsFor(long seed) {
        // Different index arguments give two separate rolls from one seed; for example, rolls of
        // 0.5 give 32 + 7 = 39 and 5.0.
        double hRoll = JanembaShapes.hash01(seed, 0, 1, 0);
        double gRoll = JanembaShapes.hash01(seed, 0, 2, 0);
        return new JanembaTowerShape.Params(
                32 + (int) (hRoll * 15),   // 32..46
                4.5 + gRoll,               // 4.5..5.5
                3.0,
                true);
    }

    private static BoundingBox box(BlockPos o, JanembaTowerShape.Params p) {
        int reach = JanembaTowerShape.reach(p);
        // The box reaches 3 below the origin plus a margin of 4, and 4 above the shape's top.
        return new BoundingBox(o.getX() - reach, o.getY() - 3 - 4, o.getZ() - reach,
                o.getX() + reach, o.getY() + JanembaTowerShape.top(p) + 4, o.getZ() + reach);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.putInt("OX", this.origin.getX());
        tag.putInt("OY", this.origin.getY());
        tag.putInt("OZ", this.origin.getZ());
        tag.putLong("Seed", this.seed);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator generator, RandomSource random, BoundingBox chunkBox,
                            ChunkPos chunkPos, BlockPos pivot) {
        // Stand the tower on the ground found around the origin; fall back to
        // the origin height when no ground is found.
        int g0 = LocalGroundProbe.findGroundY(level, this.origin.getX(), this.origin.getY(),
                this.origin.getZ(), GROUND_SEARCH_RADIUS);
        // Integer.MIN_VALUE is the probe's no-ground result.
        if (g0 == Integer.MIN_VALUE) {
            g0 = this.origin.getY();
        }
        int minY = level.getMinBuildHeight();
        JanembaTowerShape.build((x, y, z, state) -> {
            BlockPos p = new BlockPos(x, y, z);
            // Each chunk's call writes only its own slice of the tower, and nothing is written
            // below the world floor.
            if (!chunkBox.isInside(p) || y < minY) return;
            level.setBlock(p, state, JanembaShapes.FLAGS);
        }, this.seed, this.origin.getX(), g0, this.origin.getZ(), this.params);
    }
}

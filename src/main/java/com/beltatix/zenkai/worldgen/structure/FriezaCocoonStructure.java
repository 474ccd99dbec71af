package com.beltatix.zenkai.worldgen.structure;

import com.beltatix.zenkai.registry.ModStructures;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The Frieza cocoon: finds a place flat enough for the meadow, tree and
 * cocoon footprint. A {@value #FOOTPRINT_RADIUS}-block probe grid around the
 * chunk center keeps the structure off slopes. Terrain stays natural; the
 * piece only places its own blocks.
 */
public class FriezaCocoonStructure extends Structure {

    public static final MapCodec<FriezaCocoonStructure> CODEC = RecordCodecBuilder
            .mapCodec(inst -> inst.group(settingsCodec(inst)).apply(inst, FriezaCocoonStructure::new));

    // Probe grid spacing around the chunk center, and the largest height
    // difference allowed between a probe and the center.
    private static final int FOOTPRINT_RADIUS = 8;
    private static final int MAX_SLOPE = 1;
    // Allowed altitude band for the base.
    private static final int MIN_BASE_Y = 45;
    private static final int MAX_BASE_Y = 110;

    public FriezaCocoonStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext ctx) {
        ChunkPos chunk = ctx.chunkPos();
        // Piece origin = chunk center, on the base column's surface.
        int bx = chunk.getMinBlockX() + 8, bz = chunk.getMinBlockZ() + 8;
        int center = floorY(ctx, bx, bz);
        // Rejects bases outside y 45..110 before probing the footprint.
        if (center == Integer.MIN_VALUE || center < MIN_BASE_Y || center > MAX_BASE_Y) return Optional.empty();
        // Steps of FOOTPRINT_RADIUS give offsets -8, 0 and 8: nine probes including the center,
        // each required within one block of it.
        for (int dx = -FOOTPRINT_RADIUS; dx <= FOOTPRINT_RADIUS; dx += FOOTPRINT_RADIUS) {
            for (int dz = -FOOTPRINT_RADIUS; dz <= FOOTPRINT_RADIUS; dz += FOOTPRINT_RADIUS) {
                int h = floorY(ctx, bx + dx, bz + dz);
                if (h == Integer.MIN_VALUE || Math.abs(h - center) > MAX_SLOPE) return Optional.empty();
            }
        }
        BlockPos anchor = new BlockPos(bx, center, bz);
        // The piece saves this choice, so a reloaded structure keeps its orientation.
        boolean alongX = ctx.random().nextBoolean();
        return Optional.of(new Structure.GenerationStub(anchor, b -> b.addPiece(new FriezaCocoonPiece(anchor, alongX))));
    }

    // One above the highest non-air block of the generator's base column,
    // scanning down from y 123 at most; MIN_VALUE if the column is all air.
    private static int floorY(Structure.GenerationContext ctx, int x, int z) {
        LevelHeightAccessor h = ctx.heightAccessor();
        NoiseColumn column = ctx.chunkGenerator().getBaseColumn(x, z, h, ctx.randomState());
        // Columns are never read above y 123, so terrain higher than that is not seen.
        int top = Math.min(123, h.getMaxBuildHeight() - 1);
        for (int y = top; y >= h.getMinBuildHeight(); y--) {
            // Returning y + 1 makes the anchor the first block above the surface, where the tree
            // base stands.
            if (!column.getBlock(y).isAir()) return y + 1;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.FRIEZA_COCOON.get();
    }
}

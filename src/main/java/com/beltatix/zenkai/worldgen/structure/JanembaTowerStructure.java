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

public class JanembaTowerStructure extends Structure {
    public static final MapCodec<JanembaTowerStructure> CODEC = RecordCodecBuilder.mapCodec(
            inst -> inst.group(settingsCodec(inst)).apply(inst, JanembaTowerStructure::new));

    private static final int FOOTPRINT_RADIUS = 7; // 15x15 footprint checks
    /** Maximum height difference between the centre and any footprint probe. */
    private static final int MAX_SLOPE = 3;
    /** Lowest accepted base height. */
    private static final int MIN_BASE_Y = 45;
    /** Highest accepted base height. */
    private static final int MAX_BASE_Y = 110;

    public JanembaTowerStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        ChunkPos cp = ctx.chunkPos();
        // The tower is centred in the chunk.
        int ox = cp.getMinBlockX() + 8;
        int oz = cp.getMinBlockZ() + 8;
        int oy = floorY(ctx, ox, oz);
        // Also rejects columns that are empty or whose surface lies outside the accepted base
        // range.
        if (oy == Integer.MIN_VALUE || oy < MIN_BASE_Y || oy > MAX_BASE_Y) return Optional.empty();

        // Cheap footprint check on a 3x3 grid of probes (corners, edge
        // midpoints and centre).
        for (int dx = -FOOTPRINT_RADIUS; dx <= FOOTPRINT_RADIUS; dx += FOOTPRINT_RADIUS) {
            for (int dz = -FOOTPRINT_RADIUS; dz <= FOOTPRINT_RADIUS; dz += FOOTPRINT_RADIUS) {
                int y = floorY(ctx, ox + dx, oz + dz);
                if (y == Integer.MIN_VALUE || Math.abs(y - oy) > MAX_SLOPE) return Optional.empty();
            }
        }

        BlockPos pos = new BlockPos(ox, oy, oz);
        // The seed is stored in the piece, so the shape can be rebuilt after reload.
        long seed = ctx.random().nextLong();
        return Optional.of(new GenerationStub(pos, builder -> builder.addPiece(new JanembaTowerPiece(pos, seed))));
    }

    /**
     * Returns the Y just above the highest non-air block at or below Y 123,
     * or Integer.MIN_VALUE if the column holds no such block.
     */
    private static int floorY(GenerationContext ctx, int x, int z) {
        LevelHeightAccessor level = ctx.heightAccessor();
        NoiseColumn col = ctx.chunkGenerator().getBaseColumn(x, z, level, ctx.randomState());
        // Scanning starts at Y 123 at most, so solid blocks above it are ignored. A column solid
        // at 123 returns 124 and fails MAX_BASE_Y.
        for (int y = Math.min(123, level.getMaxBuildHeight() - 1); y >= level.getMinBuildHeight(); y--) {
            if (!col.getBlock(y).isAir()) {
                return y + 1;
            }
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.JANEMBA_TOWER.get();
    }
}

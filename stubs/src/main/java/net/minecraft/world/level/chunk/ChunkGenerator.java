// Stand-in of Minecraft 1.21.1: a flat generator (layers from the bottom of the level) with a checkerboard of biomes.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * Builds a level's chunks: the layers (bottom up from the level's min y), each biome's own top block when it names
 * one, then the structure starts of the structure sets, then each biome's placed features, step by step.
 */
public class ChunkGenerator {
    public static final ChunkGenerator EMPTY = new ChunkGenerator(List.of(), List.of(), 0, Map.of());

    private final List<BlockState> layers;
    private final List<ResourceLocation> biomes;
    private final int scale;
    private final Map<ResourceLocation, BlockState> surface;

    public ChunkGenerator(List<BlockState> layers, List<ResourceLocation> biomes, int scale, Map<ResourceLocation, BlockState> surface) {
        this.layers = layers;
        this.biomes = biomes;
        this.scale = scale;
        this.surface = surface;
    }

    /** Checkerboard of the biomes, squares of 2^scale chunks. */
    public ResourceLocation biomeAt(int x, int z) {
        if (biomes.isEmpty()) return null;
        return biomes.get(Math.floorMod((x >> (scale + 4)) + (z >> (scale + 4)), biomes.size()));
    }

    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState) {
        BlockState[] column = layers.toArray(new BlockState[0]);
        BlockState top = surface.get(biomeAt(x, z));
        if (top != null && column.length > 0) column[column.length - 1] = top;
        return new NoiseColumn(height.getMinBuildHeight(), column);
    }

    /** Step 1 of a chunk: its terrain. */
    public void fillTerrain(ServerLevel level, ChunkPos chunk, RandomState randomState) {
        for (int x = chunk.getMinBlockX(); x < chunk.getMinBlockX() + 16; x++) {
            for (int z = chunk.getMinBlockZ(); z < chunk.getMinBlockZ() + 16; z++) {
                NoiseColumn column = getBaseColumn(x, z, level, randomState);
                for (int i = 0; i < layers.size(); i++) {
                    int y = level.getMinBuildHeight() + i;
                    // Writes each block through level.setBlock with flag 2, whereas Minecraft's
                    // generators fill the chunk's sections directly.
                    level.setBlock(new BlockPos(x, y, z), column.getBlock(y), 2);
                }
            }
        }
    }

    /** Step 2: the structures that start in this chunk, each placed whole. */
    public void createStructures(ServerLevel level, ChunkPos chunk, RandomState randomState) {
        for (StructureSet set : level.registryAccess().<StructureSet>registryOrThrow(Registries.STRUCTURE_SET)) {
            ChunkPos start = set.placement().getPotentialStructureChunk(randomState.seed(), chunk.x, chunk.z);
            if (!start.equals(chunk)) continue;
            for (Holder<Structure> holder : set.structures()) {
                Structure structure = holder.value();
                if (!structure.settings().biomes().contains(biomeAt(chunk.getBlockX(8), chunk.getBlockZ(8)))) continue;
                RandomSource random = RandomSource.create(randomState.seed() ^ (chunk.x * 341873128712L + chunk.z * 132897987541L));
                var pieces = structure.generate(new Structure.GenerationContext(this, randomState, chunk, level, random));
                if (pieces.isEmpty()) continue;
                for (StructurePiece piece : pieces.get()) {
                    // The piece's own box is passed as the chunk box, so the whole piece is
                    // written at its start chunk; Minecraft places pieces during biome decoration,
                    // clipped to each chunk's writable box.
                    piece.postProcess(level, level.structureManager(), this, random, piece.getBoundingBox(), chunk,
                            new BlockPos(chunk.getBlockX(8), 0, chunk.getBlockZ(8)));
                }
                break;
            }
        }
    }

    /** Step 3: the features of the chunk's biome, from the chunk's corner. */
    public void applyBiomeDecoration(ServerLevel level, ChunkPos chunk, RandomState randomState) {
        ResourceLocation id = biomeAt(chunk.getBlockX(8), chunk.getBlockZ(8));
        Biome biome = id == null ? null : level.registryAccess().<Biome>registryOrThrow(Registries.BIOME).get(id);
        if (biome == null) return;
        List<List<Holder<PlacedFeature>>> steps = biome.getGenerationSettings().features();
        for (int step = 0; step < steps.size(); step++) {
            for (int i = 0; i < steps.get(step).size(); i++) {
                long seed = randomState.seed() + chunk.x * 341873128712L + chunk.z * 132897987541L + step * 10000L + i;
                steps.get(step).get(i).value().place(level, this, RandomSource.create(seed),
                        new BlockPos(chunk.getMinBlockX(), level.getMinBuildHeight(), chunk.getMinBlockZ()));
            }
        }
    }
}

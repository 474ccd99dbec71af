// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonElement;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/** A structure: where in a chunk it may start, and the pieces it is made of. */
public abstract class Structure {
    /** The biomes (ids) the structure may start in, from the data file's {@code biomes}. */
    public record StructureSettings(List<ResourceLocation> biomes) {}

    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, ChunkPos chunkPos,
                                    LevelHeightAccessor heightAccessor, RandomSource random) {}

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {}

    private final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    public StructureSettings settings() { return settings; }

    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        return RecordCodecBuilder.of(json -> {
            List<ResourceLocation> biomes = new ArrayList<>();
            JsonElement b = json.get("biomes");
            if (b != null && b.isJsonArray()) b.getAsJsonArray().forEach(e -> biomes.add(ResourceLocation.parse(e.getAsString())));
            else if (b != null) biomes.add(ResourceLocation.parse(b.getAsString()));
            return new StructureSettings(biomes);
        });
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /** The pieces of a start in the context's chunk, or empty when the structure doesn't fit there. */
    public Optional<List<StructurePiece>> generate(GenerationContext context) {
        return findGenerationPoint(context).map(stub -> {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            stub.generator().accept(builder);
            return builder.pieces();
        });
    }
}

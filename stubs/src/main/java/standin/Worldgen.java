// Stand-in of the host's data-pack loading: loads the worldgen data files into the server's registries and creates the data packs' dimensions.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;

/** The data-driven registries (configured/placed features, biomes, structures, structure sets) and the dimensions. */
final class Worldgen {
    /** Chunks generated around a dimension's spawn (0, 0): a square of (2r+1)^2. */
    private static final int SPAWN_CHUNK_RADIUS = 4;
    /** Chunks generated around each structure set's start nearest the spawn, and how far (in cells) it is looked for. */
    private static final int STRUCTURE_CHUNK_RADIUS = 3;
    private static final int LOCATE_CELL_RADIUS = 8;
    private static final long SEED = 0x5EEDL;

    private Worldgen() {}

    static void load(MinecraftServer server, ResourceManager data) {
        RegistryAccess access = server.registryAccess();
        MappedRegistry<ConfiguredFeature<?, ?>> configured = read(data, access, Registries.CONFIGURED_FEATURE, json -> configured(json.getAsJsonObject()));
        MappedRegistry<PlacedFeature> placed = read(data, access, Registries.PLACED_FEATURE, json -> {
            JsonObject o = json.getAsJsonObject();
            List<PlacementModifier> modifiers = new ArrayList<>();
            if (o.has("placement")) o.getAsJsonArray("placement").forEach(m -> modifiers.add(modifier(m.getAsJsonObject())));
            return new PlacedFeature(ref(configured, o.get("feature")), modifiers);
        });
        // Only the features lists of a biome file are read here; Minecraft's biome files also give
        // climate, visual effects, mob spawns and carvers, all of which this stub ignores.
        read(data, access, Registries.BIOME, json -> {
            List<List<Holder<PlacedFeature>>> steps = new ArrayList<>();
            JsonObject o = json.getAsJsonObject();
            if (o.has("features")) o.getAsJsonArray("features").forEach(step -> {
                List<Holder<PlacedFeature>> list = new ArrayList<>();
                step.getAsJsonArray().forEach(f -> list.add(ref(placed, f)));
                steps.add(list);
            });
            return new Biome(new BiomeGenerationSettings(steps));
        });
        MappedRegistry<Structure> structures = read(data, access, Registries.STRUCTURE, json -> {
            ResourceLocation type = ResourceLocation.parse(json.getAsJsonObject().get("type").getAsString());
            StructureType<?> st = BuiltInRegistries.STRUCTURE_TYPE.get(type);
            if (st == null) throw new IllegalStateException("Unknown structure type " + type);
            return st.codec().decode(json.getAsJsonObject());
        });
        read(data, access, Registries.STRUCTURE_SET, json -> {
            JsonObject o = json.getAsJsonObject();
            List<Holder<Structure>> list = new ArrayList<>();
            o.getAsJsonArray("structures").forEach(s -> list.add(ref(structures, s.getAsJsonObject().get("structure"))));
            JsonObject p = o.getAsJsonObject("placement");
            // Of Minecraft's random_spread placement fields, only spacing, separation, spread_type
            // and salt are read; frequency, its reduction method, exclusion_zone and locate_offset
            // are ignored, and every set is treated as random_spread, never concentric_rings.
            RandomSpreadType spread = p.has("spread_type") ? RandomSpreadType.valueOf(p.get("spread_type").getAsString().toUpperCase()) : RandomSpreadType.LINEAR;
            return new StructureSet(list, new RandomSpreadStructurePlacement(p.get("spacing").getAsInt(), p.get("separation").getAsInt(), spread, p.get("salt").getAsInt()));
        });
        for (var e : files(data, "dimension").entrySet()) createDimension(server, data, e.getKey(), parse(e.getValue()).getAsJsonObject());
    }

    /** Creates one dimension's level with its type's build height and generator, and generates the chunks around its spawn. */
    private static void createDimension(MinecraftServer server, ResourceManager data, ResourceLocation id, JsonObject json) {
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        if (server.getLevel(key) != null) return;
        ServerLevel level = server.createLevel(key);
        ResourceLocation typeId = ResourceLocation.parse(json.get("type").getAsString());
        data.getResource(ResourceLocation.fromNamespaceAndPath(typeId.getNamespace(), "dimension_type/" + typeId.getPath() + ".json")).ifPresent(r -> {
            JsonObject type = parse(r).getAsJsonObject();
            level.setBuildHeight(type.get("min_y").getAsInt(), type.get("height").getAsInt());
        });
        JsonObject gen = json.getAsJsonObject("generator");
        JsonObject settings = gen.getAsJsonObject("settings");
        List<BlockState> layers = new ArrayList<>();
        settings.getAsJsonArray("layers").forEach(l -> {
            BlockState state = FeatureConfiguration.block(l.getAsJsonObject().get("block").getAsString()).defaultBlockState();
            for (int i = 0; i < l.getAsJsonObject().get("height").getAsInt(); i++) layers.add(state);
        });
        Map<ResourceLocation, BlockState> surface = new LinkedHashMap<>();
        if (settings.has("biome_surface")) settings.getAsJsonObject("biome_surface").entrySet().forEach(s ->
                surface.put(ResourceLocation.parse(s.getKey()), FeatureConfiguration.block(s.getValue().getAsString()).defaultBlockState()));
        JsonObject source = gen.getAsJsonObject("biome_source");
        List<ResourceLocation> biomes = new ArrayList<>();
        source.getAsJsonArray("biomes").forEach(b -> biomes.add(ResourceLocation.parse(b.getAsString())));
        ChunkGenerator generator = new ChunkGenerator(layers, biomes, source.has("scale") ? source.get("scale").getAsInt() : 2, surface);
        level.getChunkSource().setGenerator(generator);

        // The noise seed is fixed here, where Minecraft takes it from the world's settings.
        RandomState randomState = new RandomState(SEED);
        Set<ChunkPos> chunks = new LinkedHashSet<>();
        addSquare(chunks, new ChunkPos(0, 0), SPAWN_CHUNK_RADIUS);
        for (StructureSet set : server.registryAccess().<StructureSet>registryOrThrow(Registries.STRUCTURE_SET)) {
            ChunkPos start = nearestStart(level, generator, randomState, set);
            if (start != null) addSquare(chunks, start, STRUCTURE_CHUNK_RADIUS);
        }
        // Unlike Minecraft, which generates chunks as they are loaded, only these squares are
        // generated, all at once at load, with each stage run over every chunk before the next
        // stage begins.
        chunks.forEach(c -> generator.fillTerrain(level, c, randomState));
        chunks.forEach(c -> generator.createStructures(level, c, randomState));
        chunks.forEach(c -> generator.applyBiomeDecoration(level, c, randomState));
    }

    private static void addSquare(Set<ChunkPos> chunks, ChunkPos center, int radius) {
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++) chunks.add(new ChunkPos(center.x + x, center.z + z));
    }

    /** The start chunk of the set nearest the spawn (by placement cell) where one of its structures fits, as /locate finds it. */
    private static ChunkPos nearestStart(ServerLevel level, ChunkGenerator generator, RandomState randomState, StructureSet set) {
        int spacing = set.placement().spacing();
        for (int r = 0; r <= LOCATE_CELL_RADIUS; r++) {
            for (int i = -r; i <= r; i++) {
                for (int j = -r; j <= r; j++) {
                    if (Math.max(Math.abs(i), Math.abs(j)) != r) continue;
                    ChunkPos c = set.placement().getPotentialStructureChunk(randomState.seed(), i * spacing, j * spacing);
                    for (Holder<Structure> s : set.structures()) {
                        if (!s.value().settings().biomes().contains(generator.biomeAt(c.getBlockX(8), c.getBlockZ(8)))) continue;
                        var ctx = new Structure.GenerationContext(generator, randomState, c, level, RandomSource.create(randomState.seed()));
                        if (s.value().generate(ctx).isPresent()) return c;
                    }
                }
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ConfiguredFeature<?, ?> configured(JsonObject json) {
        ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
        Feature feature = BuiltInRegistries.FEATURE.get(type);
        if (feature == null) throw new IllegalStateException("Unknown feature type " + type);
        return new ConfiguredFeature(feature, (FeatureConfiguration) feature.configCodec().parse(json.has("config") ? json.get("config") : new JsonObject()));
    }

    /** count, rarity_filter, in_square, random_offset (constant spreads) and heightmap (to the first air above the column's top block). */
    private static PlacementModifier modifier(JsonObject json) {
        String type = json.get("type").getAsString().replace("minecraft:", "");
        return switch (type) {
            // The count must be a plain integer here; Minecraft also accepts an int provider
            // object such as a uniform range.
            case "count" -> (level, random, pos) -> IntStream.range(0, json.get("count").getAsInt()).mapToObj(i -> pos);
            case "rarity_filter" -> (level, random, pos) -> random.nextFloat() < 1.0F / json.get("chance").getAsInt() ? Stream.of(pos) : Stream.empty();
            case "in_square" -> (level, random, pos) -> Stream.of(pos.offset(random.nextInt(16), 0, random.nextInt(16)));
            // Both spreads must be plain integers and are added unchanged, the same xz value to x
            // and z; Minecraft samples each as an int provider, drawing x and z separately.
            case "random_offset" -> (level, random, pos) -> Stream.of(pos.offset(json.get("xz_spread").getAsInt(), json.get("y_spread").getAsInt(), json.get("xz_spread").getAsInt()));
            // The modifier's heightmap type is ignored, unlike in Minecraft, which places on the
            // one named, such as OCEAN_FLOOR; a column of only air gives the minimum build height.
            case "heightmap" -> (level, random, pos) -> Stream.of(new BlockPos(pos.getX(), surface(level, pos.getX(), pos.getZ()), pos.getZ()));
            default -> throw new IllegalStateException("Unknown placement modifier " + type);
        };
    }

    private static int surface(WorldGenLevel level, int x, int z) {
        for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); y--) {
            if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) return y + 1;
        }
        return level.getMinBuildHeight();
    }

    private static <T> Holder<T> ref(Registry<T> registry, JsonElement id) {
        T value = registry.get(ResourceLocation.parse(id.getAsString()));
        if (value == null) throw new IllegalStateException("Unknown " + registry.key().location() + " entry " + id);
        return Holder.direct(value);
    }

    private static <T> MappedRegistry<T> read(ResourceManager data, RegistryAccess access, ResourceKey<Registry<T>> key, Function<JsonElement, T> reader) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        files(data, key.location().getPath()).forEach((id, r) -> registry.register(id, reader.apply(parse(r))));
        access.add(registry);
        return registry;
    }

    /** The JSON files of a folder, by id (namespace:name, without the folder and .json). */
    private static Map<ResourceLocation, Resource> files(ResourceManager data, String folder) {
        Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
        data.listResources(folder, id -> id.getPath().endsWith(".json")).forEach((id, r) -> out.put(
                ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath().substring(folder.length() + 1, id.getPath().length() - 5)), r));
        return out;
    }

    private static JsonElement parse(Resource r) {
        try (Reader reader = r.openAsReader()) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

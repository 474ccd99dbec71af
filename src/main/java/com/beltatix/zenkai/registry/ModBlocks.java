/*
 * Declares the mod's blocks as deferred entries on one BLOCKS register. These are Hfil stones and
 * soils, custom-class blocks for geysers, boiling water and machines, fourteen dragon balls made
 * by dragonBall(), and an ore grid built by hfilOres(). Static fields initialise top to bottom, so
 * BLOCKS must stay above every field that registers through it. Suppliers run only when the block
 * registry fires, so until then the fields hold holders, not blocks.
 */
package com.beltatix.zenkai.registry;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.content.block.EnergyGeneratorBlock;
import com.beltatix.zenkai.content.block.HfilBoilingWaterBlock;
import com.beltatix.zenkai.content.block.HfilGeyserBlock;
import com.beltatix.zenkai.content.block.JanembaBubbleBlock;
import com.beltatix.zenkai.content.block.OtherworldCloudBlock;
import com.beltatix.zenkai.content.block.PieceConnectorBlock;
import com.beltatix.zenkai.content.block.ScouterBenchBlock;
import com.beltatix.zenkai.content.blockentity.AllDragonBalls;
import com.beltatix.zenkai.content.blockentity.DragonBalls;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Bloques del mod. Los que no tienen clase propia son {@link Block} simples. */
public final class ModBlocks {
    /**
     * Names registered here must be unique; a second register call with the same name fails.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(Zenkai.MODID);

    // --- Otherworld / Hfil: piedras y suelos ---
    public static final DeferredBlock<Block> HFIL_SCORCHED_STONE = stone("hfil_scorched_stone", MapColor.NETHER, 1.5f);
    public static final DeferredBlock<Block> HFIL_PALE_STONE = stone("hfil_pale_stone", MapColor.SNOW, 1.5f);
    /**
     * Harder than the other Hfil stones (2.0 against 1.5 and 0.8); stone() fixes blast resistance
     * at 6.0 for all of them.
     */
    public static final DeferredBlock<Block> HFIL_VOID_STONE = stone("hfil_void_stone", MapColor.COLOR_BLACK, 2.0f);
    public static final DeferredBlock<Block> HFIL_CINDER_SANDSTONE = stone("hfil_cinder_sandstone", MapColor.COLOR_BROWN, 0.8f);
    /**
     * Unlike the stone() blocks, the sand and crust need no correct tool to drop, and one-argument
     * strength sets blast resistance equal to hardness, 0.5 and 0.6.
     */
    public static final DeferredBlock<Block> HFIL_CINDER_SAND = BLOCKS.registerSimpleBlock("hfil_cinder_sand",
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(0.5f));
    public static final DeferredBlock<Block> HFIL_SULFUR_CRUST = BLOCKS.registerSimpleBlock("hfil_sulfur_crust",
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(0.6f));
    /**
     * Friction 0.98 matches vanilla ice, so entities slide on it; noOcclusion keeps faces next to
     * it from being culled.
     */
    public static final DeferredBlock<Block> HFIL_BLOOD_ICE = BLOCKS.registerSimpleBlock("hfil_blood_ice",
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(0.5f).friction(0.98f).noOcclusion());
    /**
     * Emits light level 3 in every state, since the lambda ignores the state it receives.
     */
    public static final DeferredBlock<Block> HFIL_BOILING_MUD = BLOCKS.registerSimpleBlock("hfil_boiling_mud",
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(0.5f).lightLevel(s -> 3));
    /**
     * Two-argument strength sets hardness 1.5 and blast resistance 6.0 separately; light level 5
     * in every state.
     */
    public static final DeferredBlock<Block> HFIL_FUMAROLE = BLOCKS.registerSimpleBlock("hfil_fumarole",
            BlockBehaviour.Properties.of().mapColor(MapColor.NETHER).strength(1.5f, 6.0f).requiresCorrectToolForDrops().lightLevel(s -> 5));
    public static final DeferredBlock<Block> HFIL_CORRUPTED_FLESH = BLOCKS.registerSimpleBlock("hfil_corrupted_flesh",
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(0.8f));
    public static final DeferredBlock<Block> HFIL_JANEMBA_BLUE_MASS = BLOCKS.registerSimpleBlock("hfil_janemba_blue_mass",
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLUE).strength(0.8f));
    /**
     * randomTicks() turns on random ticking for this block; without it HfilGeyserBlock would
     * receive no randomTick calls.
     */
    public static final DeferredBlock<HfilGeyserBlock> HFIL_GEYSER = BLOCKS.register("hfil_geyser",
            () -> new HfilGeyserBlock(BlockBehaviour.Properties.of().mapColor(MapColor.NETHER).strength(1.5f, 6.0f)
                    .requiresCorrectToolForDrops().randomTicks()));
    public static final DeferredBlock<JanembaBubbleBlock> HFIL_JANEMBA_BUBBLE = BLOCKS.register("hfil_janemba_bubble",
            () -> new JanembaBubbleBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PINK).strength(0.3f).noOcclusion()));
    /**
     * Built around the ModFluids source fluid. liquid(), replaceable() and noCollission() give
     * fluid-block behaviour, and strength 100 is the value vanilla water uses.
     */
    public static final DeferredBlock<HfilBoilingWaterBlock> HFIL_BOILING_WATER_BLOCK = BLOCKS.register("hfil_boiling_water",
            () -> new HfilBoilingWaterBlock(ModFluids.HFIL_BOILING_WATER.get(), BlockBehaviour.Properties.of().mapColor(MapColor.WATER)
                    .replaceable().noCollission().strength(100.0f).liquid()));
    /**
     * Typed as plain Block, so callers reach OtherworldCloudBlock members only through a cast.
     */
    public static final DeferredBlock<Block> OTHERWORLD_CLOUD = BLOCKS.register("otherworld_cloud",
            () -> new OtherworldCloudBlock(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(0.3f).noOcclusion()));

    // --- Menas ---
    public static final DeferredBlock<Block> KATCHIN_ORE = BLOCKS.registerSimpleBlock("katchin_ore",
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(50.0f, 1200.0f).requiresCorrectToolForDrops());
    /** Una mena por piedra del Hfil y tipo: hfil_<piedra>_<tipo>_ore. */
    public static final Map<HfilOres.Stone, Map<HfilOres.Type, DeferredBlock<Block>>> HFIL_ORES = hfilOres();

    // --- Máquinas ---
    public static final DeferredBlock<EnergyGeneratorBlock> ENERGY_GENERATOR = BLOCKS.register("energy_generator",
            () -> new EnergyGeneratorBlock(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.5f).requiresCorrectToolForDrops()));
    /**
     * noOcclusion so neighbouring faces are not culled against the bench.
     */
    public static final DeferredBlock<ScouterBenchBlock> SCOUTER_BENCH = BLOCKS.register("scouter_bench",
            () -> new ScouterBenchBlock(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(2.5f).noOcclusion()));

    // --- Esferas del dragón (Tierra y Namek) y conector de piezas ---
    public static final DeferredBlock<Block> DRAGON_BALL_1 = dragonBall(1, false);
    /**
     * Stars 1 to 7 each get their own block, and dragonBall names them; for example, star 2
     * becomes dragon_ball_2.
     */
    public static final DeferredBlock<Block> DRAGON_BALL_2 = dragonBall(2, false);
    public static final DeferredBlock<Block> DRAGON_BALL_3 = dragonBall(3, false);
    public static final DeferredBlock<Block> DRAGON_BALL_4 = dragonBall(4, false);
    public static final DeferredBlock<Block> DRAGON_BALL_5 = dragonBall(5, false);
    public static final DeferredBlock<Block> DRAGON_BALL_6 = dragonBall(6, false);
    public static final DeferredBlock<Block> DRAGON_BALL_7 = dragonBall(7, false);
    /**
     * The Namek set reuses the same star numbers with the flag true, e.g. namek_dragon_ball_2, so
     * the two sets never collide on a name.
     */
    public static final DeferredBlock<Block> NAMEK_DRAGON_BALL_1 = dragonBall(1, true);
    public static final DeferredBlock<Block> NAMEK_DRAGON_BALL_2 = dragonBall(2, true);
    public static final DeferredBlock<Block> NAMEK_DRAGON_BALL_3 = dragonBall(3, true);
    public static final DeferredBlock<Block> NAMEK_DRAGON_BALL_4 = dragonBall(4, true);
    public static final DeferredBlock<Block> NAMEK_DRAGON_BALL_5 = dragonBall(5, true);
    public static final DeferredBlock<Block> NAMEK_DRAGON_BALL_6 = dragonBall(6, true);
    public static final DeferredBlock<Block> NAMEK_DRAGON_BALL_7 = dragonBall(7, true);
    /**
     * The final boolean mirrors dragonBall's namek flag, false here and true for the Namek variant
     * below. Both blocks share one block-entity type in ModBlockEntities.
     */
    public static final DeferredBlock<Block> ALL_DRAGON_BALLS = BLOCKS.register("all_dragon_balls",
            () -> new AllDragonBalls(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(1.0f).noOcclusion(), false));
    public static final DeferredBlock<Block> NAMEK_ALL_DRAGON_BALLS = BLOCKS.register("namek_all_dragon_balls",
            () -> new AllDragonBalls(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(1.0f).noOcclusion(), true));
    /**
     * Hardness -1 makes the block unbreakable by mining, as with bedrock, and resistance 3600000
     * matches bedrock's blast resistance.
     */
    public static final DeferredBlock<Block> PIECE_CONNECTOR = BLOCKS.register("piece_connector",
            () -> new PieceConnectorBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).strength(-1.0f, 3600000.0f)));

    /**
     * Each call registers one block. DragonBalls receives the star count and the Namek flag, and
     * the name prefix switches on that same flag.
     */
    private static DeferredBlock<Block> dragonBall(int stars, boolean namek) {
        return BLOCKS.register((namek ? "namek_dragon_ball_" : "dragon_ball_") + stars, () -> new DragonBalls(
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(0.5f).noOcclusion(), stars, namek));
    }

    private ModBlocks() {}

    /**
     * Shared recipe for the Hfil stones: the caller picks hardness and map colour, blast
     * resistance is fixed at 6.0, and drops need the correct tool.
     */
    private static DeferredBlock<Block> stone(String name, MapColor color, float strength) {
        return BLOCKS.registerSimpleBlock(name, BlockBehaviour.Properties.of().mapColor(color)
                .strength(strength, 6.0f).requiresCorrectToolForDrops());
    }

    /**
     * Registers one ore per Stone and Type pair, so the block count is the number of Stone
     * constants times the number of Type constants. EnumMap keeps both levels in enum declaration
     * order for callers that iterate.
     */
    private static Map<HfilOres.Stone, Map<HfilOres.Type, DeferredBlock<Block>>> hfilOres() {
        Map<HfilOres.Stone, Map<HfilOres.Type, DeferredBlock<Block>>> out = new EnumMap<>(HfilOres.Stone.class);
        for (HfilOres.Stone stone : HfilOres.Stone.values()) {
            Map<HfilOres.Type, DeferredBlock<Block>> byType = new EnumMap<>(HfilOres.Type.class);
            for (HfilOres.Type type : HfilOres.Type.values()) {
                // Las de katchin aguantan como la mena normal; el resto como su piedra huésped.
                float strength = type == HfilOres.Type.KATCHIN ? 50.0f : 3.0f;
                // The map colour follows the host stone, and blast resistance is 6.0 for every ore
                // whatever its hardness.
                byType.put(type, BLOCKS.registerSimpleBlock(HfilOres.id(stone, type), BlockBehaviour.Properties.of()
                        .mapColor(stone.mapColor).strength(strength, 6.0f).requiresCorrectToolForDrops()));
            }
            out.put(stone, byType);
        }
        return out;
    }
}

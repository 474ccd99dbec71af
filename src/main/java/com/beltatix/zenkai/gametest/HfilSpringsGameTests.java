/*
 * Game tests that place world-generation features and one structure piece on hand-built slabs in a
 * test plot, then scan boxes of blocks or query entities to check what was generated. Each test
 * lays ground with prepareSlab or chunkCenteredSlab, both of which return the top ground block.
 * Features go at the air block above it through place, which looks up the configured feature by
 * key and runs it with a fixed seed so the result repeats. count and countBox then test every
 * block state in a box around that ground position against a predicate. Several tests lay a slab
 * again at the same spot, which overwrites the ground layers and clears the air layers left by the
 * previous placement.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.content.block.HfilGeyserBlock;
import com.beltatix.zenkai.content.block.JanembaBubbleBlock;
import com.beltatix.zenkai.content.entity.otherworld.AngelEntity;
import com.beltatix.zenkai.content.entity.otherworld.OgreEntity;
import com.beltatix.zenkai.registry.HfilOres;
import com.beltatix.zenkai.registry.ModBiomes;
import com.beltatix.zenkai.registry.ModBlocks;
import com.beltatix.zenkai.registry.ModConfiguredFeatures;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ModItems;
import com.beltatix.zenkai.worldgen.structure.FriezaCocoonPiece;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FeatureSorter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Tests de juego para el Hfil y el Otherworld.
 *
 * <p>Las features se colocan a mano sobre una losa de terreno preparada en el plot, y se cuentan
 * los bloques alrededor.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class HfilSpringsGameTests {

    /**
     * Default horizontal radius shared by prepareSlab and count, so with the defaults the counted
     * box covers exactly the slab footprint: 2*7+1 = 15 blocks per side.
     */
    private static final int PAD = 7;

    /**
     * Private constructor keeps the class from being instantiated; every test and helper here is
     * static.
     */
    private HfilSpringsGameTests() {
    }

    /**
     * Builds the per-step feature order across all six listed biomes together and turns an
     * ordering exception into a test failure that carries the exception message.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void otherworldFeatureOrderHasNoCycle(GameTestHelper helper) {
        // Read from the running level's registry access, so the check sees the biomes as actually
        // loaded, with their generation settings.
        Registry<Biome> biomes = helper.getLevel().registryAccess().registryOrThrow(Registries.BIOME);
        List<ResourceKey<Biome>> keys = List.of(ModBiomes.OTHERWORLD,
                ModBiomes.HFIL_NEEDLE_WASTES,
                ModBiomes.HFIL_BLOOD_SHORE,
                ModBiomes.HFIL_CINDER_DUNES,
                ModBiomes.HFIL_FROZEN_LAKE,
                ModBiomes.HFIL_JANEMBA_RIFT);
        // getHolderOrThrow throws if any key is not registered, which errors the test before the
        // ordering is ever checked.
        List<Holder<Biome>> holders = keys.stream().map(biomes::getHolderOrThrow).toList();
        try {
            // Lanza IllegalStateException si el orden de las features de estos biomas tiene un ciclo.
            FeatureSorter.buildFeaturesPerStep(holders, h -> h.value().getGenerationSettings().features(), true);
        } catch (IllegalStateException error) {
            helper.fail("Ciclo de orden de features en el Otherworld: " + error.getMessage());
            return;
        }
        // Reached only when the order was built without an exception.
        helper.succeed();
    }

    /**
     * Checks that the geyser feature sinks its vent into the ground and schedules its tick, that
     * ticking the vent launches an entity standing on it, and that the vent variant follows the
     * ground block underneath.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void geyserPlacesAndLaunches(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // ground is the top block of the slab; the feature origin is the first air block above it.
        BlockPos ground = prepareSlab(helper, Blocks.STONE.defaultBlockState());
        place(helper, ModConfiguredFeatures.HFIL_GEYSER_KEY, ground.above(), 1L);

        BlockPos vent = ground;
        // The vent replaces that top ground block rather than sitting on it, so every following
        // assertion reads the ground position itself.
        BlockState state = level.getBlockState(vent);
        helper.assertTrue(state.is(ModBlocks.HFIL_GEYSER.get()), "la boca del géiser queda a ras de suelo");
        helper.assertTrue(level.getBlockTicks().hasScheduledTick(vent, ModBlocks.HFIL_GEYSER.get()),
                "la feature programa el ciclo de erupción (onPlace no corre en worldgen)");
        helper.assertTrue(state.getValue(HfilGeyserBlock.GROUND) == HfilGeyserBlock.Ground.SCORCHED,
                "sobre un suelo cualquiera, la variante por defecto (piedra calcinada)");
        // La piedra pálida se queda fuera del suelo blanco.
        helper.assertTrue(count(level, ground,
                        s -> s.is(ModBlocks.HFIL_PALE_STONE.get())) == 0,
                "ni un bloque de piedra pálida fuera del suelo blanco");

        // Se activa a mano: un cerdo encima lo lanza por los aires.
        Pig pig = EntityType.PIG.create(level);
        // create can return null; assertTrue throws on false, so the calls on pig below only run
        // on a real entity.
        helper.assertTrue(pig != null, "cerdo de prueba");
        // Centred on the block above the vent, so the pig stands on it.
        pig.moveTo(vent.getX() + 0.5, vent.getY() + 1.0, vent.getZ() + 0.5);
        level.addFreshEntity(pig);
        // Fixed seed so both manual ticks take the same random branches on every run.
        RandomSource random = RandomSource.create(2L);
        // tick is called directly instead of waiting for the scheduled tick, so the test does not
        // depend on timing.
        state.tick(level, vent, random);
        // BlockState is immutable; the state is read again to see the STAGE written by the first
        // tick, and the second tick must run on this updated state.
        state = level.getBlockState(vent);
        helper.assertTrue(state.getValue(HfilGeyserBlock.STAGE) == 1, "arranca la erupción");
        // The tick on the stage-1 state is the one expected to push entities up, checked as an
        // upward velocity of at least 1.0.
        state.tick(level, vent, random);
        helper.assertTrue(pig.getDeltaMovement().y >= 1.0, "la erupción lanza hacia arriba lo que está encima");
        // Removed before the slab is laid again at the same spot for the second placement.
        pig.discard();

        // Sobre piedra pálida la boca es la variante pálida.
        BlockPos pale = prepareSlab(helper, ModBlocks.HFIL_PALE_STONE.get().defaultBlockState());
        // Same relative centre as the first slab, so the new slab has overwritten the first vent;
        // the feature is placed again with the same seed on pale stone.
        place(helper, ModConfiguredFeatures.HFIL_GEYSER_KEY, pale.above(), 1L);
        helper.assertTrue(level.getBlockState(pale).getValue(HfilGeyserBlock.GROUND)
                        == HfilGeyserBlock.Ground.PALE,
                "sobre piedra pálida, la boca es la variante pálida");
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void boilingPoolPlacesAndCanBeBucketed(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos ground = prepareSlab(helper, ModBlocks.HFIL_SCORCHED_STONE.get().defaultBlockState());
        // The pool is placed on scorched stone, so the shore check below expects no pale stone at
        // all in the box.
        place(helper, ModConfiguredFeatures.HFIL_BOILING_POOL_KEY, ground.above(), 3L);

        Block water = ModBlocks.HFIL_BOILING_WATER_BLOCK.get();
        helper.assertTrue(count(level, ground, s -> s.is(water)) > 0, "la poza se llena de agua hirviendo");
        // La orilla es el suelo del bioma.
        helper.assertTrue(count(level, ground, s -> s.is(ModBlocks.HFIL_PALE_STONE.get())) == 0,
                "la orilla es el suelo del bioma: sin piedra pálida sobre piedra calcinada");

        // Centro de la poza: un cubo vacío se llena con el agua hirviendo.
        BlockPos center = ground;
        // The pool centre is the former top ground block directly under the origin.
        helper.assertTrue(level.getBlockState(center).is(water), "el centro de la poza es agua hirviendo");
        // pickupBlock is called on the block itself with a null player, and the test expects the
        // returned stack to be the filled bucket.
        ItemStack picked = ModBlocks.HFIL_BOILING_WATER_BLOCK.get()
                .pickupBlock(null, level, center, level.getBlockState(center));
        helper.assertTrue(picked.is(ModItems.HFIL_BOILING_WATER_BUCKET.get()),
                "un cubo vacío la recoge y devuelve el cubo de agua hirviendo");
        helper.succeed();
    }

    /**
     * Checks that on ground with a one-block step the pool's water never rises above the ground
     * level of the centre column.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void boilingPoolIsLevelOnSteppedGround(GameTestHelper helper) {
        // Suelo con un escalón de un bloque en la mitad este.
        ServerLevel level = helper.getLevel();
        BlockPos ground = prepareSlab(helper, ModBlocks.HFIL_PALE_STONE.get().defaultBlockState());
        // Raises the columns at dx 1..7 (the east half, +x) by one block across the full z range,
        // leaving dx -7..0 at ground level; with ground at Y, east tops sit at Y+1.
        for (int dx = 1; dx <= PAD; dx++) {
            for (int dz = -PAD; dz <= PAD; dz++) {
                level.setBlock(ground.offset(dx, 1, dz), ModBlocks.HFIL_PALE_STONE.get().defaultBlockState(), 2);
            }
        }
        // The origin column dx 0 stays on the low side, right at the edge of the step.
        place(helper, ModConfiguredFeatures.HFIL_BOILING_POOL_KEY, ground.above(), 11L);

        // Lámina única: el agua se queda a ras del suelo del CENTRO en todo el plato.
        Block water = ModBlocks.HFIL_BOILING_WATER_BLOCK.get();
        // MIN_VALUE marks that no water was found, which the first assertion checks separately.
        int maxY = Integer.MIN_VALUE;
        for (int dx = -PAD; dx <= PAD; dx++) {
            for (int dz = -PAD; dz <= PAD; dz++) {
                // dy from -3 to 3 reaches the raised step at +1 and two blocks above it, so water
                // standing on the step would be caught.
                for (int dy = -3; dy <= 3; dy++) {
                    if (level.getBlockState(ground.offset(dx, dy, dz)).is(water)) {
                        maxY = Math.max(maxY, ground.getY() + dy);
                    }
                }
            }
        }
        helper.assertTrue(maxY != Integer.MIN_VALUE, "la poza se genera con un escalón de 1 bloque");
        // A water block resting on the step at Y+1 would make maxY Y+1 and fail here.
        helper.assertTrue(maxY == ground.getY(),
                "lámina única: ningún bloque de agua por encima del suelo del centro (maxY=" + maxY
                        + ", suelo=" + ground.getY() + ")");
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void terracesStepAndHoldWater(GameTestHelper helper) {
        // Las terrazas se extienden lejos del origen: por eso la losa y la zona de recuento son más grandes.
        ServerLevel level = helper.getLevel();
        // This local PAD shadows the field: prepareSlab gets a 41x41 slab, but count would still
        // scan only radius 7, so this test scans its own box.
        final int PAD = 20;
        BlockPos ground = prepareSlab(helper, ModBlocks.HFIL_PALE_STONE.get().defaultBlockState(),
                PAD, new BlockPos(1, 40, 1));
        place(helper, ModConfiguredFeatures.HFIL_TERRACES_KEY, ground.above(), 13L);

        // Distinct Y values of the water blocks; each distinct height counts as one terrace step.
        Set<Integer> levels = new HashSet<>();
        int waterCount = 0;
        for (int dx = -PAD; dx <= PAD; dx++) {
            for (int dz = -PAD; dz <= PAD; dz++) {
                // From 2 below ground to 6 above, staying inside the 8 air layers the slab clears.
                for (int dy = -2; dy <= 6; dy++) {
                    BlockPos p = ground.offset(dx, dy, dz);
                    if (level.getBlockState(p).is(Blocks.WATER)) {
                        waterCount++;
                        levels.add(p.getY());
                        // Impermeables: ningún agua junto a aire (se derramaría).
                        for (BlockPos n : new BlockPos[]{p.below(), p.north(), p.south(), p.east(), p.west()}) {
                            if (level.getBlockState(n).isAir()) {
                                helper.fail("agua junto a aire en " + n.toShortString()
                                        + ": el escalón se derramaría");
                                return;
                            }
                        }
                    }
                }
            }
        }
        helper.assertTrue(waterCount > 0, "las terrazas llevan pozas de agua");
        // Three or more distinct water heights are required, not just three water blocks.
        helper.assertTrue(levels.size() >= 3,
                "al menos 3 escalones de agua a distinta altura (hay " + levels.size() + ")");
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void hfilOresMatchTheirStone(GameTestHelper helper) {
        // Cada piedra del Hfil tiene su mena de hierro de su color: la veta hereda la piedra
        // huésped y se pinta con su mena, nada de menas vanilla en el Otherworld.
        ServerLevel level = helper.getLevel();
        // Each Stone value in turn: the same slab is laid again with that stone's host block,
        // wiping the previous vein.
        for (HfilOres.Stone stone : HfilOres.Stone.values()) {
            BlockPos ground = prepareSlab(helper, stone.host.get().defaultBlockState());
            // Origin two blocks below the top, inside the four ground layers (dy -3..0), so the
            // vein cuts through host stone.
            place(helper, ModConfiguredFeatures.HFIL_ORE_IRON, ground.below(2), 17L);
            Block own = HfilOres.get(stone, HfilOres.Type.IRON).get();
            helper.assertTrue(count(level, ground, s -> s.is(own)) > 0,
                    "veta en piedra " + stone.key + " → mena de hierro " + stone.key);
            // Both vanilla iron ores must be absent from the whole 15x15x7 box.
            helper.assertTrue(count(level, ground, s -> s.is(Blocks.IRON_ORE) || s.is(Blocks.DEEPSLATE_IRON_ORE)) == 0,
                    "ni una mena de hierro vanilla en piedra " + stone.key);
        }
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void katchinMatchesItsStone(GameTestHelper helper) {
        // El katchin no se queda gris en la piedra pálida: la veta y el afloramiento
        // vienen en su versión pálida.
        ServerLevel level = helper.getLevel();
        // Pale katchin variant expected for both the vein and the boulder.
        Block pale = HfilOres.get(HfilOres.Stone.PALE, HfilOres.Type.KATCHIN).get();

        BlockPos ground = prepareSlab(helper, ModBlocks.HFIL_PALE_STONE.get().defaultBlockState());
        // Vein origin two blocks down, inside the pale stone layers.
        place(helper, ModConfiguredFeatures.KATCHIN_ORE_OW_KEY, ground.below(2), 23L);
        helper.assertTrue(count(level, ground, s -> s.is(pale)) > 0,
                "veta de katchin en piedra pálida → katchin pálido");

        // Same relative centre, so this slab erases the vein from the previous step before the
        // boulder is placed.
        BlockPos ground2 = prepareSlab(helper, ModBlocks.HFIL_PALE_STONE.get().defaultBlockState());
        place(helper, ModConfiguredFeatures.HFIL_ORE_BOULDER_KEY, ground2.above(), 29L);
        // Counting around ground2.above() shifts the box to run from 2 below ground to 4 above,
        // where the boulder sits.
        helper.assertTrue(count(level, ground2.above(), s -> s.is(pale)) > 0,
                "afloramiento sobre piedra pálida → katchin pálido");
        // This box, centred on ground2, runs from 3 below to 3 above and must hold no grey katchin
        // ore at all.
        helper.assertTrue(count(level, ground2, s -> s.is(ModBlocks.KATCHIN_ORE.get())) == 0,
                "ni un katchin_ore de fondo gris");
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void sulfurFieldPlaces(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos ground = prepareSlab(helper, ModBlocks.HFIL_CINDER_SANDSTONE.get().defaultBlockState());
        // Placed on cinder sandstone; both the crust and at least one fumarole must show up in the
        // counted box.
        place(helper, ModConfiguredFeatures.HFIL_SULFUR_FIELD_KEY, ground.above(), 31L);
        helper.assertTrue(count(level, ground, s -> s.is(ModBlocks.HFIL_SULFUR_CRUST.get())) > 0,
                "costra de azufre en el suelo");
        helper.assertTrue(count(level, ground, s -> s.is(ModBlocks.HFIL_FUMAROLE.get())) > 0,
                "al menos una fumarola");
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void gasCraterBurns(GameTestHelper helper) {
        // Losa amplia de arenisca de ceniza a buena altura.
        ServerLevel level = helper.getLevel();
        // Local PAD of 10 shadows the field, giving a 21x21 slab at relative height 60.
        final int PAD = 10;
        BlockPos ground = prepareSlab(helper, ModBlocks.HFIL_CINDER_SANDSTONE.get().defaultBlockState(),
                PAD, new BlockPos(1, 60, 1));
        // Más arenisca de 4 a 8 bloques por debajo del centro.
        for (int dx = -PAD; dx <= PAD; dx++) {
            for (int dz = -PAD; dz <= PAD; dz++) {
                // Together with the slab's own four layers (dy -3..0), these fill solid sandstone
                // from 8 below ground up to ground: nine layers.
                for (int dy = -8; dy <= -4; dy++) {
                    level.setBlock(ground.offset(dx, dy, dz),
                            ModBlocks.HFIL_CINDER_SANDSTONE.get().defaultBlockState(), 2);
                }
            }
        }

        // The crater is placed at the air block above that solid column.
        place(helper, ModConfiguredFeatures.HFIL_GAS_CRATER_KEY, ground.above(), 37L);

        // Fondo de magma con fuego, y el centro excavado.
        int magma = 0;
        int fire = 0;
        // Scans 17x17 columns down to 8 below ground, the full depth of the solid sandstone.
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                for (int dy = -8; dy <= 0; dy++) {
                    BlockState s = level.getBlockState(ground.offset(dx, dy, dz));
                    if (s.is(Blocks.MAGMA_BLOCK)) magma++;
                    if (s.is(Blocks.FIRE)) fire++;
                }
            }
        }
        // Both counts must be positive; the message prints them for diagnosis.
        helper.assertTrue(magma > 0 && fire > 0, "fondo de magma con fuego (magma=" + magma + ", fuego=" + fire + ")");
        // The top ground block under the origin must end up as air.
        helper.assertTrue(level.getBlockState(ground).isAir(), "el centro del cráter está excavado");
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void oniCauldronHoldsBoilingBlood(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos ground = prepareSlab(helper, ModBlocks.HFIL_SCORCHED_STONE.get().defaultBlockState());
        // Scorched stone slab; the cauldron is placed at the air block above it.
        place(helper, ModConfiguredFeatures.HFIL_ONI_CAULDRON_KEY, ground.above(), 41L);

        // Ningún fluido de la olla toca aire, y hay columnas de burbujas en él.
        int bubbles = 0;
        // Scans 9x9 columns from the ground up to 6 above.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                for (int dy = 0; dy <= 6; dy++) {
                    BlockPos p = ground.offset(dx, dy, dz);
                    // Any non-empty fluid state counts, which includes bubble column blocks since
                    // they carry water.
                    if (!level.getFluidState(p).isEmpty()) {
                        if (level.getBlockState(p).is(Blocks.BUBBLE_COLUMN)) {
                            bubbles++;
                        }
                        // The four sides and below are checked but not above, so the open surface
                        // of the cauldron is allowed.
                        for (BlockPos n : new BlockPos[]{p.north(), p.south(), p.east(), p.west(), p.below()}) {
                            if (level.getBlockState(n).isAir()) {
                                helper.fail("la sangre de la olla toca aire en " + n.toShortString());
                                return;
                            }
                        }
                    }
                }
            }
        }
        helper.assertTrue(bubbles > 0, "la sangre hierve (columnas de burbujas)");
        // The box around ground.above() spans from 2 below ground to 4 above.
        helper.assertTrue(count(level, ground.above(), s -> s.is(Blocks.CAMPFIRE)) > 0,
                "hogueras bajo la olla");
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void ogresGuardTheirCauldron(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();

        // El vínculo al puesto sobrevive al guardado.
        BlockPos post = helper.absolutePos(new BlockPos(1, 1, 1));
        OgreEntity red = ModEntities.RED_OGRE.get().create(level);
        helper.assertTrue(red != null, "se crea un ogro rojo");
        red.guard(post);
        CompoundTag tag = new CompoundTag();
        // saveWithoutId writes the entity's data without its type id; load reads it into a second
        // ogre of the same type, so only saved state carries over.
        red.saveWithoutId(tag);
        OgreEntity copy = ModEntities.RED_OGRE.get().create(level);
        copy.load(tag);
        // Both a restriction and its exact centre must survive the save and load round trip.
        helper.assertTrue(copy.hasRestriction() && copy.getRestrictCenter().equals(post),
                "el puesto de guardia se conserva al recargar");
        // The blue ogre is created only for the alliance check and never added to the level.
        helper.assertTrue(red.isAlliedTo(ModEntities.BLUE_OGRE.get().create(level)),
                "rojos y azules son aliados");

        // El caldero genera un ogro rojo y uno azul como guardias.
        BlockPos ground = prepareSlab(helper, ModBlocks.HFIL_SCORCHED_STONE.get().defaultBlockState());
        // Placed with seed 43 on a fresh slab, and the guards are then looked up in the level
        // around it.
        place(helper, ModConfiguredFeatures.HFIL_ONI_CAULDRON_KEY, ground.above(), 43L);
        // A one-block box grown by 9 on each side: a 19-block cube around the ground block.
        AABB area = new AABB(ground).inflate(9);
        List<OgreEntity> ogres = level.getEntitiesOfClass(OgreEntity.class, area);
        boolean hasRed = ogres.stream().anyMatch(o -> o.getType() == ModEntities.RED_OGRE.get());
        boolean hasBlue = ogres.stream().anyMatch(o -> o.getType() == ModEntities.BLUE_OGRE.get());
        // allMatch is true on an empty list; the red and blue check covers the case of no ogres.
        boolean allGuard = ogres.stream().allMatch(o -> o.hasRestriction() && o.isPersistenceRequired());
        // Discarded before the assertions, because a failing assertTrue throws and would leave
        // them in the plot.
        ogres.forEach(Entity::discard);

        helper.assertTrue(hasRed && hasBlue,
                "el caldero genera un ogro rojo y uno azul (hay " + ogres.size() + ")");
        helper.assertTrue(allGuard, "los guardias están atados al caldero y no desaparecen");
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void friezaCocoonPlaces(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Radius 8 slab at relative height 80.
        BlockPos ground = prepareSlab(helper, ModBlocks.HFIL_PALE_STONE.get().defaultBlockState(),
                8, new BlockPos(1, 80, 1));
        // The piece is anchored at the air block above the slab.
        FriezaCocoonPiece piece = new FriezaCocoonPiece(ground.above(), true);
        // postProcess runs the piece directly, with its own bounding box as the write limit and
        // ground's chunk, rather than going through world structure generation.
        piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(),
                RandomSource.create(47L), piece.getBoundingBox(), new ChunkPos(ground), ground);

        int wool = 0;
        int purple = 0;
        int logs = 0;
        int leaves = 0;
        int rods = 0;
        int grass = 0;
        // Scans 27x27 columns from 3 below ground to 21 above, enough to hold the tree crown.
        for (int dx = -13; dx <= 13; dx++) {
            for (int dz = -13; dz <= 13; dz++) {
                for (int dy = -3; dy <= 21; dy++) {
                    BlockState s = level.getBlockState(ground.offset(dx, dy, dz));
                    if (s.is(Blocks.WHITE_WOOL)) wool++;
                    if (s.is(Blocks.PURPLE_CONCRETE)) purple++;
                    // Both log and wood blocks count as trunk.
                    if (s.is(Blocks.CHERRY_LOG) || s.is(Blocks.CHERRY_WOOD)) logs++;
                    if (s.is(Blocks.CHERRY_LEAVES)) leaves++;
                    if (s.is(Blocks.END_ROD)) rods++;
                    if (s.is(Blocks.GRASS_BLOCK)) grass++;
                }
            }
        }
        // A 29-block cube around the ground block.
        AABB area = new AABB(ground).inflate(14);
        List<AngelEntity> angels = level.getEntitiesOfClass(AngelEntity.class, area);
        int angelCount = angels.size();
        // Discarded before the assertions so a failure does not leave angels behind.
        angels.forEach(Entity::discard);

        // Exactly 3 purple concrete blocks and more than 40 wool.
        helper.assertTrue(wool > 40 && purple == 3, "capullo de seda con la cara de Freezer (morado=" + purple + ")");
        helper.assertTrue(logs > 40 && leaves > 150, "árbol de cerezo con copa (troncos=" + logs + ", hojas=" + leaves + ")");
        // Exactly 2 end rods, and 408 below expects exactly 2 angels.
        helper.assertTrue(rods == 2, "hilo de seda entre la rama y el capullo (" + rods + ")");
        helper.assertTrue(grass > 30, "prado bajo la copa (" + grass + ")");
        helper.assertTrue(angelCount == 2, "dos ángeles dando vueltas (hay " + angelCount + ")");
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void frozenLakeIsLevelBloodIce(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos ground = prepareSlab(helper, Blocks.SNOW_BLOCK.defaultBlockState());
        // Snow slab; the lake feature goes at the air block above it.
        place(helper, ModConfiguredFeatures.HFIL_FROZEN_LAKE_KEY, ground.above(), 19L);

        Block ice = ModBlocks.HFIL_BLOOD_ICE.get();
        // MIN_VALUE marks that no blood ice was found.
        int maxY = Integer.MIN_VALUE;
        for (int dx = -PAD; dx <= PAD; dx++) {
            for (int dz = -PAD; dz <= PAD; dz++) {
                for (int dy = -3; dy <= 3; dy++) {
                    if (level.getBlockState(ground.offset(dx, dy, dz)).is(ice)) {
                        maxY = Math.max(maxY, ground.getY() + dy);
                    }
                }
            }
        }
        helper.assertTrue(maxY != Integer.MIN_VALUE, "el lago es de sangre congelada");
        // Ice above ground level anywhere in the box fails this.
        helper.assertTrue(maxY == ground.getY(), "lámina única: hielo a ras del suelo (maxY=" + maxY + ")");
        helper.succeed();
    }

    /**
     * Places seven features in turn, each on a slab laid again at the same chunk-centred spot; a
     * longer timeout is set than in the other tests.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 200)
    public static void janembaRiftFeaturesPlace(GameTestHelper helper) {
        // Cada feature sobre una losa nueva centrada en su chunk, para que no se recorte contra
        // el borde del chunk.
        ServerLevel level = helper.getLevel();
        BlockState flesh = ModBlocks.HFIL_CORRUPTED_FLESH.get().defaultBlockState();
        Block stone = ModBlocks.HFIL_VOID_STONE.get();
        Block blue = ModBlocks.HFIL_JANEMBA_BLUE_MASS.get();
        Block bubble = ModBlocks.HFIL_JANEMBA_BUBBLE.get();
        // Relative height 150 for the slab centre.
        BlockPos rel = new BlockPos(1, 150, 1);
        // Radius 24 gives a 49x49 slab, wider than the 16-block chunk it is centred on.
        final int PAD = 24;

        // Montículo: la carne levanta el suelo.
        BlockPos ground = chunkCenteredSlab(helper, flesh, PAD, rel, 40);
        // The ground becomes flesh again before each placement, and up to 40 blocks above it are
        // cleared.
        place(helper, ModConfiguredFeatures.JANEMBA_MOUND_KEY, ground.above(), 3L);
        // The box starts 1 above ground, so only blocks the feature raised above the slab count.
        helper.assertTrue(countBox(level, ground, PAD, 1, 8,
                        s -> s.is(stone) || s.is(flesh.getBlock())) > 20,
                "el montículo levanta el suelo");

        // Aguja: sube más de 12 bloques.
        ground = chunkCenteredSlab(helper, flesh, PAD, rel, 40);
        place(helper, ModConfiguredFeatures.JANEMBA_SPIRE_KEY, ground.above(), 5L);
        // Counts only from 12 to 30 above ground, so just the tall part of the spire counts.
        helper.assertTrue(countBox(level, ground, PAD, 12, 30,
                        s -> s.is(stone) || s.is(blue)) > 10,
                "la aguja sube más de 12 bloques");

        // Cresta: pinchos sobre el lomo y nada por encima de 20 sobre llano.
        ground = chunkCenteredSlab(helper, flesh, PAD, rel, 40);
        place(helper, ModConfiguredFeatures.JANEMBA_RIDGE_KEY, ground.above(), 7L);
        helper.assertTrue(countBox(level, ground, PAD, 4, 20, s -> s.is(stone)) > 6,
                "la cresta tiene pinchos por encima del lomo");
        // From 21 to 40 above, inside the 40 cleared layers; any stone or flesh there fails the
        // check.
        helper.assertTrue(countBox(level, ground, PAD, 21, 40,
                        s -> s.is(stone) || s.is(flesh.getBlock())) == 0,
                "la cresta no trepa por sí misma (nada por encima de 20 sobre llano)");

        // Cúpula: hecha de masa azul, no de hormigón.
        ground = chunkCenteredSlab(helper, flesh, PAD, rel, 40);
        place(helper, ModConfiguredFeatures.JANEMBA_DOME_KEY, ground.above(), 9L);
        // More than 60 blue mass blocks between 1 and 30 above ground.
        helper.assertTrue(countBox(level, ground, PAD, 1, 30, s -> s.is(blue)) > 60,
                "la masa azul es de masa azul (no hormigón)");

        // Costilla: el arco se levanta sobre el suelo.
        ground = chunkCenteredSlab(helper, flesh, PAD, rel, 40);
        place(helper, ModConfiguredFeatures.JANEMBA_RIB_KEY, ground.above(), 11L);
        // Only blocks 3 to 24 above ground count toward the arch.
        helper.assertTrue(countBox(level, ground, PAD, 3, 24,
                        s -> s.is(stone) || s.is(flesh.getBlock())) > 30,
                "el arco se levanta sobre el suelo");

        // Esferas: se prueban semillas hasta que una coloca la feature.
        ground = chunkCenteredSlab(helper, flesh, PAD, rel, 70);
        // place() is not used here because it asserts on every attempt; this loop needs a failed
        // attempt to move on to the next seed.
        boolean orbs = false;
        // Seeds 13 to 22; the loop stops at the first seed whose placement returns true.
        for (long seed = 13; seed < 23 && !orbs; seed++) {
            orbs = level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE)
                    .getOrThrow(ModConfiguredFeatures.JANEMBA_ORB_KEY)
                    .place(level, level.getChunkSource().getGenerator(),
                            RandomSource.create(seed), ground.above());
        }
        helper.assertTrue(orbs, "las esferas se colocan sobre suelo plano");
        // From the slab bottom at -3 up to the 70 layers cleared for this slab.
        int shells = countBox(level, ground, PAD, -3, 70, s -> s.is(bubble));
        int shine = countBox(level, ground, PAD, -3, 70,
                s -> s.is(bubble) && s.getValue(JanembaBubbleBlock.SHINE));
        helper.assertTrue(shells > 8, "esferas de gelatina (" + shells + ")");
        // Fewer shining shells than shells in total: at least one shell block is not shining.
        helper.assertTrue(shine < shells, "el reflejo es un parche, no la esfera entera");

        // Protuberancias cortas sobre el suelo.
        ground = chunkCenteredSlab(helper, flesh, PAD, rel, 40);
        // Nub placement also provides the slab that the following check scans.
        place(helper, ModConfiguredFeatures.JANEMBA_NUB_KEY, ground.above(), 17L);
        // The next check scans this slab's box from 3 below to 70 above for lava, fire, obsidian
        // or magma, and expects none.
        helper.assertTrue(countBox(level, ground, PAD, 1, 4,
                        s -> s.is(stone) || s.is(flesh.getBlock()) || s.is(bubble)) > 0,
                "protuberancias sobre el suelo");

        // Nada de estética Nether alrededor.
        helper.assertTrue(countBox(level, ground, PAD, -3, 70,
                        s -> s.is(Blocks.LAVA)
                                || s.is(Blocks.FIRE)
                                || s.is(Blocks.OBSIDIAN)
                                || s.is(Blocks.MAGMA_BLOCK)) == 0,
                "nada de estética Nether");
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void janembaBubbleIsDyeable(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Used at the end to count the enum constants.
        Class<JanembaBubbleBlock.Color> colorType = JanembaBubbleBlock.Color.class;
        BlockPos pos = helper.absolutePos(new BlockPos(1, 2, 1));
        Block bubble = ModBlocks.HFIL_JANEMBA_BUBBLE.get();
        // Flag 2 sets the default bubble state without neighbour updates.
        level.setBlock(pos, bubble.defaultBlockState(), 2);

        // El tinte de siempre sobre la gelatina: se vuelve de ese color y se gasta un tinte.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A stack of two, so consuming one leaves a count of 1 that the test can check.
        ItemStack dye = new ItemStack(Items.CYAN_DYE, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, dye);
        // Hit at the block centre on its top face.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // The held stack object is passed too, so consumption shows up on dye itself.
        level.getBlockState(pos).useItemOn(dye, level, player,
                InteractionHand.MAIN_HAND, hit);

        JanembaBubbleBlock.Color dyed = level.getBlockState(pos).getValue(JanembaBubbleBlock.COLOR);
        helper.assertTrue(dyed == JanembaBubbleBlock.Color.CYAN,
                "el tinte cian vuelve cian la gelatina (es " + dyed + ")");
        helper.assertTrue(dye.getCount() == 1, "se gasta un tinte");

        // El ítem lleva el color al clonarlo y al colocarlo.
        ItemStack picked = bubble.getCloneItemStack(level.getBlockState(pos), null, level, pos, null);
        // colorOf reads the colour from the item stack returned by the clone call.
        helper.assertTrue(JanembaBubbleBlock.colorOf(picked) == JanembaBubbleBlock.Color.CYAN,
                "el ítem conserva el color");
        BlockItemStateProperties props = picked.get(DataComponents.BLOCK_STATE);
        // Applying the stack's BLOCK_STATE properties to the default state gives the state the
        // block would be placed with.
        helper.assertTrue(props != null
                        && props.apply(bubble.defaultBlockState())
                                .getValue(JanembaBubbleBlock.COLOR) == JanembaBubbleBlock.Color.CYAN,
                "al colocar el ítem, el bloque sale de su color");

        // Un color por cada tinte vanilla.
        helper.assertTrue(colorType.getEnumConstants().length == 16, "un color por cada tinte vanilla");
        helper.succeed();
    }

    /**
     * Losa de suelo centrada en el chunk de {@code rel}, con {@code clear} bloques de aire encima.
     */
    private static BlockPos chunkCenteredSlab(GameTestHelper helper, BlockState groundBlock, int pad,
                                              BlockPos rel, int clear) {
        // Snaps to the centre of the chunk holding rel: with absolute x 37, 37 & ~15 = 32, plus 8
        // gives 40; with x -5, -16 + 8 = -8, since the mask floors negatives too.
        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(rel);
        BlockPos center = new BlockPos((abs.getX() & ~15) + 8, abs.getY(), (abs.getZ() & ~15) + 8);
        // (2*pad+1)^2 columns; with pad 24 the slab reaches 24 blocks past the centre on each
        // side, into neighbouring chunks.
        for (int dx = -pad; dx <= pad; dx++) {
            for (int dz = -pad; dz <= pad; dz++) {
                // Four ground layers at dy -3..0; the returned centre is the top one.
                for (int dy = -3; dy <= 0; dy++) {
                    level.setBlock(center.offset(dx, dy, dz), groundBlock, 2);
                }
                // clear air layers above the ground, unlike prepareSlab's fixed 8, so tall
                // features have room.
                for (int dy = 1; dy <= clear; dy++) {
                    level.setBlock(center.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
        return center;
    }

    /** Bloques en una caja centrada en {@code center} con radio {@code pad} y altura acotada. */
    private static int countBox(ServerLevel level, BlockPos center, int pad, int dy0, int dy1,
                                Predicate<BlockState> test) {
        // Box of (2*pad+1)^2 columns between dy0 and dy1 inclusive around center.
        int n = 0;
        for (int dx = -pad; dx <= pad; dx++) {
            for (int dz = -pad; dz <= pad; dz++) {
                for (int dy = dy0; dy <= dy1; dy++) {
                    if (test.test(level.getBlockState(center.offset(dx, dy, dz)))) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void mudPotAndCairnsPlace(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();

        BlockPos ground = prepareSlab(helper, Blocks.STONE.defaultBlockState());
        // Stone slab; the mud pot must replace some ground with boiling mud.
        place(helper, ModConfiguredFeatures.HFIL_MUD_POT_KEY, ground.above(), 5L);
        helper.assertTrue(count(level, ground, s -> s.is(ModBlocks.HFIL_BOILING_MUD.get())) > 0,
                "la charca de barro sustituye el suelo");

        BlockPos ground2 = prepareSlab(helper, Blocks.STONE.defaultBlockState());
        // Same spot again, so this slab wipes the mud pot first.
        place(helper, ModConfiguredFeatures.HFIL_CAIRNS_KEY, ground2.above(), 7L);
        // Counted around ground2.above(): 2 below ground to 4 above, where stacked walls stand.
        helper.assertTrue(count(level, ground2.above(),
                        s -> s.is(Blocks.COBBLED_DEEPSLATE_WALL) || s.is(Blocks.COBBLESTONE_WALL)) > 0,
                "al menos un mojón apilado sobre el suelo");
        helper.succeed();
    }

    /** Losa de suelo con aire encima, de radio {@code PAD} alrededor de (1, 1, 1) del plot. */
    private static BlockPos prepareSlab(GameTestHelper helper, BlockState groundBlock) {
        // Uses the field PAD of 7 and relative (1, 1, 1).
        return prepareSlab(helper, groundBlock, PAD, new BlockPos(1, 1, 1));
    }

    /**
     * Lays four ground layers (dy -3..0) and clears eight air layers above across (2*pad+1)^2
     * columns, then returns the top ground block; overwrites whatever a previous call left there.
     */
    private static BlockPos prepareSlab(GameTestHelper helper, BlockState groundBlock,
                                        int pad, BlockPos relCenter) {
        ServerLevel level = helper.getLevel();
        // relCenter is relative to the test plot; features and counts work in absolute positions.
        BlockPos center = helper.absolutePos(relCenter);
        for (int dx = -pad; dx <= pad; dx++) {
            for (int dz = -pad; dz <= pad; dz++) {
                for (int dy = -3; dy <= 0; dy++) {
                    // Flag 2 notifies clients but leaves out neighbour updates (flag 1).
                    level.setBlock(center.offset(dx, dy, dz), groundBlock, 2);
                }
                // Only 8 layers are cleared, so anything taller left by a previous placement
                // remains.
                for (int dy = 1; dy <= 8; dy++) {
                    level.setBlock(center.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
        return center;
    }

    private static void place(GameTestHelper helper,
                              ResourceKey<ConfiguredFeature<?, ?>> key,
                              BlockPos origin, long seed) {
        ServerLevel level = helper.getLevel();
        // getOrThrow throws if the key has no registered feature.
        ConfiguredFeature<?, ?> feature = level.registryAccess()
                .registryOrThrow(Registries.CONFIGURED_FEATURE).getOrThrow(key);
        // A fixed seed makes each placement repeat exactly; the result tells whether the feature
        // placed anything.
        boolean placed = feature.place(level, level.getChunkSource().getGenerator(), RandomSource.create(seed), origin);
        // Fails with the feature id when placement returns false.
        helper.assertTrue(placed, "la feature " + key.location() + " se coloca sobre suelo plano");
    }

    private static int count(ServerLevel level, BlockPos center,
                             Predicate<BlockState> test) {
        int n = 0;
        // Horizontal radius is always the field PAD, even in tests whose slab is wider.
        for (int dx = -PAD; dx <= PAD; dx++) {
            for (int dz = -PAD; dz <= PAD; dz++) {
                // dy -3..3: the four ground layers and three air layers above; 15x15x7 = 1575
                // states checked.
                for (int dy = -3; dy <= 3; dy++) {
                    if (test.test(level.getBlockState(center.offset(dx, dy, dz)))) {
                        n++;
                    }
                }
            }
        }
        return n;
    }
}

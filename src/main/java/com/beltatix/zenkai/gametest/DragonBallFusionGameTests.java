package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.content.blockentity.DragonBalls.DragonBallStructureGenerator;
import com.beltatix.zenkai.registry.ModBlocks;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Fusión de cada juego de esferas: las 7 esferas del mismo juego alrededor del centro
 * funden en el bloque ALL de ese juego.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class DragonBallFusionGameTests {

    private DragonBallFusionGameTests() {
    }

    /** Posiciones (x, z) de las 7 esferas respecto al centro; la cuarta es el propio centro. */
    private static final int[][] H = {{-1,-1},{1,-1},{-1,0},{0,0},{1,0},{-1,1},{1,1}};

    private static void place(ServerLevel level, BlockPos center,
                               java.util.List<java.util.function.Supplier<net.minecraft.world.level.block.Block>> balls,
                               int skip) {
        // Pairs H[i] with balls.get(i), so the list needs at least seven entries. A skip outside
        // 0..6 places all seven. Flag 3 both updates neighbours and sends the change to clients.
        for (int i = 0; i < H.length; i++) {
            if (i == skip) continue;
            level.setBlock(center.offset(H[i][0], 0, H[i][1]), balls.get(i).get().defaultBlockState(), 3);
        }
    }

    private static final java.util.List<java.util.function.Supplier<net.minecraft.world.level.block.Block>> EARTH = java.util.List.of(
            ModBlocks.DRAGON_BALL_1, ModBlocks.DRAGON_BALL_2, ModBlocks.DRAGON_BALL_3,
            ModBlocks.DRAGON_BALL_4, ModBlocks.DRAGON_BALL_5, ModBlocks.DRAGON_BALL_6,
            ModBlocks.DRAGON_BALL_7);

    private static final java.util.List<java.util.function.Supplier<net.minecraft.world.level.block.Block>> NAMEK = java.util.List.of(
            ModBlocks.NAMEK_DRAGON_BALL_1, ModBlocks.NAMEK_DRAGON_BALL_2, ModBlocks.NAMEK_DRAGON_BALL_3,
            ModBlocks.NAMEK_DRAGON_BALL_4, ModBlocks.NAMEK_DRAGON_BALL_5, ModBlocks.NAMEK_DRAGON_BALL_6,
            ModBlocks.NAMEK_DRAGON_BALL_7);

    /** Tierra y Namek forman cada uno su propio bloque. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void eachSetFusesIntoItsOwnBlock(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();

        // La Tierra en su sitio.
        BlockPos center = helper.absolutePos(new BlockPos(3, 2, 3));
        place(level, center, EARTH, 3);          // el centro se coloca aparte
        level.setBlock(center, ModBlocks.DRAGON_BALL_4.get().defaultBlockState(), 3);

        // The && short-circuits, so the block check runs only after tryFormStructure returns true.
        helper.assertTrue(DragonBallStructureGenerator.tryFormStructure(level, center)
                        && level.getBlockState(center).is(ModBlocks.ALL_DRAGON_BALLS.get()),
                "la Tierra funde en ALL_DRAGON_BALLS");
        // Offset (1,0,1) is H[6], where the seventh ball sat. Only that one outer position is
        // checked.
        helper.assertTrue(level.getBlockState(center.offset(1, 0, 1)).isAir(),
                "las seis de fuera desaparecen");

        // Namek en el suyo.
        BlockPos nc = helper.absolutePos(new BlockPos(3, 2, 10));
        place(level, nc, NAMEK, 3);
        level.setBlock(nc, ModBlocks.NAMEK_DRAGON_BALL_4.get().defaultBlockState(), 3);

        helper.assertTrue(DragonBallStructureGenerator.tryFormStructure(level, nc)
                        && level.getBlockState(nc).is(ModBlocks.NAMEK_ALL_DRAGON_BALLS.get()),
                "Namek funde en NAMEK_ALL_DRAGON_BALLS (antes no fundía nunca)");
        helper.succeed();
    }

    /** Dos juegos no se mezclan y un set incompleto no funde. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void setsDoNotMixAndAllSevenAreNeeded(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();

        BlockPos center = helper.absolutePos(new BlockPos(3, 2, 3));
        // place puts DRAGON_BALL_7 at (1,1), and the next call overwrites it with a Namek ball.
        place(level, center, EARTH, 3);
        // Una esfera de Namek en lugar de la séptima de la Tierra.
        level.setBlock(center.offset(1, 0, 1),
                ModBlocks.NAMEK_DRAGON_BALL_7.get().defaultBlockState(), 3);
        level.setBlock(center, ModBlocks.DRAGON_BALL_4.get().defaultBlockState(), 3);

        helper.assertTrue(!DragonBallStructureGenerator.tryFormStructure(level, center),
                "no se mezclan los juegos");

        // Seis del mismo juego tampoco funden.
        BlockPos nc = helper.absolutePos(new BlockPos(3, 2, 10));
        place(level, nc, NAMEK, 3);
        // Removes NAMEK_DRAGON_BALL_7 from (1,1), leaving six balls counting the centre.
        level.setBlock(nc.offset(1, 0, 1), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(nc, ModBlocks.NAMEK_DRAGON_BALL_4.get().defaultBlockState(), 3);

        helper.assertTrue(!DragonBallStructureGenerator.tryFormStructure(level, nc),
                "con seis no se funde");
        helper.succeed();
    }
}

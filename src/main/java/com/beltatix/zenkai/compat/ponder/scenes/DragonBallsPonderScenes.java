/*
 * Builds Ponder scenes for the Earth and Namek dragon ball sets. register attaches one storyboard
 * per set to the combined block and its seven single balls. Both storyboards run fusion, whose
 * flag picks the title, the texts and the resulting block. fusion shows six outer balls in an H
 * and outlines them, then drops the centre ball last. It then swaps all seven for the combined
 * block and explains activation, the cooldown between wishes, and what breaking the block does.
 */
package com.beltatix.zenkai.compat.ponder.scenes;

import com.beltatix.zenkai.registry.ModBlocks;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * Escenas Ponder de las Esferas del Dragón (las dos variantes): cómo FORMAR la H
 * de siete esferas y cómo usarlas.
 */
public final class DragonBallsPonderScenes {

    /**
     * Each scene id is used both to register the storyboard and as the title key in fusion.
     */
    private static final String EARTH_ID = "all_dragon_balls";
    private static final String NAMEK_ID = "namek_all_dragon_balls";

    private DragonBallsPonderScenes() {}

    public static void register(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // The storyboard opens when pondering any of these eight blocks: the combined block or any
        // single ball.
        var earthBalls = helper.forComponents(
                ModBlocks.ALL_DRAGON_BALLS.getId(),
                ModBlocks.DRAGON_BALL_1.getId(), ModBlocks.DRAGON_BALL_2.getId(),
                ModBlocks.DRAGON_BALL_3.getId(), ModBlocks.DRAGON_BALL_4.getId(),
                ModBlocks.DRAGON_BALL_5.getId(), ModBlocks.DRAGON_BALL_6.getId(),
                ModBlocks.DRAGON_BALL_7.getId());
        earthBalls.addStoryBoard(EARTH_ID, (scene, util) -> fusion(scene, util, EARTH_ID, false));

        var namekBalls = helper.forComponents(
                ModBlocks.NAMEK_ALL_DRAGON_BALLS.getId(),
                ModBlocks.NAMEK_DRAGON_BALL_1.getId(), ModBlocks.NAMEK_DRAGON_BALL_2.getId(),
                ModBlocks.NAMEK_DRAGON_BALL_3.getId(), ModBlocks.NAMEK_DRAGON_BALL_4.getId(),
                ModBlocks.NAMEK_DRAGON_BALL_5.getId(), ModBlocks.NAMEK_DRAGON_BALL_6.getId(),
                ModBlocks.NAMEK_DRAGON_BALL_7.getId());
        namekBalls.addStoryBoard(NAMEK_ID, (scene, util) -> fusion(scene, util, NAMEK_ID, true));
    }

    /** Mostrar las 7 esferas en H y formarlas (escena de Ponder). */
    private static void fusion(SceneBuilder scene, SceneBuildingUtil util, String id, boolean namek) {
        scene.title(id, namek ? "Las siete Esferas de Namekusei" : "Las siete Esferas del Dragón");
        // The base plate is 7×7 starting at the origin, so the H at x 2..4 and z 2..4 sits in its
        // middle.
        scene.configureBasePlate(0, 0, 7);
        scene.showBasePlate();
        scene.idle(10);

        // H en la cuadrícula: columnas en (x=2,z=2-4) y (x=4,z=2-4); la última esfera en
        // cerrar la figura es la de (3,3), el centro de la H.
        BlockPos center = util.grid().at(3, 1, 3);
        // The array order sets the appearance order: the left then right ball of each row, for
        // rows z=2, 3 and 4.
        BlockPos[] outer = {
                util.grid().at(2, 1, 2), util.grid().at(4, 1, 2),
                util.grid().at(2, 1, 3), util.grid().at(4, 1, 3),
                util.grid().at(2, 1, 4), util.grid().at(4, 1, 4)
        };

        Selection outerSel = util.select().position(outer[0]);
        // The outline selection starts from outer[0] and adds each remaining position, so the loop
        // begins at 1.
        for (int i = 1; i < outer.length; i++) outerSel = outerSel.add(util.select().position(outer[i]));

        scene.overlay().showText(80)
                .placeNearTarget()
                .pointAt(util.vector().topOf(center))
                .text("Hacen falta las siete esferas del dragón, una de cada estrella");
        // The six outer balls appear 8 ticks apart, which is 48 ticks in total. The centre stays
        // hidden.
        for (BlockPos p : outer) {
            scene.world().showSection(util.select().position(p), Direction.DOWN);
            scene.idle(8);
        }
        scene.idle(40);

        scene.overlay().showOutlineWithText(outerSel, 90)
                .colored(PonderPalette.WHITE)
                .placeNearTarget()
                .text("Colócalas en forma de H: dos columnas de tres esferas, dentro de una rejilla de 3×3");
        scene.idle(100);

        scene.overlay().showOutlineWithText(util.select().position(center), 100)
                .colored(PonderPalette.GREEN)
                .placeNearTarget()
                .text("La ÚLTIMA esfera que pongas debe ser la del CENTRO de la H: es la que cierra la figura");
        scene.idle(20);
        // The centre is shown only after its callout, to illustrate that it must be placed last.
        scene.world().showSection(util.select().position(center), Direction.DOWN);
        scene.idle(90);

        scene.overlay().showText(80)
                .placeNearTarget()
                .pointAt(util.vector().topOf(center))
                .text(namek
                        ? "Al cerrar la H, las siete se funden en un solo bloque: Todas las Esferas de Namekusei"
                        : "Al cerrar la H, las siete se funden en un solo bloque: Todas las Esferas del Dragón");
        scene.idle(30);

        for (BlockPos p : outer) {
            // The outer balls are removed first, then the centre becomes the combined block, so
            // the seven appear to merge into one.
            scene.world().destroyBlock(p);
        }
        scene.idle(6);
        // namek picks which combined block replaces the centre.
        scene.world().setBlock(center,
                (namek ? ModBlocks.NAMEK_ALL_DRAGON_BALLS : ModBlocks.ALL_DRAGON_BALLS).get().defaultBlockState(),
                true);
        scene.effects().indicateSuccess(center);
        scene.idle(70);

        scene.overlay().showText(100)
                .placeNearTarget()
                .pointAt(util.vector().topOf(center))
                .text(namek
                        ? "Clic derecho lo activa: Polunga aún no tiene modelo, así que invoca a Shenlong con 3 deseos"
                        : "Clic derecho lo activa: invoca a Shenlong, hace caer la noche y concede deseos");
        scene.idle(110);

        scene.overlay().showText(100)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(center, Direction.NORTH))
                .text("Cada jugador debe esperar un tiempo entre deseos. Si rompes el bloque, recuperas las siete esferas");
        scene.idle(110);

        // This closes the scene after the last text has had its 110 ticks.
        scene.markAsFinished();
    }
}

/*
 * A client-side development tool that, when a trigger file names a world folder, opens that world
 * from the title screen and then runs a queued plan on client ticks. Each scene in the plan sets
 * the player's race, skin colour mode, gender and the zenkai:ssj4 form on the integrated server,
 * fixes the camera and pose, and saves a screenshot. The static fields are the shared state
 * between ticks: the world to open, a one-time open flag, a tick counter, the next step index and
 * a countdown that delays steps. After the last step it writes done.txt and stops the game.
 */
package com.beltatix.zenkai.client.dev;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Registered only on the client distribution, so onTick never runs on a dedicated server.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class FurShots {

    /**
     * Herramienta de desarrollo: captura el modelo con SSJ4 en varios escenarios
     * (genero, color de piel natural/propio, camara frontal/trasera).
     *
     *   Se activa con el archivo de disparo (primera linea = carpeta del mundo):
     *     "<gamedir>\zenkai_furshots.txt"
     *   Al abrir el juego se carga ese mundo, se recorre un plan de escenarios y, al final,
     *   se cierra. Las capturas salen en <gamedir>/zenkai_furshots/. Borra el archivo de
     *   disparo para apagarlo. (El server integrado es el que procesa la forma.)
     *
     *   Evita que la perdida de foco pause el mundo.
     */
    private static final int WAIT_LOAD = 160;   // ticks de carga antes de empezar el plan
    private static final int WAIT = 40;         // ticks entre pasos (sync/render)

    /**
     * Null means the trigger file has not been checked yet; after the first check the answer is
     * cached for the session.
     */
    private static Boolean enabled;
    private static String world;
    /**
     * Guards the title-screen branch so openWorld is called at most once.
     */
    private static boolean opened;
    /**
     * Counts only ticks spent inside a loaded world, so the load delay starts once the player
     * exists.
     */
    private static int ticks;
    /**
     * Advanced before a step runs, so a step that throws is logged and skipped rather than retried
     * every tick.
     */
    private static int step;
    /**
     * Countdown set by plan steps; while it is above zero each tick only decrements it.
     */
    private static int wait;

    private FurShots() {}

    private static boolean enabled(Minecraft mc) {
        if (enabled == null) {
            // Set to false before reading, so a missing file, an unreadable file or an empty file
            // leaves the tool off.
            enabled = false;
            if (FMLEnvironment.production) return false; // nunca en un jar instalable
            File trigger = new File(mc.gameDirectory, "zenkai_furshots.txt");
            if (trigger.isFile()) {
                try {
                    // An empty file gives an empty list, get(0) throws, and the catch below keeps
                    // enabled false.
                    world = Files.readAllLines(trigger.toPath()).get(0).trim();
                    enabled = !world.isEmpty();
                } catch (Exception ignored) {
                }
            }
        }
        return enabled;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (!enabled(mc)) return;

        if (mc.level != null && mc.player != null) {
            mc.options.pauseOnLostFocus = false;      // evita el overlay de "Juego pausado"
            if (mc.screen instanceof PauseScreen) mc.setScreen(null);

            // WAIT_LOAD is 160 ticks, about eight seconds at the normal 20 ticks per second,
            // before the plan starts.
            if (++ticks < WAIT_LOAD) return;
            // Builds the plan only once, since afterwards PLAN is non-empty or step has moved past
            // zero.
            if (PLAN.isEmpty() && step == 0) buildPlan(mc);
            // For example, after a step sets wait to 40, the next 40 ticks only count down and the
            // 41st tick runs the next step.
            if (wait > 0) { wait--; return; }

            if (step < PLAN.size()) {
                try {
                    PLAN.get(step++).run();
                } catch (Exception ex) {
                    Zenkai.LOGGER.warn("FurShots: paso {} falló", step - 1, ex);
                }
            } else {
                try { Files.writeString(out(mc).toPath().resolve("done.txt"), "ok"); } catch (Exception ignore) {}
                // Turning the flag off makes any tick that arrives before shutdown return
                // immediately.
                enabled = false;
                mc.stop();
            }
        } else if (!opened && mc.screen instanceof TitleScreen) {
            opened = true;
            mc.getWindow().setWindowed(1600, 900);
            // Opens the save folder read from the trigger file, with an empty callback.
            mc.createWorldOpenFlows().openWorld(world, () -> {});
        }
    }

    private static File out(Minecraft mc) {
        File d = new File(mc.gameDirectory, "zenkai_furshots");
        // mkdirs is called on every use and its result is ignored; the directory is returned
        // either way.
        d.mkdirs();
        return d;
    }

    private static final List<Runnable> PLAN = new ArrayList<>();

    private static void buildPlan(Minecraft mc) {
        // {name, cameraType, yaw, visCustom, visFemale}
        scene(mc, "m_natural",       CameraType.THIRD_PERSON_FRONT, 0,   false, false);
        scene(mc, "m_custom",        CameraType.THIRD_PERSON_FRONT, 0,   true,  false);
        scene(mc, "f_natural",       CameraType.THIRD_PERSON_FRONT, 0,   false, true);
        scene(mc, "f_custom",        CameraType.THIRD_PERSON_FRONT, 0,   true,  true);
        scene(mc, "m_natural_back",  CameraType.THIRD_PERSON_BACK,  0,   false, false);
        scene(mc, "m_custom_back",   CameraType.THIRD_PERSON_BACK,  0,   true,  false);
    }

    private static void scene(Minecraft mc, String tag, CameraType cam, float yaw,
                              boolean custom, boolean female) {
        PLAN.add(() -> {                                // asegura raza + visual + SSJ4
            IntegratedServer server = mc.getSingleplayerServer();
            if (server == null) return;
            // The attachment changes are queued onto the server thread, and the first player in
            // the list is the one changed.
            server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
                att.setRace(Race.SAIYAN);
                att.setRaceChosen(true);
                PlayerVisualAttachment vis = PlayerVisualAttachment.get(sp);
                vis.setCustomSkinColor(custom);
                vis.setGender(female ? PlayerVisualAttachment.Gender.FEMALE
                                     : PlayerVisualAttachment.Gender.MALE);
                PlayerLifeCycle.syncVisual(sp);
                sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).setFormId(sp, ResourceLocation.parse("zenkai:ssj4"));
                PlayerLifeCycle.sync(sp);
                PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
            });
            // The camera changes at once on the client while the server work may still be pending,
            // so the 40-tick wait covers syncing and rendering.
            mc.options.setCameraType(cam);
            wait = WAIT;
        });
        PLAN.add(() -> {                                // fija yaw y pitch (misma pose al alternar visual)
            mc.player.setYRot(yaw);
            // Setting the previous rotation too keeps interpolation from drawing a turn between
            // the old and new angles.
            mc.player.yRotO = yaw;
            mc.player.setXRot(10f);
            mc.player.xRotO = 10f;
            wait = 30;
        });
        PLAN.add(() -> capture(mc, tag));
    }

    /**
     * Logs the form id and scale as the client sees them, so each image can be matched with the
     * synced state; a failed capture is only logged and the plan goes on.
     */
    private static void capture(Minecraft mc, String name) {
        if (mc.player != null) {
            Zenkai.LOGGER.info("[FURSHOTS] {} form={} scale={}", name,
                    mc.player.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId(),
                    mc.player.getAttributeValue(Attributes.SCALE));
        }
        try (NativeImage shot = Screenshot.takeScreenshot(mc.getMainRenderTarget())) {
            shot.writeToFile(new File(out(mc), name + ".png"));
        } catch (Exception ex) {
            Zenkai.LOGGER.warn("FurShots: no se pudo capturar {}", name, ex);
        }
    }
}

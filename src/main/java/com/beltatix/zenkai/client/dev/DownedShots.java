package com.beltatix.zenkai.client.dev;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Generador automático de vistas del jugador cursado (derribado). Mismo
 * mecanismo que {@link EntityIdleShots}/{@link FpWeaponShots}: solo en modo
 * local (existe {@code zenkai_downedshots.txt} en la gameDirectory; el archivo
 * contiene el nombre del mundo), fuera de producción.
 *
 * <p>Mantiene al jugador cursado mientras dura el plan, pone el mediodía y
 * dispara varias cámaras: de frente, de perfil, de espaldas, desde arriba y en
 * primera persona.
 *
 * <p>Salida: {@code <gameDirectory>/zenkai_downedshots/} con un PNG por vista y
 * {@code done.txt} al terminar. Cierra el juego solo.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class DownedShots {

    private DownedShots() {}

    /** Ticks de margen tras abrir el mundo hasta empezar el plan. */
    private static final int WAIT_LOAD = 160;

    /**
     * Null until the trigger file is read. It is set to false first, so production mode, a missing
     * file or any read error leave it off for the rest of the session.
     */
    private static Boolean enabled;
    private static String world;
    private static boolean opened;
    private static int ticks;
    private static int step;
    private static int wait;

    /** Plan: un paso por tick libre (vista, captura o espera). */
    private static final List<Runnable> PLAN = new ArrayList<>();

    /**
     * An empty trigger file makes get(0) throw, and that is swallowed. A blank first line also
     * leaves it disabled.
     */
    private static boolean enabled(Minecraft mc) {
        if (enabled == null) {
            enabled = false;
            if (FMLEnvironment.production) return false;
            File trigger = new File(mc.gameDirectory, "zenkai_downedshots.txt");
            if (trigger.isFile()) {
                try {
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

        if (mc.level == null || mc.player == null) {
            // Opens the world only once and only from the title screen. Until it loads, level and
            // player stay null and every tick returns here.
            if (!opened && mc.screen instanceof TitleScreen) {
                opened = true;
                // A fixed window size keeps every capture at the same resolution.
                mc.getWindow().setWindowed(1600, 900);
                mc.createWorldOpenFlows().openWorld(world, () -> {
                });
            }
            return;
        }

        mc.options.pauseOnLostFocus = false;
        // Any open screen is closed so captures show the world, not a menu.
        if (mc.screen != null) mc.setScreen(null);

        // Margen tras cargar el mundo.
        if (++ticks < WAIT_LOAD) return;

        // Se mantiene cursado (resincronizado cada 10 ticks) mientras corre el plan.
        if (step > 0 && ticks % 10 == 0) keepDowned(mc);

        // El plan se construye una sola vez.
        if (PLAN.isEmpty() && step == 0) buildPlan(mc);

        // Set by the previous step. keepDowned above still runs on every tenth tick during the
        // wait.
        if (wait > 0) {
            wait--;
            return;
        }

        if (step < PLAN.size()) {
            // The step index advances before the step runs, so a step that throws is logged and
            // skipped, never retried.
            try { PLAN.get(step++).run(); } catch (Exception ex) {
                Zenkai.LOGGER.warn("DownedShots: paso {} falló", step - 1, ex);
            }
            return;
        }

        try { Files.writeString(out(mc).toPath().resolve("done.txt"), "ok"); } catch (Exception ignored) {}
        // Disabled so the ticks left before the client actually stops do nothing.
        enabled = false;
        mc.stop();
    }

    private static File out(Minecraft mc) {
        File d = new File(mc.gameDirectory, "zenkai_downedshots");
        d.mkdirs();
        return d;
    }

    /** Pone el cuerpo a 0 y marca al jugador como cursado por mucho tiempo, y lo sincroniza. */
    private static void keepDowned(Minecraft mc) {
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null) return;
        server.execute(() -> {
            // Takes the first player in the list, which in a single-player world is the local one.
            ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            att.setBody(0);
            att.flags().setDowned(true);
            // 1,000,000 ticks is about 13.9 hours at 20 ticks per second, far longer than the
            // plan.
            att.flags().setDownedUntil(sp.serverLevel().getGameTime() + 1_000_000L);
            PlayerLifeCycle.sync(sp);
        });
    }

    /** Cambia cámara y orientación y fija cuántos ticks esperar antes de capturar. */
    private static void view(Minecraft mc, CameraType cam, float yaw, float pitch, int w) {
        mc.options.setCameraType(cam);
        mc.player.setYRot(yaw);
        // Previous-tick values are set too, so the interpolated frame does not blend from the old
        // orientation.
        mc.player.yRotO = yaw;
        mc.player.yHeadRot = yaw;
        mc.player.yHeadRotO = yaw;
        mc.player.setXRot(pitch);
        mc.player.xRotO = pitch;
        wait = w;
    }

    private static void buildPlan(Minecraft mc) {
        // Paso 0: mediodía y forma cursada; tercera persona de frente.
        PLAN.add(() -> {
            IntegratedServer server = mc.getSingleplayerServer();
            if (server != null) {
                server.execute(() -> {
                    ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                    server.getCommands().performPrefixedCommand(
                            sp.createCommandSourceStack().withPermission(4), "time set noon");
                });
            }
            // Applied here because the periodic resync only starts once step is above 0.
            keepDowned(mc);
            view(mc, CameraType.THIRD_PERSON_FRONT, 0f, 10f, 60);
        });
        PLAN.add(() -> capture(mc, "front_a")); // de frente
        PLAN.add(() -> wait = 20); // misma vista, segunda captura unos ticks después
        PLAN.add(() -> capture(mc, "front_b"));
        PLAN.add(() -> view(mc, CameraType.THIRD_PERSON_FRONT, 90f, 10f, 20)); // perfil
        PLAN.add(() -> capture(mc, "side_a"));
        PLAN.add(() -> wait = 20); // mismo perfil, segunda captura unos ticks después
        PLAN.add(() -> capture(mc, "side_b"));
        PLAN.add(() -> view(mc, CameraType.THIRD_PERSON_BACK, 0f, 25f, 20)); // de espaldas
        PLAN.add(() -> capture(mc, "back"));
        PLAN.add(() -> view(mc, CameraType.THIRD_PERSON_BACK, 0f, 90f, 20)); // desde arriba
        PLAN.add(() -> capture(mc, "top"));
        PLAN.add(() -> view(mc, CameraType.FIRST_PERSON, 0f, 20f, 20)); // 1.ª persona, mirando algo abajo
        PLAN.add(() -> capture(mc, "first_person"));
    }

    private static void capture(Minecraft mc, String name) {
        try (NativeImage shot = Screenshot.takeScreenshot(mc.getMainRenderTarget())) {
            shot.writeToFile(new File(out(mc), name + ".png"));
        } catch (Exception ex) {
            Zenkai.LOGGER.warn("DownedShots: no se pudo capturar {}", name, ex);
        }
    }
}

package com.beltatix.zenkai.client.dev;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.gui.buttons.ArrowIconButton;
import com.beltatix.zenkai.client.gui.screens.RaceSelectionScreen;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * PRUEBA PUNTUAL (modo desarrollo): captura el flujo de inicio — selección de
 * RAZA y las pantallas que siguen al confirmar — pulsando los botones por código
 * y haciendo una foto en cada pantalla.
 * Solo se activa fuera de producción y si existe el fichero
 * {@code zenkai_raceflow.txt} en el directorio del juego con el nombre del mundo.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class RaceFlowShots {

    /** Ticks de carga del mundo antes de empezar a tomar fotos. */
    private static final int WAIT_LOAD = 160;

    /** Activado = mundo objetivo leído, o null hasta la primera comprobación. */
    private static java.lang.Boolean enabled;
    /** Mundo a entrar desde el menú principal. */
    private static String world;
    /** Ya se mandó abrir el mundo desde el menú principal. */
    private static boolean opened;
    private static int ticks;
    private static int step;
    private static int wait;

    private RaceFlowShots() {}

    /**
     * Solo se activa fuera de producción y si existe el fichero de control
     * zenkai_raceflow.txt con un nombre de mundo no vacío en la primera línea.
     * Se evalúa una sola vez.
     */
    private static boolean enabled(Minecraft mc) {
        // Evaluated once: the flag is set to false first, so production builds, a missing file or
        // any read error leave it off for the rest of the session.
        if (enabled == null) {
            enabled = false;
            if (FMLEnvironment.production) return false;
            File trigger = new File(mc.gameDirectory, "zenkai_raceflow.txt");
            if (trigger.isFile()) {
                // An empty file makes get(0) throw; that is caught and the flag stays false, as it
                // does for a blank first line.
                try { world = Files.readAllLines(trigger.toPath()).get(0).trim();
                    enabled = !world.isEmpty(); } catch (Exception ignored) {}
            }
        }
        return enabled;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (!enabled(mc)) return;
        if (mc.level != null && mc.player != null) {
            // Sin auto-pausa al perder el foco de la ventana.
            mc.options.pauseOnLostFocus = false;
            // Si el juego entró en pausa, salir de ella para seguir el flujo
            // (los clics los hacemos por código igualmente).
            if (mc.screen instanceof PauseScreen) {
                // In single player an open pause screen halts the integrated world, so closing it
                // each tick keeps the steps and their waits moving.
                mc.setScreen(null);
            }
            // Counts only ticks spent in a world: 160 ticks is about 8 s at 20 ticks per second.
            if (++ticks < WAIT_LOAD) return;
            // Built once. Once step has moved past 0 the plan is never rebuilt, even if it is
            // later emptied.
            if (PLAN.isEmpty() && step == 0) buildPlan(mc);
            // Each step's wait is spent one client tick per unit before the next step runs, e.g.
            // wait = 40 is about 2 s.
            if (wait > 0) { wait--; return; }
            if (step < PLAN.size()) {
                // step advances before running, so a step that throws is logged and skipped, not
                // retried. That is why the log uses step - 1.
                try { PLAN.get(step++).run(); } catch (Exception ex) {
                    Zenkai.LOGGER.warn("RaceFlowShots: paso {} falló", step - 1, ex);
                }
                return;
            }
            // Fin: marcar DONE y CERRAR EL JUEGO.
            try { Files.writeString(out(mc).toPath().resolve("done.txt"), "ok"); }
            catch (Exception ignore) {}
            // Se desactiva ANTES de cerrar.
            enabled = false;
            mc.stop();
            return;
        }
        // The world is opened only once, and only from the title screen.
        if (opened || !(mc.screen instanceof TitleScreen)) return;
        opened = true;
        mc.getWindow().setWindowed(1600, 900);
        mc.createWorldOpenFlows().openWorld(world, () -> {});
    }

    private static final List<Runnable> PLAN = new ArrayList<>();

    private static void buildPlan(Minecraft mc) {
        // 1) ARRANQUE LIMPIO: tras entrar al mundo, mandar por comandos
        //    (permiso 4) el reset total y sumar TP de sobra.
        PLAN.add(() -> {
            log(mc, "inicio");
            command(mc, "zenkai reset full @s");
            command(mc, "zenkai tp add @s 1000000000");
            // The commands are queued on the server thread, so this wait lets them apply before
            // the next step logs the state.
            wait = 40;
        });
        // 1b) Abrir DIRECTO la pantalla de RAZA.
        PLAN.add(() -> {
            log(mc, "tras reset");
            mc.setScreen(new RaceSelectionScreen());
            wait = 20;
        });
        // 1c) Elegir raza navegando la FRANJA: pulsar dos veces la segunda flecha.
        PLAN.add(() -> {
            pressArrow(mc, 1);
            pressArrow(mc, 1);
            wait = 10;
        });
        PLAN.add(() -> {
            capture(mc, "01_raza");
            log(mc, "raza elegida en pantalla");
            wait = 5;
        });
        // 2) En cada pantalla del setup: foto y pulsar "siguiente" o "confirmar".
        for (int i = 0; i < 25; i++) {
            final int n = i;
            PLAN.add(() -> {
                if (mc.screen == null) return;
                String name = mc.screen.getClass().getSimpleName();
                capture(mc, String.format("%02d_%s", n + 2, name));
                // "next" is tried first; "confirm" is pressed only when no active "next" button
                // exists.
                boolean ok = press(mc, "screen.zenkai.next")
                        || press(mc, "screen.zenkai.confirm");
                log(mc, "pulsado en " + name + (ok ? "" : " (SIN botón)"));
                wait = 10;
            });
        }
        // 3) Tras confirmar: esperar unos segundos y hacer la foto final.
        PLAN.add(() -> { log(mc, "tras confirmar"); wait = 60; });
        // 60 ticks is about 3 s at 20 ticks per second, which matches the log label.
        PLAN.add(() -> { log(mc, "3 s después"); capture(mc, "99_final"); wait = 5; });
    }

    /**
     * Pulsa un botón visible/activo cuyo mensaje traducible sea la llave dada
     * (key exacta, no contains).
     */
    private static boolean press(Minecraft mc, String key) {
        if (mc.screen == null) return false;
        for (GuiEventListener w : mc.screen.children()) {
            // Only buttons whose message is a translatable component with exactly this key match.
            // Buttons with literal text are skipped.
            if (w instanceof AbstractButton b
                    && b.visible && b.active
                    && b.getMessage().getContents()
                            instanceof TranslatableContents tc
                    && tc.getKey().equals(key)) {
                b.onPress();
                return true;
            }
        }
        return false;
    }

    /** Pulsa la flecha ArrowIconButton número index de la pantalla actual. */
    private static void pressArrow(Minecraft mc, int index) {
        if (mc.screen == null) return;
        int k = 0;
        for (GuiEventListener w : mc.screen.children()) {
            if (w instanceof ArrowIconButton b) {
                // The zero-based index counts only ArrowIconButtons, in children() order. With too
                // few arrows nothing is pressed.
                if (k++ == index) { b.onPress(); return; }
            }
        }
    }

    /** Ejecuta un comando con permiso 4 sobre el servidor integrado (el jugador
     *  re-resuelto por UUID en su propio hilo, nunca un player capturado). */
    private static void command(Minecraft mc, String cmd) {
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null || mc.player == null) return;
        UUID id = mc.player.getUUID();
        // The player is looked up by UUID on the server thread when the task runs. If they have
        // left by then, nothing happens.
        server.execute(() -> {
            ServerPlayer sp =
                    server.getPlayerList().getPlayer(id);
            if (sp != null) {
                server.getCommands().performPrefixedCommand(
                        sp.createCommandSourceStack().withPermission(4), cmd);
            }
        });
    }

    /** Registra el estado de la COPIA CLIENTE y de la COPIA SERVIDOR de las
     *  estadísticas del jugador en el mismo momento, junto a la pantalla actual. */
    private static void log(Minecraft mc, String what) {
        // Assumes mc.player is set. Every plan step runs only while a level and a player exist.
        var c = mc.player.getData(ZenkaiDataAttachments.PLAYER_STATS.get());
        String srv = "?";
        IntegratedServer server = mc.getSingleplayerServer();
        if (server != null) {
            ServerPlayer sp =
                    server.getPlayerList().getPlayer(mc.player.getUUID());
            if (sp != null) {
                var s = PlayerStatsAttachment.get(sp);
                srv = s.getRace() + " raceChosen=" + s.isRaceChosen()
                        + " styleChosen=" + s.isStyleChosen()
                        + " reincarnating=" + s.isReincarnating()
                        + " inOtherworld=" + s.isInOtherworld();
            }
        }
        Zenkai.LOGGER.info("[RACEFLOW] {} | pantalla={} | cliente: {} raceChosen={} styleChosen={} | servidor: {}",
                what,
                mc.screen == null ? "-" : mc.screen.getClass().getSimpleName(),
                c.getRace(), c.isRaceChosen(), c.isStyleChosen(), srv);
    }

    private static File out(Minecraft mc) {
        File d = new File(mc.gameDirectory, "zenkai_raceflow");
        d.mkdirs();
        return d;
    }

    private static void capture(Minecraft mc, String name) {
        // try-with-resources closes the native image even if writing fails.
        try (NativeImage shot =
                     Screenshot.takeScreenshot(mc.getMainRenderTarget())) {
            shot.writeToFile(new File(out(mc), name + ".png"));
        } catch (Exception ex) {
            Zenkai.LOGGER.warn("RaceFlowShots: no se pudo capturar {}", name, ex);
        }
    }
}

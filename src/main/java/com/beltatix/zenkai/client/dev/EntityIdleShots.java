package com.beltatix.zenkai.client.dev;

import com.beltatix.zenkai.Zenkai;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Generador automático de frames del {@code idle} de una entidad. Mismo
 * mecanismo que {@link FpWeaponShots}: solo en modo local (existe
 * {@code zenkai_idleshots.txt} en la {@code gameDirectory}, con el nombre del
 * mundo en la primera línea y el id de la entidad en la segunda), fuera de
 * producción.
 *
 * <p>Al abrir el mundo, vía el integrated server pone el mediodía y summonea la
 * entidad con {@code NoAI} 3 bloques delante del jugador, mirando a cámara.
 * Después captura {@link #FRAMES} frames, uno cada {@link #EVERY} ticks, en
 * {@code <gameDirectory>/zenkai_idleshots/frame_NN.png}, escribe
 * {@code done.txt} al terminar y cierra el juego solo.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class EntityIdleShots {

    private EntityIdleShots() {}

    /** Ticks de margen tras abrir el mundo hasta arrancar la captura. */
    private static final int WAIT_LOAD = 160;

    /** Frames a capturar. */
    private static final int FRAMES = 8;

    /** Ticks de juego entre captura y captura. */
    private static final int EVERY = 10;

    /**
     * Null until the trigger file is read. It stays false in production, when the file has no
     * second line (get(1) throws) or when either line is blank.
     */
    private static Boolean enabled;
    /** Mundo a abrir (no es null al estar enabled). */
    private static String world;
    /** Id de la entidad a summonear. */
    private static String entity;
    private static boolean opened;
    private static boolean summoned;
    private static int ticks;
    private static int frame;

    private static boolean enabled(Minecraft mc) {
        if (enabled == null) {
            enabled = false;
            if (FMLEnvironment.production) return false;
            File trigger = new File(mc.gameDirectory, "zenkai_idleshots.txt");
            if (trigger.isFile()) {
                try {
                    List<String> l = Files.readAllLines(trigger.toPath());
                    world = l.get(0).trim();
                    entity = l.get(1).trim();
                    enabled = !world.isEmpty() && !entity.isEmpty();
                } catch (Exception ignored) {}
            }
        }
        return enabled;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (!enabled(mc)) return;

        if (mc.level == null || mc.player == null) {
            // Opens the world once, from the title screen.
            if (!opened && mc.screen instanceof TitleScreen) {
                opened = true;
                mc.getWindow().setWindowed(1600, 900);
                mc.createWorldOpenFlows().openWorld(world, () -> {});
            }
            return;
        }
        mc.options.pauseOnLostFocus = false;
        if (mc.screen != null) mc.setScreen(null);
        if (++ticks < WAIT_LOAD) return;

        if (!summoned) {
            summoned = true;
            // Todo en el server thread (la API de entidades no es thread-safe).
            IntegratedServer server = mc.getSingleplayerServer();
            // The UUID is read on the client thread and the player is looked up by it on the
            // server thread. If the player is not found, nothing is summoned but frames are still
            // taken.
            UUID id = mc.player.getUUID();
            if (server != null) {
                server.execute(() -> {
                    ServerPlayer sp = server.getPlayerList().getPlayer(id);
                    if (sp == null) return;
                    CommandSourceStack src =
                            sp.createCommandSourceStack().withPermission(4);
                    // Día; la cámara mira +Z, así que el summon 3 bloques adelante cae
                    // justo en cámara. Rotation 180 hace que la entidad mire a cámara.
                    server.getCommands().performPrefixedCommand(src, "time set noon");
                    // Orienta al jugador hacia +Z antes de summonear.
                    sp.teleportTo(sp.serverLevel(), sp.getX(), sp.getY(), sp.getZ(), 0f, 10f);
                    // Locale.ROOT keeps a dot as the decimal separator. Under a comma locale, the
                    // formatted coordinates would break the command.
                    server.getCommands().performPrefixedCommand(src, String.format(
                            Locale.ROOT,
                            "summon %s %.2f %.2f %.2f {NoAI:1b,Rotation:[180f,0f],Tags:[\"zenkai_idleshot\"]}",
                            entity, sp.getX(), sp.getY(), sp.getZ() + 3.0));
                });
            }
            // Rewinding to 120 makes the next ticks count from 121 up to 160 again, so the first
            // frame comes 40 ticks after the summon.
            ticks = WAIT_LOAD - 40; // pequeño margen para que carguen la entidad y su animación
            return;
        }

        // Frames fall on ticks 160, 170, … 230. On tick 240 all 8 are done and the game stops.
        if ((ticks - WAIT_LOAD) % EVERY != 0) return;
        if (frame < FRAMES) {
            capture(mc, String.format("frame_%02d", frame++));
            return;
        }
        // Write errors are ignored; the game stops either way.
        try { Files.writeString(out(mc).toPath().resolve("done.txt"), "ok"); } catch (Exception ignored) {}
        enabled = false;
        mc.stop();
    }

    private static File out(Minecraft mc) {
        File d = new File(mc.gameDirectory, "zenkai_idleshots");
        d.mkdirs();
        return d;
    }

    private static void capture(Minecraft mc, String name) {
        try (NativeImage shot = Screenshot.takeScreenshot(mc.getMainRenderTarget())) {
            shot.writeToFile(new File(out(mc), name + ".png"));
        } catch (Exception ex) {
            Zenkai.LOGGER.warn("EntityIdleShots: no se pudo capturar {}", name, ex);
        }
    }
}

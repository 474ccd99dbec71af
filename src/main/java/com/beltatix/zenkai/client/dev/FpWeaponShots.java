package com.beltatix.zenkai.client.dev;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.kiweapon.KiWeaponVfx;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.combat.KiInfusion;
import com.beltatix.zenkai.feature.kiweapon.KiWeaponState;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.feature.skills.SkillToggles;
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Generador automático de capturas de las armas de ki en primera persona. Solo
 * actúa en modo local (existe {@code zenkai_fpshots.txt} en la gameDirectory,
 * con el nombre del mundo en la primera línea) y fuera de producción.
 *
 * <p>Por cada variante: para cada hora del día ({@link #TIMES}) y cada pitch
 * ({@link #PITCHES}) fija el arma en el estado del cliente, recorta la captura
 * a un tile y lo pega en una hoja 2×2; además captura una vista sin halo de la
 * mano y otra en tercera persona. Si la segunda línea del archivo es
 * {@code infuse}, en su lugar muestra la infusión de ki sobre una espada de
 * diamante en primera y tercera persona.
 *
 * <p>Salida: {@code <gameDirectory>/zenkai_fpshots/} con los tiles en
 * {@code tiles/}, una hoja por variante y {@code done.txt} al terminar. Cierra
 * el juego solo.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class FpWeaponShots {

    private FpWeaponShots() {}

    /** Variantes de arma de ki a capturar. */
    private static final String[] VARIANTS = {"ki_sword", "ki_axe", "ki_mace", "ki_scythe", "ki_hammer"};

    /** Horas del día (mediodía y medianoche): una fila del sheet cada una. */
    private static final long[] TIMES = {6000L, 18000L};

    /** Pitch de la cámara: una columna del sheet cada uno. */
    private static final float[] PITCHES = {-35f, 15f};

    /** Ticks de espera tras cambiar la hora del día o preparar la escena. */
    private static final int WAIT_TIME = 40;

    /** Ticks entre pose y captura dentro de una escena. */
    private static final int WAIT_SHOT = 10;

    /** Margen tras abrir el mundo hasta arrancar el plan. */
    private static final int WAIT_LOAD = 160;

    /**
     * Null until the trigger file is read. Production mode, an empty file or a blank first line
     * leave it off.
     */
    private static Boolean enabled;
    /** Mundo a abrir (no es null al estar enabled). */
    private static String world;
    private static boolean opened;
    private static int ticks;
    private static int step;
    private static int wait;

    /** Plan: un paso por tick libre (escena, captura o guardado del sheet). */
    private static final List<Runnable> PLAN = new ArrayList<>();

    private static boolean enabled(Minecraft mc) {
        if (enabled == null) {
            enabled = false;
            if (FMLEnvironment.production) return false;
            File trigger = new File(mc.gameDirectory, "zenkai_fpshots.txt");
            if (trigger.isFile()) {
                try {
                    world = Files.readAllLines(trigger.toPath()).get(0).trim();
                    enabled = !world.isEmpty();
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
            if (!opened && mc.screen instanceof TitleScreen) {
                opened = true;
                mc.getWindow().setWindowed(1600, 900);
                mc.createWorldOpenFlows().openWorld(world, () -> {});
            }
            return;
        }

        mc.options.pauseOnLostFocus = false;
        // Only the pause screen is closed; any other screen stays open.
        if (mc.screen instanceof PauseScreen) mc.setScreen(null);
        if (++ticks < WAIT_LOAD) return;

        // Built on the first tick past the load margin and never rebuilt.
        if (PLAN.isEmpty() && step == 0) buildPlan(mc);

        if (wait > 0) {
            wait--;
            return;
        }
        // step advances before the step runs, so each step runs exactly once.
        if (step < PLAN.size()) { PLAN.get(step++).run(); return; }

        try { Files.writeString(out(mc).toPath().resolve("done.txt"), "ok"); } catch (Exception ignored) {}
        enabled = false;
        mc.stop();
    }

    private static File out(Minecraft mc) {
        File d = new File(mc.gameDirectory, "zenkai_fpshots");
        // Creates the tiles subfolder as well, and capture writes into it through this method.
        new File(d, "tiles").mkdirs();
        return d;
    }

    /**
     * Escena de infusión: se activa cuando la segunda línea del archivo
     * disparador es {@code infuse}.
     */
    private static boolean infuseScene() {
        // Rereads the trigger file. A missing or different second line selects the weapon plan.
        try {
            List<String> lines = Files.readAllLines(new File(
                    Minecraft.getInstance().gameDirectory, "zenkai_fpshots.txt").toPath());
            return lines.size() > 1 && lines.get(1).trim().equals("infuse");
        } catch (Exception e) {
            return false;
        }
    }

    private static void buildInfusePlan(Minecraft mc) {
        // Grants ki_infuse at level 1, turns it on and puts a diamond sword in slot 0. Then, for
        // each time of day, it captures first and third person. sheet is never created in this
        // plan, so only tiles are written.
        PLAN.add(() -> {
            IntegratedServer server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                PlayerStatsAttachment.get(sp).skills().grant("ki_infuse", 1);
                SkillToggles.set(sp, "ki_infuse", true);
                sp.getInventory().selected = 0;
                sp.getInventory().setItem(0,
                        new ItemStack(Items.DIAMOND_SWORD));
            });
            wait = WAIT_TIME;
        });
        for (int ti = 0; ti < TIMES.length; ti++) {
            // Copied to locals so each lambda keeps the value of its own iteration.
            long time = TIMES[ti];
            int row = ti;
            PLAN.add(() -> {
                IntegratedServer server = mc.getSingleplayerServer();
                if (server != null) server.execute(() -> server.overworld().setDayTime(time));
                wait = WAIT_TIME;
            });
            for (CameraType cam : new CameraType[] {
                    CameraType.FIRST_PERSON,
                    CameraType.THIRD_PERSON_FRONT}) {
                PLAN.add(() -> {
                    // Pitch por cámara: -30 en primera persona, 15 en tercera.
                    mc.options.setCameraType(cam);
                    Player pl = mc.player;
                    pl.getInventory().selected = 0;
                    pl.setYRot(0f); pl.yRotO = 0f;
                    float pitchI = cam.isFirstPerson() ? -30f : 15f;
                    pl.setXRot(pitchI); pl.xRotO = pitchI;
                    // ══ DIAGNÓSTICO ══════════════════════════════════════════════════
                    // Log de los insumos de cada decisión de la infusión en el cliente.
                    Zenkai.LOGGER.info(
                            "[DIAG-INFUSE] cam={} skillLevel={} toggleOn={} cfgGlow={} attackDmg={} hasWeapon={} active={} item={}",
                            cam,
                            SkillEffects.level(pl, "ki_infuse"),
                            SkillToggles.isOn(pl, "ki_infuse"),
                            ClientConfig.kiInfuseGlow(),
                            KiInfusion.attackDamageOf(pl),
                            KiInfusion.hasWeapon(pl),
                            KiWeaponVfx.infuseGlowActive(pl),
                            pl.getMainHandItem());
                    // También lado SERVIDOR.
                    IntegratedServer srv = mc.getSingleplayerServer();
                    if (srv != null) srv.execute(() -> {
                        ServerPlayer sp = srv.getPlayerList().getPlayers().get(0);
                        Zenkai.LOGGER.info(
                                "[DIAG-INFUSE] SERVIDOR attackDmg={} hasWeapon={} item={} mods={}",
                                KiInfusion.attackDamageOf(sp),
                                KiInfusion.hasWeapon(sp),
                                sp.getMainHandItem(),
                                sp.getAttribute(Attributes.ATTACK_DAMAGE).getModifiers());
                    });
                    // ══ FIN DIAGNÓSTICO ══════════════════════════════════════════════
                    wait = 20; // que entre el re-render con cam+pitch, y capturar
                });
                // Both infusion captures use column 0, so their tile names differ only by fp/tp
                // and row.
                PLAN.add(() -> capture(mc, "infuse_" + (cam.isFirstPerson() ? "fp" : "tp"), row, 0));
            }
        }
    }

    /**
     * Created at the start of each variant, then written, closed and set to null at its end. It
     * stays null during the infusion plan.
     */
    private static NativeImage sheet; // hoja 2×2 de la variante en curso

    private static void buildPlan(Minecraft mc) {
        // Sin pausa al perder foco: con el juego pausado el plan no avanza.
        mc.options.pauseOnLostFocus = false;
        // The infusion plan replaces the weapon plan entirely.
        if (infuseScene()) { buildInfusePlan(mc); return; }
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        Player p = mc.player;
        // Selecciona el primer slot vacío del hotbar y deja vacío el slot seleccionado.
        for (int i = 0; i < 9; i++) {
            if (p.getInventory().getItem(i).isEmpty()) {
                p.getInventory().selected = i;
                break;
            }
        }
        // If no hotbar slot is empty, the already selected slot is emptied and its item discarded.
        p.getInventory().setItem(p.getInventory().selected, ItemStack.EMPTY);

        for (String v : VARIANTS) {
            // 1600×1292 holds the 2×2 grid of 800×646 tiles: two times of day by two pitches.
            PLAN.add(() -> sheet = new NativeImage(1600, 1292, true));
            for (int ti = 0; ti < TIMES.length; ti++) {
                int row = ti;
                long time = TIMES[ti];
                PLAN.add(() -> {
                    IntegratedServer server = mc.getSingleplayerServer();
                    if (server != null) server.execute(() -> server.overworld().setDayTime(time));
                    wait = WAIT_TIME;
                });
                for (int pi = 0; pi < PITCHES.length; pi++) {
                    int col = pi;
                    float pitch = PITCHES[pi];
                    PLAN.add(() -> {
                        // Fija la variante en el estado del arma del cliente y la pose de la escena.
                        Player pl = mc.player;
                        KiWeaponState.clientSet(pl.getId(), v, "",
                            pl.level().getGameTime() - 200L);
                        pl.setYRot(0f); pl.yRotO = 0f;
                        pl.setXRot(pitch); pl.xRotO = pitch;
                        wait = WAIT_SHOT;
                    });
                    PLAN.add(() -> capture(mc, v, row, col));
                }
            }
            // Captura sin el halo de la mano (col=-1: sin celda en el sheet).
            PLAN.add(() -> {
                // Turned back on two steps later. capture catches its own errors, so that step
                // always runs.
                KiWeaponVfx.handHaloEnabled = false;
                wait = WAIT_SHOT;
            });
            PLAN.add(() -> capture(mc, v + "_nohalo", -1, -1));
            PLAN.add(() -> KiWeaponVfx.handHaloEnabled = true);
            // Captura en tercera persona (sin celda en el sheet).
            PLAN.add(() -> {
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                wait = 20;
            });
            PLAN.add(() -> capture(mc, v + "_tp", -1, -1));
            // Back to first person so the next variant starts like the first.
            PLAN.add(() -> {
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                wait = 10;
            });
            PLAN.add(() -> {
                // A write failure is ignored, but the sheet is still closed and cleared.
                try {
                    sheet.writeToFile(new File(out(mc), v + ".png"));
                } catch (Exception ignored) {}
                sheet.close();
                sheet = null;
            });
        }
    }

    private static void capture(Minecraft mc, String variant, int row, int col) {
        try (NativeImage shot = Screenshot.takeScreenshot(mc.getMainRenderTarget())) {
            int w = shot.getWidth();
            int h = shot.getHeight();
            // Recorte: desde el 36% del ancho (50% en infusión FP) y el 22% del alto,
            // media pantalla de ancho hasta el borde inferior.
            int x0 = (int) (w * (variant.startsWith("infuse_fp") ? 0.5f : 0.36f));
            int y0 = (int) (h * 0.22f);
            int cw = (int) (w * 0.5f);
            int ch = h - y0;
            // With a 1600×900 capture, x0 = 576 (800 for infuse_fp) and y0 = 198, giving an
            // 800×702 crop scaled into the tile. 0.5 + 0.5 reaches the right edge exactly.
            try (NativeImage tile = new NativeImage(800, 646, true)) {
                shot.resizeSubRectTo(x0, y0, cw, ch, tile);
                // Tile crudo por variante+celda.
                tile.writeToFile(new File(out(mc), "tiles/" + variant + "_" + row + "_" + col + ".png"));
                // row<0 = sin celda en el sheet.
                if (sheet != null && row >= 0)
                    tile.copyRect(sheet, 0, 0, col * 800, row * 646, 800, 646, false, false);
            }
        } catch (Exception ex) {
            // A failed capture is logged and the plan goes on; that sheet cell is left as it was.
            Zenkai.LOGGER.warn("FpWeaponShots: no se pudo capturar {}", variant, ex);
        }
    }
}

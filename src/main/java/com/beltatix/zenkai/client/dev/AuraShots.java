/*
 * Runs an unattended screenshot session of the aura renderer from the client tick loop. On the
 * first tick a trigger file in the game directory decides whether the harness runs, which world it
 * opens from the title screen and which plan mode applies. Once the player has spent a grace
 * period in the world, buildPlan fills PLAN with Runnable steps, and onTick runs one step per
 * tick; any step can set a countdown of idle ticks first. The steps share static state: active
 * scene, orientation and movement overrides, and debug flags on other aura classes. hold reapplies
 * that state to the player every tick and onFrame reapplies it before each frame. When PLAN is
 * used up, the baseline look is restored, done.txt is written and the game is stopped.
 */
package com.beltatix.zenkai.client.dev;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.aura.AuraChargeGroundFx;
import com.beltatix.zenkai.client.aura.AuraClientState;
import com.beltatix.zenkai.client.aura.AuraTiltController;
import com.beltatix.zenkai.client.aura.compose.AuraBodyParams;
import com.beltatix.zenkai.client.aura.compose.AuraDebug;
import com.beltatix.zenkai.client.aura.compose.AuraDynamics;
import com.beltatix.zenkai.client.aura.flame.AuraFlameTuning;
import com.beltatix.zenkai.client.aura.silhouette.SilhouetteFlameRenderer;
import com.beltatix.zenkai.compat.IrisCompat;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.forms.KaiokenTier;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import org.joml.Vector3f;

/**
 * Harness de capturas del aura para desarrollo. Activo solo fuera de producción y
 * si existe la baliza {@code zenkai_aurashots.txt} en el directorio del juego
 * (primera línea: id del mundo; segunda, opcional: modo del plan). Entra solo al
 * mundo, ejecuta el plan de capturas, guarda todo en {@code zenkai_aurashots/} y
 * cierra el juego.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class AuraShots {
    /**
     * Only static members are used; the class is never instantiated.
     */
    private AuraShots() {}

    /**
     * A visual variant applied by setLook. fps, bands3, whiteCap and topFill are copied into
     * AuraDebug fields. tuning maps flame parameter keys, or body keys prefixed with "b.", to
     * values, and family goes to AuraDebug.familyOverride. Zero and null fields are written too,
     * so each look overwrites every field the previous look set.
     */
    private record Look(String id, float fps, boolean bands3, float whiteCap, float topFill,
                        Map<String, Float> tuning, String family) {
        /**
         * Short form used by the built-in looks: top fill 0, an empty tuning map and no family
         * override.
         */
        Look(String id, float fps, boolean bands3, float whiteCap) {
            this(id, fps, bands3, whiteCap, 0f, Map.of(), null);
        }
    }
    /**
     * The state hold forces on the player each tick: form id, kaioken tier, the forced flying
     * state, and bodyOnly, which sets AuraDebug.solo to "body". firstPerson gives hold a default
     * pitch of -10 and makes the default plan use the first person camera. In capture it selects
     * the full-width crop with 640 px output.
     */
    private record Scene(String id, ResourceLocation form, KaiokenTier kaioken,
                         boolean flying, boolean firstPerson, boolean bodyOnly) {
        /**
         * Convenience constructor with bodyOnly false, used by every scene except the body-only
         * ones.
         */
        Scene(String id, ResourceLocation form, KaiokenTier kaioken, boolean flying, boolean firstPerson) {
            this(id, form, kaioken, flying, firstPerson, false);
        }
    }

    /**
     * Baseline look with all numeric fields 0 and no tuning. onTick also applies it once the plan
     * is finished.
     */
    private static final Look CURRENT = new Look("actual", 0f, false, 0f);
    /**
     * Combines all three options: stepped 8 fps, three bands and white cap 0.10. It is reused as
     * the second look of the night contrast pair.
     */
    private static final Look ALL8 = new Look("todo8", 8f, true, 0.10f);
    /**
     * Looks tried for every scene in the default plan, in this order. Each one yields FRAMES
     * captures per scene.
     */
    private static final Look[] LOOKS = {
            CURRENT,
            new Look("saltos8", 8f, false, 0f),
            new Look("bandas3", 0f, true, 0f),
            new Look("tope", 0f, false, 0.10f),
            ALL8
    };
    /** Looks extra de fps, solo para la escena ssj1. */
    private static final Look[] FPS_EXTRA = {
            new Look("todo6", 6f, true, 0.10f),
            new Look("todo12", 12f, true, 0.10f)
    };

    /**
     * Shared by several scenes, so they all point at the same form id.
     */
    private static final ResourceLocation SSJ1 = ResourceLocation.parse("zenkai:ssj1");
    /**
     * Scenes of the default plan, in capture order. tunePlan uses SCENES[1] (ssj1) and SCENES[3]
     * (kaioken), and cameraPlan uses SCENES[2] (blue), so reordering this array changes those
     * plans too.
     */
    private static final Scene[] SCENES = {
            new Scene("base", FormIds.BASE, KaiokenTier.OFF, false, false),
            new Scene("ssj1", SSJ1, KaiokenTier.OFF, false, false),
            new Scene("blue", ResourceLocation.parse("zenkai:ssj_blue"), KaiokenTier.OFF, false, false),
            new Scene("kaioken", FormIds.BASE, KaiokenTier.X10, false, false),
            new Scene("ssj1_vuelo", SSJ1, KaiokenTier.OFF, true, false),
            new Scene("ssj1_1p", SSJ1, KaiokenTier.OFF, false, true),
            new Scene("ssj1_cuerpo", SSJ1, KaiokenTier.OFF, false, false, true)
    };
    /**
     * Consecutive captures taken per scene and look in the default and tune plans, one per tick.
     */
    private static final int FRAMES = 24;
    /**
     * Minecraft day-time values in ticks: 6000 is noon and 18000 is midnight. setTime passes them
     * to setDayTime.
     */
    private static final long DAY = 6_000L;
    private static final long NIGHT = 18_000L;
    /** Ticks de gracia para entrar al mundo antes de armar el plan. */
    private static final int WAIT_LOAD = 160;
    /**
     * Idle ticks after a time change, so the new lighting is in place before the next capture.
     */
    private static final int WAIT_TIME = 40;
    /**
     * Idle ticks after switching scene, so the form and aura have settled before the look changes.
     */
    private static final int WAIT_SCENE = 30;

    /**
     * Tri-state flag. null means the trigger file has not been read yet; after the first call it
     * holds the result, and onTick sets it to false when the plan finishes.
     */
    private static Boolean enabled;
    /**
     * World folder name from the first line of the trigger file. It is handed to openWorld.
     */
    private static String world;
    /**
     * Makes sure openWorld is requested only once, even if the title screen shows again.
     */
    private static boolean opened;
    /**
     * Counts every tick spent in a world. Plan steps start only once it reaches WAIT_LOAD.
     */
    private static int ticks;
    /**
     * Index of the next PLAN entry to run. Together with an empty PLAN, a value of 0 tells onTick
     * the plan has not been built yet.
     */
    private static int step;
    /**
     * Idle countdown. While it is above zero, onTick decrements it instead of running a step, so a
     * step that sets wait = N leaves N ticks before the next step runs.
     */
    private static int wait;
    /**
     * Ordered steps built once by buildPlan and its helpers. Lambdas capture their loop values, so
     * each step replays exactly the scene, look and frame it was built for.
     */
    private static final List<Runnable> PLAN = new ArrayList<>();
    /** Escena que se reaplica al jugador en cada tick. */
    private static Scene active;
    /**
     * FOV read in buildPlan before it is forced to 100, and restored by each plan's final step.
     */
    private static int savedFov = 70;

    /** Modo "tune": looks leídos de la baliza a partir de la 3ª línea.
     * Línea: {@code id|fps bandas3 tope relleno|clave=valor ...}. */
    private static final List<Look> TUNE = new ArrayList<>();
    /** Modo "camara": barrido de pitch atrás y frente, con y sin aura. */
    private static boolean cameraMode;
    /** Modo "humo": diagnóstico del contorno, casos de render y series día/noche. */
    private static boolean smokeMode;
    /** Modo "humo_shaders": contorno apagado vs encendido por escena y cámara. */
    private static boolean smokeShadersMode;
    /**
     * When non-null, hold uses it as the pitch instead of the scene default of -10 (first person)
     * or 0.
     */
    private static Float pitchOverride;
    /**
     * When null, hold uses yaw 0.
     */
    private static Float yawOverride;
    /** Modo "humo_prueba": giros, cabeceo y series estables. */
    private static boolean smokeTestMode;
    /** Modo "revision": contornos, lágrimas, legendarios, Ultra Ego, Majin Malvado y estelas. */
    private static boolean reviewMode;
    /** Modo "humo_momentaneo": pelo sin aura y series de carga y suelta. */
    private static boolean momentaryMode;
    /** Formas divinas; la 3ª línea de la baliza puede listar las formas separadas por espacios. */
    private static boolean divineMode;
    /** Modo "divinas_suelo": carga en tierra con efectos de suelo y vuelo. */
    private static boolean groundMode;
    /** Modo "divinas_giro": vuelta completa de yaw a dos inclinaciones. */
    private static boolean sweepMode;
    /** Modo "divinas_subida": subida con el eje de inclinación forzado. */
    private static boolean ascendMode;
    /** Modo "golden": carga sostenida y estallido, de día y de noche. */
    private static boolean goldenMode;
    /** Mantiene la carga de ki encendida en cada tick. */
    private static boolean forceCharging;
    /**
     * Form ids from the third trigger line, filled only in the divine modes (including their
     * sub-modes) and golden mode. When it is empty, each plan falls back to its own default list.
     */
    private static final List<String> DIVINE_FORMS = new ArrayList<>();
    /** Ración de poder forzada; 0 = libre. */
    private static int forcedPowerPercent;
    /** Paso de deriva horizontal por tick (capturas de estela en vuelo); 0 = quieto. */
    private static double moveStep;
    /**
     * Absolute Y that hold puts the player at while moving or airborne. It advances by moveStepY
     * each tick.
     */
    private static double moveY;
    /**
     * Horizontal drift per tick along Z, added to the player's position by hold.
     */
    private static double moveStepZ;
    /** Deriva vertical por tick y altura a restaurar al terminar cada movimiento. */
    private static double moveStepY;
    /**
     * moveY saved when a movement starts, so the step that ends it can put the player back at that
     * height.
     */
    private static double moveYStart;
    /** Mantiene al jugador fijo en el aire a la altura {@link #moveY}. */
    private static boolean airborne;
    /**
     * hold writes the negation of this flag into AuraClientState.localTurbo every tick. Setting it
     * to true is how the plans take captures without the aura.
     */
    private static boolean auraOff;

    /**
     * Parses a tune line of up to three pipe-separated sections. Example: "prueba|8 1 0.1
     * 0.2|k=1.5 familia=x b.w=2" gives id prueba, fps 8, bands3 true, whiteCap 0.1, topFill 0.2,
     * tuning {k=1.5, b.w=2} and family x. Missing sections or numbers become 0. A value that is
     * not a number throws, which the catch in enabled logs before leaving the harness disabled.
     */
    private static Look parseLook(String line) {
        // The pipe is escaped because split takes a regular expression.
        String[] parts = line.split("\\|");
        // Without a second section the array is empty, so every numeric field falls back to 0.
        String[] look = parts.length > 1 ? parts[1].trim().split("\\s+") : new String[0];
        Map<String, Float> tuning = new LinkedHashMap<>();
        String family = null;
        if (parts.length > 2) {
            for (String kv : parts[2].trim().split("\\s+")) {
                String[] t = kv.split("=");
                // Tokens without exactly one '=' are ignored. familia is kept out of the tuning
                // map, and if it repeats the last one wins.
                if (t.length == 2 && t[0].equals("familia")) family = t[1];
                else if (t.length == 2) tuning.put(t[0], Float.parseFloat(t[1]));
            }
        }
        // bands3 is true only for the exact token "1"; any other value, such as "true", means
        // false.
        return new Look(parts[0].trim(),
                look.length > 0 ? Float.parseFloat(look[0]) : 0f,
                look.length > 1 && look[1].equals("1"),
                look.length > 2 ? Float.parseFloat(look[2]) : 0f,
                look.length > 3 ? Float.parseFloat(look[3]) : 0f,
                tuning, family);
    }

    /**
     * Reads the trigger file at most once and caches the answer. The first line gives the world
     * and the second the mode; the third line lists forms in the divine and golden modes, or holds
     * look lines from the third line on in tune mode.
     */
    private static boolean enabled(Minecraft mc) {
        if (enabled == null) {
            // Set to false before any check, so that production, a missing file or a read error
            // all leave it false and stop the file from being read again on later ticks.
            enabled = false;
            // Production environments never run the harness, whatever files exist.
            if (FMLEnvironment.production) return enabled;
            File trigger = new File(mc.gameDirectory, "zenkai_aurashots.txt");
            if (trigger.isFile()) {
                try {
                    List<String> lines = Files.readAllLines(trigger.toPath());
                    // An empty file makes get(0) throw. The catch below logs it and the harness
                    // stays disabled.
                    world = lines.get(0).trim();
                    // Each mode flag compares the trimmed second line with one exact word, so only
                    // one of these can match. divineMode is the only flag that can be true
                    // alongside another.
                    cameraMode = lines.size() > 1 && lines.get(1).trim().equals("camara");
                    smokeMode = lines.size() > 1 && lines.get(1).trim().equals("humo");
                    smokeShadersMode = lines.size() > 1 && lines.get(1).trim().equals("humo_shaders");
                    smokeTestMode = lines.size() > 1 && lines.get(1).trim().equals("humo_prueba");
                    reviewMode = lines.size() > 1 && lines.get(1).trim().equals("revision");
                    momentaryMode = lines.size() > 1 && lines.get(1).trim().equals("humo_momentaneo");
                    groundMode = lines.size() > 1 && lines.get(1).trim().equals("divinas_suelo");
                    sweepMode = lines.size() > 1 && lines.get(1).trim().equals("divinas_giro");
                    goldenMode = lines.size() > 1 && lines.get(1).trim().equals("golden");
                    ascendMode = lines.size() > 1 && lines.get(1).trim().equals("divinas_subida");
                    // divineMode is also true for the three divinas_ sub-modes. That routes ascend
                    // and sweep through divinePlan and gives all three the wide crop in capture,
                    // while buildPlan checks groundMode first.
                    divineMode = lines.size() > 1 && (lines.get(1).trim().equals("divinas")
                            || groundMode || sweepMode || ascendMode);
                    // Empty tokens from repeated spaces are skipped, so "ssj_god  ssj_blue" yields
                    // two ids.
                    if ((divineMode || goldenMode) && lines.size() > 2) {
                        for (String id : lines.get(2).trim().split("\\s+")) {
                            if (!id.isEmpty()) DIVINE_FORMS.add(id);
                        }
                    }
                    // In tune mode every non-blank line from the third onward is a look, and each
                    // one goes through parseLook.
                    if (lines.size() > 1 && lines.get(1).trim().equals("tune")) {
                        for (String l : lines.subList(2, lines.size())) {
                            if (!l.isBlank()) TUNE.add(parseLook(l));
                        }
                    }
                    // A blank first line disables the harness even when the file was read without
                    // error.
                    enabled = !world.isEmpty();
                } catch (Exception ex) {
                    Zenkai.LOGGER.warn("AuraShots: no se pudo leer la baliza {}", trigger, ex);
                }
            }
        }
        return enabled;
    }

    /**
     * Per-tick driver. While no world is loaded, it opens the configured world from the title
     * screen. Once in the world, it reapplies the active scene, waits WAIT_LOAD ticks, builds the
     * plan once, then either counts down wait or runs the next step. After the last step it shuts
     * the game down.
     */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (!enabled(mc)) return;
        if (mc.level != null && mc.player != null) {
            // Stops the game from pausing when the window loses focus, so the run keeps ticking in
            // the background.
            mc.options.pauseOnLostFocus = false;
            // Una pausa dejaría el plan detenido: se cierra y se sigue.
            if (mc.screen instanceof PauseScreen) mc.setScreen(null);
            // hold runs before the grace and wait checks, so the scene is reapplied on every tick,
            // including idle ones.
            if (active != null) hold(mc.player, active);
            // For the first 159 ticks in the world nothing else happens; the plan is built on tick
            // 160.
            if (++ticks < WAIT_LOAD) return;
            // Both conditions are needed: once steps have run, step is above 0, so the plan is
            // never rebuilt.
            if (PLAN.isEmpty() && step == 0) buildPlan(mc);
            // A step that sets wait runs its own tick, then leaves wait idle ticks; the following
            // step runs on the tick after that.
            if (wait > 0) {
                wait--;
            } else if (step < PLAN.size()) {
                try {
                    // step is advanced before running, so a step that throws is logged (as step -
                    // 1) and skipped, never retried.
                    PLAN.get(step++).run();
                } catch (Exception ex) {
                    Zenkai.LOGGER.warn("AuraShots: paso {} falló", step - 1, ex);
                }
            } else {
                // Plan finished: the baseline look is applied, done.txt is written, and the game
                // stops.
                setLook(CURRENT);
                try {
                    Files.writeString(out(mc).toPath().resolve("done.txt"), "ok");
                } catch (Exception ignored) { }
                // Later ticks during shutdown skip everything, so stop is requested only once.
                enabled = false;
                mc.stop();
            }
        } else if (!opened && mc.screen instanceof TitleScreen) {
            opened = true;
            // Forces a windowed 1600 by 900 window, so the crop fractions in capture act on a
            // known frame size.
            mc.getWindow().setWindowed(1600, 900);
            // Opens the world folder named on the first trigger line. The callback passed here
            // does nothing.
            mc.createWorldOpenFlows().openWorld(world, () -> { });
        }
    }

    /**
     * Forces the power percentage before every rendered frame as well as in hold, so frames drawn
     * between ticks also see the forced value. A value of 0 leaves power alone.
     */
    @SubscribeEvent
    public static void onFrame(RenderFrameEvent.Pre e) {
        // La ración forzada se reaplica también antes de cada frame.
        Minecraft mc = Minecraft.getInstance();
        if (forcedPowerPercent > 0 && mc.player != null) {
            PlayerStatsAttachment.get(mc.player).setPowerPercent(forcedPowerPercent, forcedPowerPercent);
        }
    }

    /** Reaplica la escena al jugador: forma, kaioken, aura, vuelo forzado, poder,
     * deriva y orientación fija. */
    private static void hold(Player p, Scene s) {
        // Writes the scene's form and kaioken tier into the player's form attachment on every
        // tick, so they do not stay changed by anything else.
        PlayerFormAttachment form = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        form.setFormId(s.form());
        form.setKaioken(s.kaioken());
        // Aura visibility comes only from auraOff. A scene switch alone never hides the aura.
        AuraClientState.localTurbo = !auraOff;
        // hold only ever sets charging to true. Code that turns forceCharging off must also clear
        // the charging state itself, as groundPlan does.
        if (forceCharging) PlayerStatsAttachment.get(p).setChargingKi(true);
        // Flying is forced through the AuraDebug map and removed for grounded scenes, so it never
        // leaks from a flying scene into the next one.
        if (s.flying()) AuraDebug.FORCED.put(AuraDynamics.State.FLYING, Boolean.TRUE);
        else AuraDebug.FORCED.remove(AuraDynamics.State.FLYING);
        AuraDebug.solo = s.bodyOnly() ? "body" : null;
        // Precedence is the override, then -10 for first person, then 0.
        float pitch = pitchOverride != null ? pitchOverride : s.firstPerson() ? -10f : 0f;
        if (forcedPowerPercent > 0) {
            PlayerStatsAttachment stats = PlayerStatsAttachment.get(p);
            // Written only when the current value differs, unlike onFrame, which writes it every
            // frame.
            if (stats.getPowerPercent() != forcedPowerPercent)
                stats.setPowerPercent(forcedPowerPercent, forcedPowerPercent);
        }
        // Runs while there is horizontal drift or the player is pinned in the air. With all steps
        // at 0 and airborne on, the player is held at moveY.
        if (moveStep != 0 || moveStepZ != 0 || airborne) {
            // Y is advanced before setPos. With moveY at 70 and moveStepY at 0.8, the first tick
            // puts the player at 70.8, the next at 71.6.
            moveY += moveStepY;
            p.setPos(p.getX() + moveStep, moveY, p.getZ() + moveStepZ);
            // The step is also reported as the entity's velocity, not only as a change of
            // position.
            p.setDeltaMovement(moveStep, moveStepY, moveStepZ);
        }
        // Both the current and the previous-tick (O) rotation fields are set, so rendering between
        // ticks does not blend from an older angle.
        float yaw = yawOverride != null ? yawOverride : 0f;
        p.setYRot(yaw);
        p.yRotO = yaw;
        p.setYHeadRot(yaw);
        p.yHeadRotO = yaw;
        p.yBodyRot = yaw;
        p.yBodyRotO = yaw;
        p.setXRot(pitch);
        p.xRotO = pitch;
    }

    /**
     * Applies one look. Flame tuning and body overrides are cleared first, so keys set by an
     * earlier look do not carry over into this one.
     */
    private static void setLook(Look l) {
        AuraFlameTuning.reset();
        AuraDebug.BODY_OVERRIDES.clear();
        l.tuning().forEach((k, v) -> {
            // "b." keys are matched against each AuraBodyParams.Key's key text. The return leaves
            // only the lambda, so the remaining entries are still processed.
            if (k.startsWith("b.")) {
                for (AuraBodyParams.Key bk : AuraBodyParams.Key.values()) {
                    if (bk.key.equals(k.substring(2))) {
                        AuraDebug.BODY_OVERRIDES.put(bk, v);
                        return;
                    }
                }
                Zenkai.LOGGER.warn("AuraShots: clave de cuerpo desconocida {}", k);
                return;
            }
            // Any other key must name a flame parameter. Unknown names are logged and skipped
            // instead of stopping the look.
            AuraFlameTuning.Param p = AuraFlameTuning.Param.byKey(k);
            if (p != null) AuraFlameTuning.set(p, v);
            else Zenkai.LOGGER.warn("AuraShots: parámetro de llama desconocido {}", k);
        });
        // These fields are written even when 0 or null, which switches off whatever the previous
        // look enabled.
        AuraDebug.lookFps = l.fps();
        AuraDebug.lookBands3 = l.bands3();
        AuraDebug.lookWhiteCap = l.whiteCap();
        AuraDebug.lookTopFill = l.topFill();
        AuraDebug.familyOverride = l.family();
    }

    /**
     * Output root under the game directory. It is created on every call, and mkdirs is harmless if
     * it already exists.
     */
    private static File out(Minecraft mc) {
        File d = new File(mc.gameDirectory, "zenkai_aurashots");
        d.mkdirs();
        return d;
    }

    /**
     * Adds a step that changes the overworld time on the server thread, where world state lives,
     * then waits WAIT_TIME ticks. Without an integrated server, only the wait happens.
     */
    private static void setTime(Minecraft mc, long time) {
        PLAN.add(() -> {
            IntegratedServer server = mc.getSingleplayerServer();
            if (server != null) server.execute(() -> server.overworld().setDayTime(time));
            wait = WAIT_TIME;
        });
    }

    /** Plan por defecto: escena x look x frame de día, y al final un par de
     * looks por escena de noche. Los demás modos tienen su propio plan. */
    private static void buildPlan(Minecraft mc) {
        // GUI hiding and a 100 FOV are applied before the mode dispatch, so every mode starts from
        // them.
        mc.options.hideGui = true;
        savedFov = mc.options.fov().get();
        mc.options.fov().set(100);
        // The order of these checks matters. Tune wins over everything else, and groundMode is
        // tested before divineMode, which is also true in ground mode.
        if (!TUNE.isEmpty()) {
            tunePlan(mc);
            return;
        }
        if (cameraMode) {
            cameraPlan(mc);
            return;
        }
        if (smokeShadersMode) {
            smokeShadersPlan(mc);
            return;
        }
        if (smokeTestMode) {
            smokeTestPlan(mc);
            return;
        }
        if (reviewMode) {
            reviewPlan(mc);
            return;
        }
        if (momentaryMode) {
            momentaryPlan(mc);
            return;
        }
        if (goldenMode) {
            goldenPlan(mc);
            return;
        }
        if (groundMode) {
            groundPlan(mc);
            return;
        }
        if (divineMode) {
            divinePlan(mc);
            return;
        }
        if (smokeMode) {
            smokePlan(mc);
            return;
        }
        // Default plan. Each scene captures every look for FRAMES frames by day; ssj1 has 7 looks
        // and the rest 5, so 37 × 24 = 888 day captures. Night adds 14 more, two per scene.
        setTime(mc, DAY);
        for (Scene s : SCENES) {
            PLAN.add(() -> {
                active = s;
                // The scene change also selects the camera: first person for firstPerson scenes,
                // front third person otherwise.
                mc.options.setCameraType(s.firstPerson() ? CameraType.FIRST_PERSON : CameraType.THIRD_PERSON_FRONT);
                wait = WAIT_SCENE;
            });
            // Copied into a mutable list, because the two FPS_EXTRA looks are appended for ssj1
            // only.
            List<Look> looks = new ArrayList<>(List.of(LOOKS));
            if (s.id().equals("ssj1")) looks.addAll(List.of(FPS_EXTRA));
            for (Look l : looks) {
                PLAN.add(() -> {
                    setLook(l);
                    // 10 idle ticks after a look change before the first frame.
                    wait = 10;
                });
                for (int f = 0; f < FRAMES; f++) {
                    int frame = f;
                    // Nothing sets wait between these steps, so the 24 frames are taken on
                    // consecutive ticks into frames/<scene>_<look>/f000 to f023.
                    PLAN.add(() -> capture(mc, s, "frames/" + s.id() + "_" + l.id(), String.format("f%03d", frame)));
                }
            }
        }
        setTime(mc, NIGHT);
        for (Scene s : SCENES) {
            PLAN.add(() -> {
                active = s;
                mc.options.setCameraType(s.firstPerson() ? CameraType.FIRST_PERSON : CameraType.THIRD_PERSON_FRONT);
                wait = WAIT_SCENE;
            });
            // Par de contraste de noche: look actual y todo8.
            for (Look l : new Look[]{CURRENT, ALL8}) {
                PLAN.add(() -> {
                    setLook(l);
                    wait = 10;
                });
                PLAN.add(() -> capture(mc, s, "noche", s.id() + "_" + l.id()));
            }
        }
        // Final step: undoes the forced scene, flying and body-only flags, then restores the FOV
        // and GUI. The camera always ends in first person, whatever it was before.
        PLAN.add(() -> {
            active = null;
            AuraClientState.localTurbo = false;
            AuraDebug.FORCED.remove(AuraDynamics.State.FLYING);
            AuraDebug.solo = null;
            mc.options.fov().set(savedFov);
            mc.options.hideGui = false;
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        });
    }

    /** Por escena, cámara y pitch: una captura sin aura como base y otra con aura. */
    private static void cameraPlan(Minecraft mc) {
        // Four scenes, starting with SCENES[2] (blue). families holds only null, so the tag is
        // just the scene id and familyOverride is cleared for every pair.
        Scene[] scenes = {
                SCENES[2],
                new Scene("god", ResourceLocation.parse("zenkai:ssj_god"), KaiokenTier.OFF, false, false),
                new Scene("majin", ResourceLocation.parse("zenkai:majin_super"), KaiokenTier.OFF, false, false),
                new Scene("majin_malvado", ResourceLocation.parse("zenkai:majin_pure_evil"), KaiokenTier.OFF, false, false),
        };
        String[] families = {null};
        float[] pitches = {-50f, -25f, 0f, 25f, 50f};
        setTime(mc, DAY);
        for (Scene s : scenes) {
            for (String fam : families) {
                String tag = s.id() + (fam == null ? "" : "_" + fam);
                // 4 scenes × 2 cameras × 5 pitches give 40 pairs, each a capture without aura
                // followed by one with it.
                for (CameraType cam : new CameraType[]{CameraType.THIRD_PERSON_BACK, CameraType.THIRD_PERSON_FRONT}) {
                    String camTag = cam == CameraType.THIRD_PERSON_BACK ? "atras" : "frente";
                    for (float pitch : pitches) {
                        // The cast turns -50f into "-50", so names look like "atras_-50" or
                        // "frente_25".
                        String name = camTag + "_" + (int) pitch;
                        PLAN.add(() -> {
                            active = s;
                            pitchOverride = pitch;
                            // The baseline is taken with the aura hidden after 12 ticks. Turning
                            // the aura on then waits 30 ticks before the second capture into the
                            // same folder.
                            auraOff = true;
                            AuraDebug.familyOverride = fam;
                            mc.options.setCameraType(cam);
                            wait = 12;
                        });
                        PLAN.add(() -> capture(mc, s, "camara/" + tag, "base_" + name));
                        PLAN.add(() -> {
                            auraOff = false;
                            wait = 30;
                        });
                        PLAN.add(() -> capture(mc, s, "camara/" + tag, name));
                    }
                }
            }
        }
        PLAN.add(() -> {
            active = null;
            pitchOverride = null;
            auraOff = false;
            AuraClientState.localTurbo = false;
            AuraDebug.familyOverride = null;
            mc.options.fov().set(savedFov);
            mc.options.hideGui = false;
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        });
    }

    /** Diagnóstico del contorno (apagado, encendido, solo máscara, solo composición),
     * casos de render y series por escena de día (16 frames) y de noche (1 frame). */
    private static void smokePlan(Minecraft mc) {
        // Each case pairs a scene with whether the aura is hidden. The legend scene appears both
        // with and without aura.
        Scene ikari = new Scene("ikari", ResourceLocation.parse("zenkai:ikari"),
                KaiokenTier.OFF, false, false);
        Scene legend = new Scene("legendario", ResourceLocation.parse("zenkai:ssj_green"),
                KaiokenTier.OFF, false, false);
        Scene control = new Scene("control_ssj1", SSJ1, KaiokenTier.OFF, false, false);
        Object[][] cases = {{ikari, true}, {legend, true}, {legend, false}, {control, true}};
        PLAN.add(() -> {
            // Diagnosis sequence on the legend scene: silhouette renderer off, then on, then with
            // the texture dump folder set, mask only, and composition only. Each flag is set back
            // before the next stage.
            SilhouetteFlameRenderer.debugDisabled = true;
            active = legend;
            auraOff = true;
            pitchOverride = 10f;
            mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            wait = 40;
        });
        PLAN.add(() -> capture(mc, legend, "humo/diag_contorno_apagado", "f000"));
        PLAN.add(() -> {
            SilhouetteFlameRenderer.debugDisabled = false;
            wait = 20;
        });
        PLAN.add(() -> capture(mc, legend, "humo/diag_contorno_encendido", "f000"));
        PLAN.add(() -> {
            // Sets a dump folder on the renderer and waits 5 ticks before the mask-only stage.
            SilhouetteFlameRenderer.debugDumpDir = new File(out(mc), "humo/diag_texturas");
            wait = 5;
        });
        PLAN.add(() -> {
            SilhouetteFlameRenderer.debugNoCompose = true;
            wait = 20;
        });
        PLAN.add(() -> capture(mc, legend, "humo/diag_solo_mascara", "f000"));
        PLAN.add(() -> {
            SilhouetteFlameRenderer.debugNoCompose = false;
            SilhouetteFlameRenderer.debugNoCapture = true;
            wait = 20;
        });
        PLAN.add(() -> capture(mc, legend, "humo/diag_solo_composicion", "f000"));
        PLAN.add(() -> {
            SilhouetteFlameRenderer.debugNoCapture = false;
            wait = 5;
        });
        // The render cases run before the time series and leave the debug flags and FOV 100 as
        // they found them.
        renderCases(mc, legend, "humo/render");
        // Day and night each cover 4 cases × 2 cameras. By day every combination takes 16 frames
        // on consecutive ticks; at night only 1, named with a "_noche" suffix.
        for (long time : new long[]{DAY, NIGHT}) {
            setTime(mc, time);
            for (Object[] c : cases) {
                Scene s = (Scene) c[0];
                boolean off = (Boolean) c[1];
                for (CameraType cam : new CameraType[]{CameraType.THIRD_PERSON_FRONT, CameraType.THIRD_PERSON_BACK}) {
                    String tag = s.id() + (off ? "_sin_aura" : "_con_aura")
                            + (cam == CameraType.THIRD_PERSON_FRONT ? "_frente" : "_atras")
                            + (time == DAY ? "" : "_noche");
                    PLAN.add(() -> {
                        active = s;
                        auraOff = off;
                        pitchOverride = 10f;
                        mc.options.setCameraType(cam);
                        wait = 30;
                    });
                    int n = time == DAY ? 16 : 1;
                    for (int f = 0; f < n; f++) {
                        int frame = f;
                        PLAN.add(() -> capture(mc, s, "humo/" + tag, String.format("f%03d", frame)));
                    }
                }
            }
        }
        PLAN.add(() -> {
            active = null;
            pitchOverride = null;
            auraOff = false;
            AuraClientState.localTurbo = false;
            mc.options.fov().set(savedFov);
            mc.options.hideGui = false;
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        });
    }

    /** Casos de render (oclusión, cristal, agua, partículas, con aura), cada uno
     * antes y después de la oclusión y la escritura de profundidad, más dos FOV extremos. */
    private static void renderCases(Minecraft mc, Scene legend, String dir) {
        // Builds the render cases around the player. Commands run as the first server player, so
        // "~" coordinates are relative to that player's position. The first step clears a 13 × 4 ×
        // 13 box of air.
        setTime(mc, DAY);
        PLAN.add(() -> {
            command(mc, "fill ~-6 ~ ~-6 ~6 ~3 ~6 minecraft:air");
            active = legend;
            auraOff = true;
            pitchOverride = 10f;
            mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            wait = 30;
        });
        // Cada caso: id seguido de los comandos que arman la escena.
        String[][] cases = {
                {"oclusion", "fill ~1 ~ ~2 ~1 ~1 ~2 minecraft:stone", "setblock ~-1 ~ ~2 minecraft:stone",
                        "setblock ~ ~ ~2 minecraft:stone"},
                {"cristal_detras", "fill ~-2 ~ ~-2 ~2 ~3 ~-2 minecraft:light_blue_stained_glass"},
                {"cristal_delante", "fill ~-2 ~ ~2 ~2 ~3 ~2 minecraft:light_blue_stained_glass"},
                {"agua_detras", "fill ~-2 ~ ~-3 ~2 ~3 ~-3 minecraft:glass", "fill ~-2 ~ ~-2 ~2 ~3 ~-2 minecraft:water"},
                {"particulas_detras"},
                {"con_aura"}
        };
        for (String[] c : cases) {
            String id = c[0];
            PLAN.add(() -> {
                // Commands queue on the server thread in array order, and wait then gives them
                // time to apply before the first capture.
                for (int i = 1; i < c.length; i++) command(mc, c[i]);
                // Every case hides the aura except "con_aura", which also waits 30 ticks instead
                // of 6 for it to appear.
                auraOff = !id.equals("con_aura");
                wait = id.equals("con_aura") ? 30 : 6;
            });
            // Each case is captured twice. With fixed false, the renderer's occlusion and depth
            // write flags are turned off (the "_antes" images); with fixed true they are on again
            // (the "_arreglado" images).
            for (boolean fixed : new boolean[]{false, true}) {
                PLAN.add(() -> {
                    SilhouetteFlameRenderer.debugNoOcclusion = !fixed;
                    SilhouetteFlameRenderer.debugNoDepthWrite = !fixed;
                    if (id.equals("particulas_detras")) {
                        // Particles are spawned again for each pass, and the wait is cut to 2
                        // ticks before that capture.
                        command(mc, "particle minecraft:end_rod ~ ~1 ~-1.2 0.5 0.7 0.05 0 200 force");
                    }
                    wait = id.equals("particulas_detras") ? 2 : 4;
                });
                PLAN.add(() -> capture(mc, legend, dir, id + (fixed ? "_arreglado" : "_antes")));
            }
            // The box is cleared again after each case, so blocks from one case never appear in
            // the next.
            PLAN.add(() -> {
                command(mc, "fill ~-6 ~ ~-6 ~6 ~3 ~6 minecraft:air");
                auraOff = true;
                wait = 20;
            });
        }
        // Two captures at FOV 30 and 110. The following step puts the FOV back to the harness
        // value of 100, not savedFov.
        for (int fov : new int[]{30, 110}) {
            PLAN.add(() -> {
                mc.options.fov().set(fov);
                wait = 10;
            });
            PLAN.add(() -> capture(mc, legend, dir, "fov_" + fov));
        }
        PLAN.add(() -> {
            mc.options.fov().set(100);
            SilhouetteFlameRenderer.debugNoOcclusion = false;
            SilhouetteFlameRenderer.debugNoDepthWrite = false;
            wait = 10;
        });
    }

    /** Por escena y cámara, contorno apagado y encendido; luego los casos de render
     * y una captura de noche. */
    private static void smokeShadersPlan(Minecraft mc) {
        Scene ikari = new Scene("ikari", ResourceLocation.parse("zenkai:ikari"),
                KaiokenTier.OFF, false, false);
        Scene legend = new Scene("legendario", ResourceLocation.parse("zenkai:ssj_green"),
                KaiokenTier.OFF, false, false);
        Scene base = new Scene("base", FormIds.BASE, KaiokenTier.OFF, false, false);
        // The step logs, at run time, whether a shader pack is active; it is not checked at build
        // time.
        PLAN.add(() -> Zenkai.LOGGER.info("AuraShots humo_shaders: shaderpack en uso = {}",
                IrisCompat.shaderPackActive()));

        setTime(mc, DAY);
        Object[][] cases = {
                {base, true},
                {ikari, true},
                {legend, true},
                {legend, false},
        };
        // For each case and camera, waits 40 ticks, then captures with the silhouette renderer
        // disabled ("_apagado") and enabled ("_contorno"), 6 ticks after each switch.
        for (Object[] c : cases) {
            Scene s = (Scene) c[0];
            boolean off = (Boolean) c[1];
            for (CameraType cam : new CameraType[]{CameraType.THIRD_PERSON_FRONT, CameraType.THIRD_PERSON_BACK}) {
                String tag = s.id() + (off ? "_sin_aura" : "_con_aura")
                        + (cam == CameraType.THIRD_PERSON_FRONT ? "_frente" : "_atras");
                PLAN.add(() -> {
                    active = s;
                    auraOff = off;
                    pitchOverride = 10f;
                    mc.options.setCameraType(cam);
                    wait = 40;
                });
                for (boolean disabled : new boolean[]{true, false}) {
                    PLAN.add(() -> {
                        SilhouetteFlameRenderer.debugDisabled = disabled;
                        wait = 6;
                    });
                    PLAN.add(() -> capture(mc, s, "humo_shaders", tag + (disabled ? "_apagado" : "_contorno")));
                }
            }
        }

        renderCases(mc, legend, "humo_shaders/render");
        // At night pitchOverride is still 10 from the cases above, because nothing cleared it.
        setTime(mc, NIGHT);
        PLAN.add(() -> {
            active = legend;
            auraOff = true;
            mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            wait = 30;
        });
        PLAN.add(() -> capture(mc, legend, "humo_shaders", "legendario_sin_aura_frente_noche"));

        PLAN.add(() -> {
            active = null;
            pitchOverride = null;
            auraOff = false;
            AuraClientState.localTurbo = false;
            mc.options.fov().set(savedFov);
            mc.options.hideGui = false;
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        });
    }

    /** Giros y cabeceo de día, series estables de día y de noche, y una captura
     * en primera persona. */
    private static void smokeTestPlan(Minecraft mc) {
        Scene ikari = new Scene("ikari", ResourceLocation.parse("zenkai:ikari"),
                KaiokenTier.OFF, false, false);
        Scene legend = new Scene("legendario", ResourceLocation.parse("zenkai:ssj_green"),
                KaiokenTier.OFF, false, false);
        Scene legend1p = new Scene("legendario_1p", ResourceLocation.parse("zenkai:ssj_green"),
                KaiokenTier.OFF, false, true);
        PLAN.add(() -> Zenkai.LOGGER.info("AuraShots humo_prueba: shaderpack en uso = {}",
                IrisCompat.shaderPackActive()));

        // Clears the box around the player before the spin series, so blocks do not hide the
        // model.
        PLAN.add(() -> command(mc, "fill ~-6 ~ ~-6 ~6 ~3 ~6 minecraft:air"));
        setTime(mc, DAY);
        // Escena, sin aura, cámara, giro, cabeceo, carpeta.
        Object[][] cases = {
                {legend, true, CameraType.THIRD_PERSON_FRONT, true, false, "giro_frente"},
                {legend, true, CameraType.THIRD_PERSON_BACK, true, false, "giro_atras"},
                {legend, true, CameraType.THIRD_PERSON_FRONT, false, true, "cabeceo"},
                {ikari, true, CameraType.THIRD_PERSON_FRONT, true, false, "ikari_giro"},
                {legend, false, CameraType.THIRD_PERSON_FRONT, true, false, "con_aura_giro"}
        };
        for (Object[] c : cases) {
            addSpin(mc, (Scene) c[0], (Boolean) c[1], (CameraType) c[2], (Boolean) c[3], (Boolean) c[4], (String) c[5]);
        }
        addSteady(mc, legend, "estable_dia");
        setTime(mc, NIGHT);
        // Only one spin runs at night: the legend scene seen from the front without aura, followed
        // by the night steady series.
        addSpin(mc, legend, true, CameraType.THIRD_PERSON_FRONT, true, false, "noche_giro");
        addSteady(mc, legend, "estable_noche");
        // First person with pitch 30. capture uses the first-person output width here.
        PLAN.add(() -> {
            active = legend1p;
            auraOff = true;
            yawOverride = 0f;
            pitchOverride = 30f;
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            wait = 30;
        });
        PLAN.add(() -> capture(mc, legend1p, "humo_prueba/primera_persona", "f000"));
        PLAN.add(() -> {
            active = null;
            pitchOverride = null;
            yawOverride = null;
            auraOff = false;
            AuraClientState.localTurbo = false;
            mc.options.fov().set(savedFov);
            mc.options.hideGui = false;
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        });
    }

    /**
     * The id is both the scene name and the path of a "zenkai:" form id, so it must be a valid
     * resource path. Kaioken is off and the scene is third person.
     */
    private static Scene form(String id, boolean flying) {
        return new Scene(id, ResourceLocation.parse("zenkai:" + id), KaiokenTier.OFF, flying, false);
    }

    /** Revisión de catálogo en día fijo: contornos con y sin aura, lágrimas,
     * legendarios, Ultra Ego, Majin Malvado libre y contra pared, y estelas en vuelo. */
    private static void reviewPlan(Minecraft mc) {
        // Logs the shader pack state when the step runs, then clears the area before the
        // catalogue.
        PLAN.add(() -> Zenkai.LOGGER.info("AuraShots revision: shaderpack en uso = {}", IrisCompat.shaderPackActive()));
        PLAN.add(() -> command(mc, "fill ~-6 ~ ~-6 ~6 ~3 ~6 minecraft:air"));

        setTime(mc, DAY);
        // 1. Contornos, con y sin aura.
        String[] outlined = {"ssj2", "ssj3", "ssj_god", "ssj_blue", "ssj_blue_evolution",
                "human_god", "namek_god", "arcosian_god", "majin_god", "majin_super",
                "majin_harmony", "beast"};
        // Each outlined form gets a pair: without aura, then with aura, with power left unforced.
        for (String id : outlined) reviewPair(mc, form(id, false), "revision/contornos", id, 0);
        // 1b. Beast con el poder forzado al 150%.
        reviewPair(mc, form("beast", false), "revision/contornos", "beast_forzando", 150);

        // 2. Lágrimas: 12 frames seguidos por forma.
        for (String id : new String[]{"ssj2", "ssj3", "ssj_rose", "ssj_rose_evolution"}) {
            // Tear captures: 40 ticks to settle with the aura on, then 12 frames on consecutive
            // ticks per form.
            Scene s = form(id, false);
            PLAN.add(() -> {
                active = s;
                auraOff = false;
                pitchOverride = 10f;
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                wait = 40;
            });
            for (int f = 0; f < 12; f++) {
                int frame = f;
                PLAN.add(() -> capture(mc, s, "revision/lagrima/" + id, String.format("f%03d", frame)));
            }
        }

        // 3. Super Verde y las formas legendarias.
        for (String id : new String[]{"ssj_green", "ssj_green_max", "human_legendary",
                "namek_legendary", "arcosian_legendary", "majin_legendary"}) {
            // Legendary forms use the same paired captures as the outlines, in their own folder.
            reviewPair(mc, form(id, false), "revision/legendarios", id, 0);
        }
        // 3b. Ultra Ego, 8 frames.
        Scene ego = form("ultra_ego", false);
        PLAN.add(() -> {
            active = ego;
            auraOff = false;
            pitchOverride = 10f;
            mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            wait = 40;
        });
        for (int f = 0; f < 8; f++) {
            int frame = f;
            PLAN.add(() -> capture(mc, ego, "revision/ultra_ego", String.format("f%03d", frame)));
        }

        // 4. Majin Malvado desde atrás, libre y con una pared de piedra detrás.
        Scene evil = form("majin_pure_evil", false);
        // Captured first in open space, then with a stone wall placed behind the player. The wall
        // remains until the clear below, which reaches height 4 to cover it.
        for (boolean wall : new boolean[]{false, true}) {
            PLAN.add(() -> {
                if (wall) command(mc, "fill ~-3 ~ ~-2 ~3 ~4 ~-2 minecraft:stone");
                active = evil;
                auraOff = false;
                pitchOverride = 10f;
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                wait = 40;
            });
            for (int f = 0; f < 6; f++) {
                int frame = f;
                PLAN.add(() -> capture(mc, evil, "revision/majin_malvado",
                        (wall ? "pared_" : "libre_") + String.format("f%03d", frame)));
            }
        }
        PLAN.add(() -> {
            command(mc, "fill ~-6 ~ ~-6 ~6 ~4 ~6 minecraft:air");
            wait = 10;
        });

        // 5. Estelas en vuelo: deriva lateral a 3 bloques de altura.
        for (String id : new String[]{"ssj1", "ssj_blue", "ultra_ego"}) {
            Scene s = form(id, true);
            PLAN.add(() -> {
                active = s;
                auraOff = false;
                pitchOverride = 10f;
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                // Starts the trail run 3 blocks above the current position, drifting 0.4 per tick
                // along X. airborne stays off, so the player is held only while moveStep is
                // non-zero.
                moveY = mc.player.getY() + 3.0;
                moveStep = 0.4;
                wait = 30;
            });
            // The 30 wait ticks plus 16 capture ticks at 0.4 per tick move the player about 18
            // blocks along X by the last frame.
            for (int f = 0; f < 16; f++) {
                int frame = f;
                PLAN.add(() -> capture(mc, s, "revision/estela/" + id, String.format("f%03d", frame)));
            }
            // With moveStep at 0, hold stops positioning the player before the 40-tick settle.
            PLAN.add(() -> {
                moveStep = 0;
                wait = 40;
            });
        }

        // Final reset, which also clears forced power and drift along with the usual camera and
        // GUI state.
        PLAN.add(() -> {
            forcedPowerPercent = 0;
            moveStep = 0;
            active = null;
            pitchOverride = null;
            yawOverride = null;
            auraOff = false;
            AuraClientState.localTurbo = false;
            mc.options.fov().set(savedFov);
            mc.options.hideGui = false;
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        });
    }

    /** Pelo sin aura por forma, y por forma una serie quieto → carga → suelta. */
    private static void momentaryPlan(Minecraft mc) {
        setTime(mc, DAY);
        // Hair pass: each form is captured once without aura after 40 ticks.
        for (String id : new String[]{"base", "ssj1", "ikari", "ssj_green", "ssj_green_max"}) {
            Scene s = form(id, false);
            PLAN.add(() -> {
                active = s;
                auraOff = true;
                pitchOverride = 10f;
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                wait = 40;
            });
            PLAN.add(() -> capture(mc, s, "humo_momentaneo/pelo", id));
        }
        // For each form, one still image, then 24 charge frames, then 24 release frames. Frames
        // are on consecutive ticks, because the aura toggle steps set no wait.
        for (String id : new String[]{"ssj_rose", "ssj_rose_evolution", "ssj2", "ssj3", "ssj_green"}) {
            Scene s = form(id, false);
            PLAN.add(() -> {
                active = s;
                auraOff = true;
                pitchOverride = 10f;
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                wait = 60;
            });
            PLAN.add(() -> capture(mc, s, "humo_momentaneo/" + id, "a_quieto"));
            // Turning the aura on and taking the first charge frame are one tick apart, so
            // b_carga_00 shows the very start of the aura.
            PLAN.add(() -> auraOff = false);
            for (int f = 0; f < 24; f++) {
                int frame = f;
                PLAN.add(() -> capture(mc, s, "humo_momentaneo/" + id, String.format("b_carga_%02d", frame)));
            }
            PLAN.add(() -> auraOff = true);
            for (int f = 0; f < 24; f++) {
                int frame = f;
                PLAN.add(() -> capture(mc, s, "humo_momentaneo/" + id, String.format("c_suelta_%02d", frame)));
            }
        }
        PLAN.add(() -> {
            active = null;
            pitchOverride = null;
            auraOff = false;
            AuraClientState.localTurbo = false;
            mc.options.fov().set(savedFov);
            mc.options.hideGui = false;
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        });
    }

    /** Formas divinas en vuelo. Según el modo: subida con eje forzado, barrido de
     * yaw, o la pasada completa a potencia base y máxima (frente, vistas fijas,
     * pegada a pared, movimientos y noche). */
    private static void divinePlan(Minecraft mc) {
        // Without forms on the third trigger line, four default divine forms are used.
        List<String> ids = DIVINE_FORMS.isEmpty() ? List.of("ssj_god", "ssj_blue", "ultra_instinct", "golden_form")
                : DIVINE_FORMS;
        PLAN.add(() -> Zenkai.LOGGER.info("AuraShots divinas: shaderpack en uso = {}",
                IrisCompat.shaderPackActive()));
        // Moves the player to the world's shared spawn with spreadplayers (spread distance 0,
        // range 1), then waits 40 ticks.
        PLAN.add(() -> {
            BlockPos sp = mc.level.getSharedSpawnPos();
            command(mc, "spreadplayers " + sp.getX() + " " + sp.getZ() + " 0 1 false @s");
            wait = 40;
        });
        // Clears a 13 × 9 × 13 box and pins the player 4 blocks above the position reached after
        // the move. With airborne on, hold keeps them at moveY from then on.
        PLAN.add(() -> {
            command(mc, "fill ~-6 ~ ~-6 ~6 ~8 ~6 minecraft:air");
            moveY = mc.player.getY() + 4.0;
            airborne = true;
        });
        if (ascendMode) {
            PLAN.add(() -> {
                command(mc, "zenkai attr maxall");
                wait = 40;
            });
            setTime(mc, DAY);
            for (String id : ids) {
                Scene s = form(id, true);
                // The folder name depends on the shader pack state when the plan is built, not
                // when the step runs.
                String dir = (IrisCompat.shaderPackActive() ? "subida_pack/" : "subida/") + id;
                PLAN.add(() -> {
                    active = s;
                    auraOff = false;
                    yawOverride = 0f;
                    pitchOverride = 10f;
                    moveStep = 0;
                    moveStepZ = 0;
                    mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                    wait = 60;
                });
                PLAN.add(() -> capture(mc, s, dir, "quieto"));
                // Nombre, cámara, pitch de la vista, cruce (eje poco inclinado) o impulso.
                Object[][] ups = {
                        {"detras_m80", CameraType.THIRD_PERSON_BACK, -80f, false},
                        {"frente_m80", CameraType.THIRD_PERSON_FRONT, -80f, false},
                        {"cruce_frente_m60", CameraType.THIRD_PERSON_FRONT, -60f, true},
                        {"cruce_frente_m30", CameraType.THIRD_PERSON_FRONT, -30f, true},
                        {"cruce_frente_0", CameraType.THIRD_PERSON_FRONT, 0f, true},
                        {"cruce_frente_p30", CameraType.THIRD_PERSON_FRONT, 30f, true},
                        {"cruce_detras_m30", CameraType.THIRD_PERSON_BACK, -30f, true},
                        {"cruce_detras_0", CameraType.THIRD_PERSON_BACK, 0f, true},
                        {"fp_cruce_m60", CameraType.FIRST_PERSON, -60f, true},
                        {"fp_boost_m80", CameraType.FIRST_PERSON, -80f, false}
                };
                for (Object[] u : ups) {
                    float look = (Float) u[2];
                    // Examples: "cruce_frente_m60" gives -60 × 0.25 = -15°, axis (0, 0.966,
                    // -0.259); "detras_m80" gives 90 - 72 = 18°, axis (0, 0.951, 0.309).
                    double pitch = Math.toRadians((Boolean) u[3] ? look * 0.25 : 90.0 + look * 0.9);
                    PLAN.add(() -> {
                        yawOverride = 0f;
                        pitchOverride = look;
                        moveStep = 0;
                        moveStepZ = 0;
                        // Rises 0.8 per tick. Over the 30-tick wait and three captures 4 ticks
                        // apart, the player climbs about 34 blocks before the last frame.
                        moveStepY = 0.8;
                        moveYStart = moveY;
                        AuraTiltController.debugAxis = new Vector3f(0f, (float) Math.cos(pitch), (float) Math.sin(pitch));
                        mc.options.setCameraType((CameraType) u[1]);
                        wait = 30;
                    });
                    for (int fr = 0; fr < 3; fr++) {
                        int frame = fr;
                        PLAN.add(() -> wait = 2);
                        PLAN.add(() -> capture(mc, s, dir, String.format("%s_f%02d", u[0], frame)));
                    }
                    // Puts moveY back to where the rise started and clears the forced axis, so
                    // each row starts from the same height.
                    PLAN.add(() -> {
                        moveStepY = 0;
                        moveY = moveYStart;
                        AuraTiltController.debugAxis = null;
                        wait = 30;
                    });
                }
            }
            // Ascend mode ends here and skips the power passes below.
            PLAN.add(() -> {
                active = null;
                pitchOverride = null;
                yawOverride = null;
                airborne = false;
                mc.options.fov().set(savedFov);
                mc.options.hideGui = false;
                mc.options.setCameraType(CameraType.FIRST_PERSON);
            });
            return;
        }
        // Sweep: for each form, 36 yaw steps of 10° at pitch 10 and then at pitch 70, giving 72
        // captures 4 ticks apart, named like p10_y030.
        if (sweepMode) {
            PLAN.add(() -> {
                command(mc, "zenkai attr maxall");
                wait = 40;
            });
            setTime(mc, DAY);
            for (String id : ids) {
                Scene s = form(id, true);
                String dir = "giro/" + id;
                PLAN.add(() -> {
                    active = s;
                    auraOff = false;
                    yawOverride = 0f;
                    pitchOverride = 10f;
                    moveStep = 0;
                    moveStepZ = 0;
                    mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                    wait = 60;
                });
                for (float pitch : new float[]{10f, 70f}) {
                    for (int deg = 0; deg < 360; deg += 10) {
                        float yaw = deg;
                        float pt = pitch;
                        PLAN.add(() -> {
                            yawOverride = yaw;
                            pitchOverride = pt;
                            wait = 3;
                        });
                        PLAN.add(() -> capture(mc, s, dir, String.format("p%02d_y%03d", (int) pt, (int) yaw)));
                    }
                }
            }
            PLAN.add(() -> {
                active = null;
                pitchOverride = null;
                yawOverride = null;
                airborne = false;
                mc.options.fov().set(savedFov);
                mc.options.hideGui = false;
                mc.options.setCameraType(CameraType.FIRST_PERSON);
            });
            return;
        }
        // The base pass runs first. "max" issues the attribute command once before its forms, and
        // the attributes stay at maximum afterwards.
        for (String power : new String[]{"base", "max"}) {
            if (power.equals("max")) {
                PLAN.add(() -> {
                    command(mc, "zenkai attr maxall");
                    wait = 40;
                });
            }
            setTime(mc, DAY);
            for (String id : ids) {
                Scene s = form(id, true);
                String dir = "divinas/" + power + "/" + id;
                PLAN.add(() -> {
                    active = s;
                    auraOff = false;
                    yawOverride = 0f;
                    pitchOverride = 10f;
                    moveStep = 0;
                    moveStepZ = 0;
                    mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                    wait = 60;
                });
                // Eight front frames, with wait 3 before each, so the captures are 4 ticks apart.
                for (int fr = 0; fr < 8; fr++) {
                    int frame = fr;
                    PLAN.add(() -> wait = 3);
                    PLAN.add(() -> capture(mc, s, dir, String.format("frente_f%02d", frame)));
                }
                // Nombre, cámara, yaw, pitch.
                Object[][] views = {
                        {"tres_cuartos", CameraType.THIRD_PERSON_FRONT, 35f, 10f},
                        {"espaldas", CameraType.THIRD_PERSON_BACK, 0f, 10f},
                        {"arriba", CameraType.THIRD_PERSON_BACK, 0f, 50f},
                        {"abajo", CameraType.THIRD_PERSON_FRONT, 0f, -25f},
                        {"cenit", CameraType.THIRD_PERSON_BACK, 0f, 90f},
                        {"nadir", CameraType.THIRD_PERSON_BACK, 0f, -90f}
                };
                for (Object[] v : views) {
                    // Desde abajo hace falta más altura para que la cámara no toque el suelo.
                    boolean high = "nadir".equals(v[0]);
                    PLAN.add(() -> {
                        yawOverride = (Float) v[2];
                        pitchOverride = (Float) v[3];
                        if (high) moveY += 8.0;
                        mc.options.setCameraType((CameraType) v[1]);
                        wait = 20;
                    });
                    PLAN.add(() -> capture(mc, s, dir, (String) v[0]));
                    if (high) {
                        PLAN.add(() -> {
                            moveY -= 8.0;
                            wait = 10;
                        });
                    }
                }
                // A stone wall one block below to four above, two blocks behind, seen from behind.
                // It is removed with air after the "pegada" capture.
                PLAN.add(() -> {
                    command(mc, "fill ~-3 ~-1 ~-2 ~3 ~4 ~-2 minecraft:stone");
                    yawOverride = 0f;
                    pitchOverride = 10f;
                    mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                    wait = 25;
                });
                PLAN.add(() -> capture(mc, s, dir, "pegada"));
                PLAN.add(() -> {
                    command(mc, "fill ~-3 ~-1 ~-2 ~3 ~4 ~-2 minecraft:air");
                    wait = 10;
                });
                // Nombre, paso X, paso Z, cámara, frames, eje de inclinación, [paso Y], [pitch].
                Object[][] moves = {
                        {"lateral", 0.4, 0.0, CameraType.THIRD_PERSON_FRONT, 8, new Vector3f(0.87f, 0.5f, 0f)},
                        {"hacia_camara", 0.0, 0.4, CameraType.THIRD_PERSON_FRONT, 6, new Vector3f(0f, 0.5f, 0.87f)},
                        {"alejandose", 0.0, 0.4, CameraType.THIRD_PERSON_BACK, 6, new Vector3f(0f, 0.5f, 0.87f)},
                        {"rapido_detras", 0.0, 1.0, CameraType.THIRD_PERSON_BACK, 6, new Vector3f(0f, 0.17f, 0.98f)},
                        {"subiendo", 0.0, 0.0, CameraType.THIRD_PERSON_FRONT, 6, new Vector3f(0f, 1f, 0f), 0.4},
                        {"subiendo_mirando_arriba", 0.0, 0.0, CameraType.THIRD_PERSON_BACK, 6,
                                new Vector3f(0f, 0.97f, 0.26f), 0.4, -50f}
                };
                for (Object[] mv : moves) {
                    PLAN.add(() -> {
                        yawOverride = 0f;
                        pitchOverride = mv.length > 7 ? (Float) mv[7] : 10f;
                        moveStep = (Double) mv[1];
                        moveStepZ = (Double) mv[2];
                        // Rows without an index 6 set the Y step to 0, so a vertical rise from an
                        // earlier row never carries into a horizontal one.
                        moveStepY = mv.length > 6 ? (Double) mv[6] : 0.0;
                        moveYStart = moveY;
                        AuraTiltController.debugAxis = (Vector3f) mv[5];
                        mc.options.setCameraType((CameraType) mv[3]);
                        wait = 30;
                    });
                    // The frame count is stored as an Integer, and each frame is taken 3 ticks
                    // after the previous one.
                    for (int fr = 0; fr < (Integer) mv[4]; fr++) {
                        int frame = fr;
                        PLAN.add(() -> wait = 2);
                        PLAN.add(() -> capture(mc, s, dir, String.format("%s_f%02d", mv[0], frame)));
                    }
                    // Stops all drift, restores the starting height and clears the forced tilt
                    // axis before the next move.
                    PLAN.add(() -> {
                        moveStep = 0;
                        moveStepZ = 0;
                        moveStepY = 0;
                        moveY = moveYStart;
                        AuraTiltController.debugAxis = null;
                        wait = 30;
                    });
                }
            }
            // The night captures run only after the base pass. The max pass sets DAY again at its
            // start.
            if (power.equals("base")) {
                setTime(mc, NIGHT);
                for (String id : ids) {
                    Scene s = form(id, true);
                    PLAN.add(() -> {
                        active = s;
                        yawOverride = 0f;
                        pitchOverride = 10f;
                        mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                        wait = 40;
                    });
                    PLAN.add(() -> capture(mc, s, "divinas/base/" + id, "noche"));
                }
            }
        }
        // Shared ending for the full divine pass. Drift and airborne are cleared here, because the
        // moves leave the player pinned in the air.
        PLAN.add(() -> {
            active = null;
            pitchOverride = null;
            yawOverride = null;
            auraOff = false;
            moveStep = 0;
            moveStepZ = 0;
            airborne = false;
            AuraClientState.localTurbo = false;
            mc.options.fov().set(savedFov);
            mc.options.hideGui = false;
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        });
    }

    /** Golden de día y de noche: carga sostenida de frente y de espaldas, y la
     * secuencia del estallido frame a frame. */
    private static void goldenPlan(Minecraft mc) {
        // Uses the first listed form, or golden_form if none is listed. The scene is grounded.
        Scene s = form(DIVINE_FORMS.isEmpty() ? "golden_form" : DIVINE_FORMS.get(0), false);
        PLAN.add(() -> {
            BlockPos sp = mc.level.getSharedSpawnPos();
            command(mc, "spreadplayers " + sp.getX() + " " + sp.getZ() + " 0 1 false @s");
            wait = 40;
        });
        PLAN.add(() -> {
            command(mc, "fill ~-6 ~ ~-6 ~6 ~8 ~6 minecraft:air");
            command(mc, "zenkai attr maxall");
            // Sets the player's race and maxes the attributes before the day and night passes.
            command(mc, "zenkai race set arcosian");
            wait = 40;
        });
        for (String when : new String[]{"dia", "noche"}) {
            setTime(mc, when.equals("dia") ? DAY : NIGHT);
            String dir = "golden/" + when;
            PLAN.add(() -> {
                active = s;
                auraOff = false;
                airborne = false;
                yawOverride = 0f;
                pitchOverride = 10f;
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                wait = 80;
            });
            // Holding the charge: three frames 5 ticks apart, then one from behind, then back to
            // the front.
            for (int fr = 0; fr < 3; fr++) {
                int frame = fr;
                PLAN.add(() -> wait = 4);
                PLAN.add(() -> capture(mc, s, dir, String.format("sostenida_f%02d", frame)));
            }
            PLAN.add(() -> {
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                wait = 20;
            });
            PLAN.add(() -> capture(mc, s, dir, "sostenida_espaldas"));
            PLAN.add(() -> {
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                wait = 20;
            });
            // Asks for the burst, then takes 14 frames. Each capture is followed by a wait-1 step,
            // so f00 is taken 2 ticks after the request and the rest 3 ticks apart.
            PLAN.add(() -> {
                AuraDebug.burstRequested = true;
                wait = 1;
            });
            for (int fr = 0; fr < 14; fr++) {
                int frame = fr;
                PLAN.add(() -> capture(mc, s, dir, String.format("estallido_f%02d", frame)));
                PLAN.add(() -> wait = 1);
            }
            // 40 ticks to let the burst end before the night pass changes the time.
            PLAN.add(() -> wait = 40);
        }
        PLAN.add(() -> {
            active = null;
            pitchOverride = null;
            yawOverride = null;
            auraOff = false;
            AuraClientState.localTurbo = false;
            mc.options.fov().set(savedFov);
            mc.options.hideGui = false;
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        });
    }

    /** Carga en tierra con ráfagas de suelo forzadas (frente, espaldas, 1ª persona)
     * y luego en vuelo (1ª persona y frente). */
    private static void groundPlan(Minecraft mc) {
        // Defaults to two forms. The shader pack state is read once, at build time, and used in
        // both the log and the folder name.
        List<String> ids = DIVINE_FORMS.isEmpty() ? List.of("ssj_blue", "ssj_rose") : DIVINE_FORMS;
        boolean pack = IrisCompat.shaderPackActive();
        PLAN.add(() -> Zenkai.LOGGER.info("AuraShots divinas_suelo: shaderpack en uso = {}", pack));
        PLAN.add(() -> {
            BlockPos sp = mc.level.getSharedSpawnPos();
            command(mc, "spreadplayers " + sp.getX() + " " + sp.getZ() + " 0 1 false @s");
            wait = 40;
        });
        PLAN.add(() -> {
            command(mc, "fill ~-6 ~ ~-6 ~6 ~8 ~6 minecraft:air");
            command(mc, "zenkai attr maxall");
            wait = 40;
        });
        setTime(mc, DAY);
        for (String id : ids) {
            Scene ground = form(id, false);
            Scene fly = form(id, true);
            String dir = (pack ? "suelo_pack/" : "suelo/") + id;
            PLAN.add(() -> {
                active = ground;
                auraOff = false;
                airborne = false;
                // Charging is forced on the ground scene every tick through hold until the flight
                // step turns it off.
                forceCharging = true;
                yawOverride = 0f;
                pitchOverride = 10f;
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                wait = 80;
            });
            for (int fr = 0; fr < 6; fr++) {
                int frame = fr;
                PLAN.add(() -> {
                    // Looks for ground under the player's current position and triggers a ground
                    // burst only when some is found. Each front frame is taken 13 ticks after its
                    // burst.
                    AuraChargeGroundFx.Ground g = AuraChargeGroundFx.findGround(mc.level, mc.player,
                            mc.player.getX(), mc.player.getY(), mc.player.getZ());
                    if (g != null) AuraChargeGroundFx.burst(mc.level, mc.player, g, 0, 4, true);
                    wait = 12;
                });
                PLAN.add(() -> capture(mc, ground, dir, String.format("suelo_frente_f%02d", frame)));
            }
            PLAN.add(() -> {
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                wait = 20;
            });
            PLAN.add(() -> capture(mc, ground, dir, "suelo_espaldas"));
            PLAN.add(() -> {
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                pitchOverride = 10f;
                wait = 30;
            });
            for (int fr = 0; fr < 3; fr++) {
                int frame = fr;
                PLAN.add(() -> wait = 8);
                PLAN.add(() -> capture(mc, ground, dir, String.format("fp_suelo_f%02d", frame)));
            }
            // hold never clears charging, so it is switched off here explicitly. The flying scene
            // is then pinned 4 blocks up.
            PLAN.add(() -> {
                active = fly;
                forceCharging = false;
                PlayerStatsAttachment.get(mc.player).setChargingKi(false);
                moveY = mc.player.getY() + 4.0;
                airborne = true;
                wait = 40;
            });
            for (int fr = 0; fr < 3; fr++) {
                int frame = fr;
                PLAN.add(() -> wait = 6);
                PLAN.add(() -> capture(mc, fly, dir, String.format("fp_vuelo_f%02d", frame)));
            }
            PLAN.add(() -> {
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                pitchOverride = 10f;
                wait = 30;
            });
            for (int fr = 0; fr < 2; fr++) {
                int frame = fr;
                PLAN.add(() -> wait = 6);
                PLAN.add(() -> capture(mc, fly, dir, String.format("vuelo_frente_f%02d", frame)));
            }
            // Back to the grounded scene with pinning off, and 80 ticks to land and settle before
            // the next form.
            PLAN.add(() -> {
                airborne = false;
                active = ground;
                wait = 80;
            });
        }
        PLAN.add(() -> {
            active = null;
            pitchOverride = null;
            yawOverride = null;
            auraOff = false;
            moveStep = 0;
            moveStepZ = 0;
            airborne = false;
            forceCharging = false;
            // Clears charging on the player again, in case the last form's state remains.
            PlayerStatsAttachment.get(mc.player).setChargingKi(false);
            AuraClientState.localTurbo = false;
            mc.options.fov().set(savedFov);
            mc.options.hideGui = false;
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        });
    }

    /**
     * Paired captures for one scene: without aura after 30 ticks, then with aura after 30 more,
     * with the given power forced for both. A power of 0 leaves power unforced, because hold and
     * onFrame only act above 0.
     */
    private static void reviewPair(Minecraft mc, Scene s, String dir, String name, int power) {
        PLAN.add(() -> {
            forcedPowerPercent = power;
            active = s;
            auraOff = true;
            pitchOverride = 10f;
            mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            wait = 30;
        });
        PLAN.add(() -> capture(mc, s, dir, name + "_sin_aura"));
        PLAN.add(() -> {
            auraOff = false;
            wait = 30;
        });
        PLAN.add(() -> capture(mc, s, dir, name + "_con_aura"));
        PLAN.add(() -> {
            forcedPowerPercent = 0;
            wait = 2;
        });
    }

    /** 120 frames seguidos sin aura, de frente y quieto. */
    private static void addSteady(Minecraft mc, Scene s, String dir) {
        // Locks yaw 0 and pitch 10 with the aura hidden, then takes 120 captures on consecutive
        // ticks.
        PLAN.add(() -> {
            active = s;
            auraOff = true;
            yawOverride = 0f;
            pitchOverride = 10f;
            mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            wait = 40;
        });
        for (int f = 0; f < 120; f++) {
            int frame = f;
            PLAN.add(() -> capture(mc, s, "humo_prueba/" + dir, String.format("f%03d", frame)));
        }
    }

    /** 24 frames: el giro avanza 15° de yaw por frame y el cabeceo va de -45° a +45°. */
    private static void addSpin(Minecraft mc, Scene s, boolean off, CameraType cam,
                                boolean spin, boolean tilt, String dir) {
        // Sets the start pose: yaw 0 and pitch -45 when tilting, otherwise 10.
        PLAN.add(() -> {
            active = s;
            auraOff = off;
            yawOverride = 0f;
            pitchOverride = tilt ? -45f : 10f;
            mc.options.setCameraType(cam);
            wait = 40;
        });
        for (int f = 0; f < 24; f++) {
            int frame = f;
            PLAN.add(() -> {
                if (spin) yawOverride = frame * 15f;
                // 3.9130435 is 90 / 23, so frame 0 is at -45 and frame 23 at -45 + 23 × 3.9130435
                // = 45. Spin adds 15° per frame, up to 345 at frame 23, and captures are 2 ticks
                // apart.
                if (tilt) pitchOverride = -45f + frame * 3.9130435f;
                wait = 1;
            });
            PLAN.add(() -> capture(mc, s, "humo_prueba/" + dir, String.format("f%03d", frame)));
        }
    }

    /** Ejecuta un comando en el servidor integrado como el primer jugador, con permiso 4. */
    private static void command(Minecraft mc, String cmd) {
        // Without an integrated server the command is dropped. Otherwise it is queued on the
        // server thread and runs later than the call that made it.
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null) return;
        server.execute(() -> {
            // Uses the first player in the server's list, so "~" coordinates and "@s" resolve
            // against that player.
            ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
            server.getCommands().performPrefixedCommand(
                    sp.createCommandSourceStack().withPermission(4), cmd);
        });
    }

    /** Modo barrido: cada look de {@link #TUNE} sobre un conjunto de escenas de día,
     * algunas con los stats a tope, y una pasada de noche sobre max_ssj1. */
    private static void tunePlan(Minecraft mc) {
        // Tune scenes: ssj1 and kaioken from SCENES at normal attributes, then three "max_" scenes
        // after all attributes are maxed.
        Scene[] scenes = {
                SCENES[1],
                SCENES[3],
                new Scene("max_ssj1", SSJ1, KaiokenTier.OFF, false, false),
                new Scene("max_kaioken", FormIds.BASE, KaiokenTier.X10, false, false),
                new Scene("max_ssj1_cuerpo", SSJ1, KaiokenTier.OFF, false, false, true),
        };
        setTime(mc, DAY);
        for (Scene s : scenes) {
            // The attribute command is inserted only before max_ssj1. The scenes that follow it
            // also keep the maxed attributes.
            if (s.id().equals("max_ssj1")) {
                // A partir de aquí las escenas van con todos los atributos al máximo.
                PLAN.add(() -> {
                    IntegratedServer server = mc.getSingleplayerServer();
                    if (server != null) server.execute(() -> {
                        ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                        server.getCommands().performPrefixedCommand(
                                sp.createCommandSourceStack().withPermission(4),
                                "zenkai attr maxall");
                    });
                    wait = WAIT_TIME;
                });
            }
            PLAN.add(() -> {
                active = s;
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                wait = WAIT_SCENE;
            });
            for (Look l : TUNE) {
                PLAN.add(() -> {
                    setLook(l);
                    wait = 10;
                });
                for (int f = 0; f < FRAMES; f++) {
                    int frame = f;
                    PLAN.add(() -> capture(mc, s, "frames/" + s.id() + "_" + l.id(), String.format("f%03d", frame)));
                }
            }
        }
        // At night only max_ssj1 is captured, once per tune look, with the camera still set by the
        // last day scene.
        setTime(mc, NIGHT);
        PLAN.add(() -> {
            active = scenes[2];
            wait = WAIT_SCENE;
        });
        for (Look l : TUNE) {
            PLAN.add(() -> {
                setLook(l);
                wait = 10;
            });
            PLAN.add(() -> capture(mc, scenes[2], "noche", "max_ssj1_" + l.id()));
        }
        // Clears flame tuning and body overrides; onTick then also applies CURRENT when the plan
        // runs out.
        PLAN.add(() -> {
            active = null;
            AuraClientState.localTurbo = false;
            AuraFlameTuning.reset();
            AuraDebug.BODY_OVERRIDES.clear();
            mc.options.fov().set(savedFov);
            mc.options.hideGui = false;
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        });
    }

    /** Captura la pantalla, la recorta según el modo y la cámara, y la guarda
     * escalada como {@code dir/name.png}. */
    private static void capture(Minecraft mc, Scene s, String dir, String name) {
        // Crop example for a 1600 × 900 frame. The default third-person crop starts at x 480, y 36
        // and is 640 × 828 px, scaled to 400 × 518. The wide crop starts at x 240 and is 1120 ×
        // 900 px, scaled to 560 × 450. Full-frame first person scales to 640 × 360.
        try (NativeImage shot = Screenshot.takeScreenshot(mc.getMainRenderTarget())) {
            int w = shot.getWidth();
            int h = shot.getHeight();
            // Los modos de revisión usan un recorte ancho centrado a toda la altura.
            boolean wide = cameraMode || smokeMode || smokeShadersMode || smokeTestMode || reviewMode || momentaryMode || divineMode;
            boolean full = s.firstPerson() || wide;
            int x0 = full ? (wide ? (int) (w * 0.15f) : 0) : (int) (w * 0.30f);
            int y0 = full ? 0 : (int) (h * 0.04f);
            int cw = full ? (wide ? (int) (w * 0.70f) : w) : (int) (w * 0.40f);
            int ch = full ? h : (int) (h * 0.92f);
            int tw = s.firstPerson() ? 640 : wide ? 560 : 400;
            // Height is computed in float and rounded, keeping the crop's aspect ratio: 400 × 828
            // / 640 = 517.5 rounds to 518.
            int th = Math.round((float) tw * ch / cw);
            File d = new File(out(mc), dir);
            d.mkdirs();
            // Both images are closed by try-with-resources, so their native memory is released
            // after each capture.
            try (NativeImage tile = new NativeImage(tw, th, true)) {
                shot.resizeSubRectTo(x0, y0, cw, ch, tile);
                tile.writeToFile(new File(d, name + ".png"));
            }
        } catch (Exception ex) {
            Zenkai.LOGGER.warn("AuraShots: no se pudo capturar {}/{}", dir, name, ex);
        }
    }
}

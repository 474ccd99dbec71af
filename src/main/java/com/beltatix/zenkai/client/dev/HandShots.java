/*
 * Development-only client harness that, when a trigger file names a world outside production,
 * opens that singleplayer world, plays a scripted list of steps and saves screenshots, then stops
 * the game. Each client tick, onTick lazily reads the trigger through enabled(), opens the world
 * from the title screen, waits WAIT_LOAD ticks and has buildPlan choose a mode and fill PLAN with
 * Runnables. After that it runs at most one step per tick. Steps share static state: they set wait
 * to delay the next step, and the builders read mode, sceneOnly and SCENE_TICKS. Changes to the
 * player go through server.execute on the integrated server and land later, so the steps that make
 * them set a wait before the next capture.
 */
package com.beltatix.zenkai.client.dev;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.aura.compose.LongTransformMode;
import com.beltatix.zenkai.client.rage.AwakeningScene;
import com.beltatix.zenkai.event.ZenkaiPalAnimations;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.rage.LongTransformState;
import com.beltatix.zenkai.feature.skills.SkillToggles;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Capturas automáticas de poses y formas para revisión rápida. Solo existe
 * fuera de producción.
 *
 * <p>Activación: crea el archivo {@code <juego>/zenkai_handshots.txt} con el
 * nombre del mundo en la primera línea; las líneas siguientes, opcionales,
 * dan el modo, el subconjunto de poses o formas y los ticks de captura. Al
 * abrir el mundo recorre el plan y se cierra el juego. Para quitarlo basta
 * con borrar el archivo.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class HandShots {

    /**
     * Ticks counted only while a level and player exist, so the world has time to finish loading
     * before the plan is built and run.
     */
    private static final int WAIT_LOAD = 160;
    private static final int WAIT = 40;
    /**
     * Tri-state cache: null means the trigger file has not been read yet; once set, it is not read
     * again.
     */
    private static Boolean enabled;
    /**
     * World name from the first trigger line, passed to openWorld.
     */
    private static String world;

    private HandShots() {}

    /**
     * Reads the trigger only on the first call. It stores false before doing any work, so a
     * production run, a missing file or any exception while reading leaves the harness disabled
     * for the rest of the session.
     */
    private static boolean enabled(Minecraft mc) {
        if (enabled == null) {
            enabled = false;
            if (FMLEnvironment.production) return false;
            File trigger = new File(mc.gameDirectory, "zenkai_handshots.txt");
            if (trigger.isFile()) {
                try {
                    List<String> lines = Files.readAllLines(trigger.toPath());
                    // An empty file makes get(0) throw; the catch below then keeps enabled at
                    // false.
                    world = lines.get(0).trim();
                    if (lines.size() > 1) mode = lines.get(1).trim();
                    if (lines.size() > 2) sceneOnly = lines.get(2).trim();
                    // Replaces the default capture ticks. For example, "24, 64" gives {24, 64}. A
                    // value that is not a number throws before enabled is set, so the whole
                    // harness stays off even though world was already read.
                    if (lines.size() > 3 && !lines.get(3).isBlank())
                        SCENE_TICKS = Arrays.stream(lines.get(3).trim().split(","))
                                .mapToInt(v -> Integer.parseInt(v.trim())).toArray();
                    // A blank first line disables the harness even if the later lines are valid.
                    enabled = !world.isEmpty();
                } catch (Exception ignored) {}
            }
        }
        return enabled;
    }

    private static String mode = "";
    private static String sceneOnly = "";
    /**
     * Guards against issuing openWorld more than once while the world is still loading and level
     * is still null.
     */
    private static boolean opened;
    private static int ticks;
    /**
     * Index of the next PLAN step; it only grows, so each step runs once.
     */
    private static int step;
    /**
     * Ticks still to skip before the next step. Steps set it to leave time for server syncs,
     * animations or camera changes.
     */
    private static int wait;
    /**
     * Ordered step list filled once by buildPlan and consumed by step.
     */
    private static final List<Runnable> PLAN = new ArrayList<>();

    /**
     * Runs on the client tick's Post phase and drives the whole sequence: open the world, settle,
     * build the plan, step through it, then quit.
     */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (!enabled(mc)) return;

        if (mc.level == null || mc.player == null) {
            // Only acts from the title screen, and only once, so a failed or slow load is not
            // retried.
            if (!opened && mc.screen instanceof TitleScreen) {
                opened = true;
                //  Ventana de tamaño fijo para las capturas.
                mc.getWindow().setWindowed(1600, 900);
                mc.createWorldOpenFlows().openWorld(world, () -> {});
            }
            return;
        }

        // Keeps focus loss from pausing the game and freezing both the animations and the
        // tick-based timing. An open pause screen is closed for the same reason.
        mc.options.pauseOnLostFocus = false;
        if (mc.screen instanceof PauseScreen) mc.setScreen(null);
        if (++ticks < WAIT_LOAD) return;

        // Built lazily because the builders and their steps need mc.player and the integrated
        // server that exist only after loading. The step check stops a rebuild once steps have
        // started.
        if (PLAN.isEmpty() && step == 0) buildPlan(mc);

        // A step that sets wait to N makes the harness skip the next N ticks, so the following
        // step runs N+1 ticks later.
        if (wait > 0) { wait--; return; }

        if (step < PLAN.size()) {
            // step is incremented before run, so a step that throws is skipped rather than
            // retried. The log uses step - 1 to name it.
            try { PLAN.get(step++).run(); }
            catch (Exception ex) {
                Zenkai.LOGGER.warn("HandShots: paso {} falló", step - 1, ex);
            }
            return;
        }

        //  Plan terminado: marca el fin y cierra el juego.
        try {
            // Writes a done.txt marker into the output folder; a failure to write it is ignored
            // and does not stop shutdown.
            Files.writeString(out(mc).toPath().resolve("done.txt"), "ok");
        } catch (Exception ignored) {}
        enabled = false;
        // enabled is cleared first so that no tick reached during shutdown runs the plan again.
        mc.stop();
    }

    /**
     * Creates the output folder under the game directory if it is missing, and returns it on every
     * call.
     */
    private static File out(Minecraft mc) {
        File d = new File(mc.gameDirectory, "zenkai_handshots");
        d.mkdirs();
        return d;
    }

    /**
     * Picks the plan by the second trigger line. The scene, scenereal, oozarugrow and item modes
     * return early; any other value, including empty, builds the default race and form shots.
     */
    private static void buildPlan(Minecraft mc) {
        if (mode.equals("scene")) { scenePoses(mc); return; }
        if (mode.equals("scenereal")) { sceneReal(mc); return; }
        if (mode.equals("oozarugrow")) { oozaruGrow(mc); return; }

        if (mode.equals("item")) {
            //  Saiyan con espada y antorcha en las manos, de día.
            itemScene(mc, "saiyan_base", "zenkai:base");
            itemScene(mc, "saiyan_oozaru", "zenkai:oozaru");
            itemScene(mc, "saiyan_super_oozaru", "zenkai:super_oozaru");
            return;
        }

        //  Por defecto: Saiyan y Namek en sus formas, los Namek también
        //  en gigante.
        scene(mc, "saiyan_base", Race.SAIYAN, "zenkai:base", false);
        scene(mc, "saiyan_oozaru", Race.SAIYAN, "zenkai:oozaru", false);

        scene(mc, "namek_base", Race.NAMEKIAN, "zenkai:base", false);
        scene(mc, "namek_orange", Race.NAMEKIAN, "zenkai:namek_orange", false);
        scene(mc, "namek_giant", Race.NAMEKIAN, "zenkai:base", true);
        scene(mc, "namek_giant_orange", Race.NAMEKIAN, "zenkai:namek_orange", true);
    }

    /**
     * Adds four steps per shot: apply race, giant skill and form on the server; fix the view;
     * capture tag_fp; reset the camera.
     */
    private static void scene(Minecraft mc, String tag, Race race, String form,
                               boolean giant) {
        //  Paso 1: estado (raza, habilidad de gigante y forma) aplicado en
        //  el servidor; espera antes de tomar la foto.
        PLAN.add(() -> {
            var server = mc.getSingleplayerServer();
            if (server == null) return;
            // Queued on the server thread, so these changes arrive after this client step returns.
            // The wait = 40 below covers that delay.
            server.execute(() -> {
                // Uses the first entry in the player list, which in this singleplayer world is the
                // local player.
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
                att.setRace(race);
                att.setRaceChosen(true);
                att.skills().clear();
                att.skills().setLevel("namek_giant", giant ? 1 : 0);
                SkillToggles.set(sp, "namek_giant", giant);
                att.refreshSkillTree();
                sp.getData(
                        ZenkaiDataAttachments.PLAYER_FORM.get())
                        .setFormId(sp, ResourceLocation.parse(form));
                PlayerLifeCycle.sync(sp);
                PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
            });
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            wait = 40;
        });
        //  Encuadre fijo: mirada al frente, algo inclinada hacia abajo.
        PLAN.add(() -> {
            mc.player.setYRot(0); mc.player.yRotO = 0;
            mc.player.setXRot(20); mc.player.xRotO = 20;
            wait = 20;
        });
        // Runs one tick after the 20-tick framing wait ends, giving the rotation time to settle.
        PLAN.add(() -> capture(mc, tag + "_fp"));
        PLAN.add(() -> mc.options.setCameraType(CameraType.FIRST_PERSON));
    }

    /**
     * Builds a Saiyan in the given form holding a sword and a torch. It takes 11 shots in a row,
     * then front and back third-person shots at rest and mid-swing.
     */
    private static void itemScene(Minecraft mc, String tag, String form) {
        PLAN.add(() -> {
            var server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
                att.setRace(Race.SAIYAN);
                att.setRaceChosen(true);
                sp.setItemInHand(InteractionHand.MAIN_HAND,
                        new ItemStack(Items.DIAMOND_SWORD));
                sp.setItemInHand(InteractionHand.OFF_HAND,
                        new ItemStack(Items.TORCH));
                sp.level().getServer().overworld().setDayTime(6000L);
                sp.getData(
                        ZenkaiDataAttachments.PLAYER_FORM.get())
                        .setFormId(sp, ResourceLocation.parse(form));
                PlayerLifeCycle.sync(sp);
                PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
            });
            mc.options.hideGui = true;
            mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            wait = 40;
        });
        //  11 fotos seguidas de la escena.
        for (int f = 0; f < 11; f++) {
            int n = f;
            // wait = 15 puts the 11 shots 16 ticks apart, named tag_scene0 to tag_scene10.
            PLAN.add(() -> { capture(mc, tag + "_scene" + n); wait = 15; });
        }

        //  Tercera persona de frente y de espaldas: en reposo y a mitad
        //  del swing.
        for (var cam : new CameraType[]{CameraType.THIRD_PERSON_FRONT,
                CameraType.THIRD_PERSON_BACK}) {
            String side = cam == CameraType.THIRD_PERSON_FRONT
                    ? "front" : "back";
            PLAN.add(() -> {
                mc.options.setCameraType(cam);
                mc.player.setYRot(0); mc.player.yRotO = 0;
                mc.player.setXRot(10); mc.player.xRotO = 10;
                mc.player.yBodyRot = 0; mc.player.yBodyRotO = 0;
                mc.player.yHeadRot = 0; mc.player.yHeadRotO = 0;
                wait = 20;
            });
            PLAN.add(() -> capture(mc, tag + "_" + side));
            // After wait = 2, the _swing capture runs 3 ticks after the swing starts.
            PLAN.add(() -> { mc.player.swing(InteractionHand.MAIN_HAND); wait = 2; });
            PLAN.add(() -> capture(mc, tag + "_" + side + "_swing"));
            PLAN.add(() -> wait = 10);
        }
        // Restores first person and the GUI once the item shots end.
        PLAN.add(() -> {
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            mc.options.hideGui = false;
        });
    }

    //  Poses del catálogo de escenas de rabia.
    private static final String[] SCENE_POSES = {
        "kneel", "roar", "clutch",
        "resolve", "ssj3_long", "serene", "guard_charge", "pride",
        "skyward", "flex",
        "crossed", "ultra_ego", "ui_sign", "ui_mastered", "potential",
        "beast", "oozaru", "super_oozaru", "ssj4", "ikari", "rose",
        "cocoon", "black", "kata",
    };

    //  Alias del catálogo → forma cuyo modelo toma la pose; el resto usa
    //  la forma base.
    private static final Map<String, String> SCENE_FORM = Map.of(
            "oozaru",       "zenkai:oozaru",
            "super_oozaru", "zenkai:super_oozaru",
            "ssj4",         "zenkai:super_oozaru");
    //  Ticks de captura en cada escena. La cuarta línea del trigger los
    //  sustituye (separados por comas).
    private static int[] SCENE_TICKS = {24, 64, 84, 100};

    //  SCENE: recorre las poses del catálogo con raza Saiyana, manos
    //  vacías y de día. Por pose cambia de forma si hace falta, la
    //  reproduce en vista frontal y lateral y captura una foto por cada
    //  entrada de SCENE_TICKS.
    private static void scenePoses(Minecraft mc) {
        PLAN.add(() -> {
            var server = mc.getSingleplayerServer();
            if (server != null) server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
                att.setRace(Race.SAIYAN);
                att.setRaceChosen(true);
                sp.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                sp.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
                sp.level().getServer().overworld().setDayTime(6000L);
                sp.getData(
                        ZenkaiDataAttachments.PLAYER_FORM.get())
                        .setFormId(sp, ResourceLocation.parse("zenkai:base"));
                PlayerLifeCycle.sync(sp);
                PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
            });
            mc.options.hideGui = true;
            wait = 40;
        });
        //  Subset opcional por tercera línea del trigger.
        String[] poses = sceneOnly.isEmpty()
                ? SCENE_POSES : sceneOnly.split(",");
        //  Vista frontal y lateral; en la lateral el cuerpo queda girado
        //  fijo (yBodyRot=75).
        for (String view : new String[]{"front", "side"}) { for (String pose : poses) {
        // Aliases missing from SCENE_FORM fall back to the base form. Each pose adds 3 +
        // SCENE_TICKS.length steps.
        String form = SCENE_FORM.getOrDefault(pose, "zenkai:base");
        //  Fase 1: cambio de forma (incluido volver a base). Si la forma
        //  cambia, espera a que el modelo nuevo esté listo.
        PLAN.add(() -> {
            var server = mc.getSingleplayerServer();
            if (server != null) {
                server.execute(() -> {
                    ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                    sp.level().getServer().overworld().setDayTime(6000L);
                    PlayerFormAttachment f = sp.getData(
                            ZenkaiDataAttachments.PLAYER_FORM.get());
                    // On the server the form is only set when it differs, so a pose that keeps the
                    // current form does not trigger a new transformation.
                    if (f.getFormId().toString().equals(form)) return;
                    f.setFormId(sp, ResourceLocation.parse(form));
                    PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
                });
            }
            // Compares the client's copy of the form, which still shows the previous state because
            // the server task above has not run yet. A change therefore earns the 170-tick wait
            // before the pose starts.
            boolean change = !mc.player.getData(
                    ZenkaiDataAttachments.PLAYER_FORM.get())
                    .getFormId().toString().equals(form);
            wait = change ? 170 : 0;
        });
        //  Fase 2: vista neutral + pose.
        PLAN.add(() -> {
            mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            mc.player.setYRot(0); mc.player.yRotO = 0;
            mc.player.setXRot(5); mc.player.xRotO = 5;
            float body = view.equals("side") ? 75f : 0f;
            mc.player.yBodyRot = body; mc.player.yBodyRotO = body;
            mc.player.yHeadRot = 0; mc.player.yHeadRotO = 0;
            ZenkaiPalAnimations.playRageScene(mc.player, pose);
            // Subtracting 1 makes the first capture land exactly on the first entry. With the
            // default {24, 64, 84, 100}, wait 23 puts it 24 ticks after the pose starts.
            wait = SCENE_TICKS[0] - 1;
        });
        //  Fase 3: una captura por cada entrada de SCENE_TICKS.
        for (int i = 0; i < SCENE_TICKS.length; i++) {
            int k = i;
            PLAN.add(() -> {
                // The side view sets the body yaw again before each shot, so it holds at 75
                // degrees while the pose plays.
                if (view.equals("side")) {
                    mc.player.yBodyRot = 75f; mc.player.yBodyRotO = 75f;
                }
                // Keeps only the text after the last '.' and turns ':' into '_'. For example, pose
                // "kneel" in the front view at k = 0 gives scene_kneel_front_0.png.
                capture(mc, "scene_"
                        + pose.substring(pose.lastIndexOf('.') + 1)
                                .replace(':', '_') + "_" + view + "_" + k);
                // The wait is the gap to the next tick minus 1. With the defaults, after tick 24
                // it is 64 - 24 - 1 = 39, so the next shot falls on tick 64. The last entry sets
                // 0.
                wait = (k + 1 < SCENE_TICKS.length)
                        ? SCENE_TICKS[k + 1] - SCENE_TICKS[k] - 1 : 0;
            });
        }
        // Stops the pose and waits 30 ticks so the next pose starts from rest.
        PLAN.add(() -> { ZenkaiPalAnimations.stopRageScene(mc.player); wait = 30; });
        }}
        PLAN.add(() -> {
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            mc.options.hideGui = false;
        });
    }

    //  SCENEREAL: por cada forma de la tercera línea del trigger lanza la
    //  escena real de despertar en tercera persona y captura una foto por
    //  cada entrada de SCENE_TICKS.
    private static void sceneReal(Minecraft mc) {
        PLAN.add(() -> {
            var server = mc.getSingleplayerServer();
            if (server != null) server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
                att.setRace(Race.SAIYAN);
                att.setRaceChosen(true);
                sp.level().getServer().overworld().setDayTime(6000L);
                sp.getData(
                        ZenkaiDataAttachments.PLAYER_FORM.get())
                        .setFormId(sp, ResourceLocation.parse("zenkai:base"));
                PlayerLifeCycle.sync(sp);
                PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
            });
            mc.options.hideGui = true;
            wait = 40;
        });
        // Each comma-separated form ID in the third trigger line gives one scene. An empty line
        // still yields one empty entry.
        for (String form : sceneOnly.split(",")) {
            // The tag is the path after ':'. For example, "zenkai:oozaru" gives "oozaru"; with no
            // ':' the indexOf result is -1 and the whole string is used.
            String tag = form.substring(form.indexOf(':') + 1);
            PLAN.add(() -> {
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                mc.player.setYRot(0); mc.player.yRotO = 0;
                mc.player.setXRot(5); mc.player.xRotO = 5;
                mc.player.yBodyRot = 0; mc.player.yBodyRotO = 0;
                mc.player.yHeadRot = 0; mc.player.yHeadRotO = 0;
                // The pending transformation is due 120 ticks past the current game time.
                var info = new LongTransformState.Pending(
                        mc.level.getGameTime() + 120L,
                        ResourceLocation.parse(form), "");
                AwakeningScene.start(mc.player, true, info,
                        new float[]{0.8f, 0.85f, 1.0f}, LongTransformMode.REDUCED);
                wait = SCENE_TICKS[0] - 1;
            });
            for (int i = 0; i < SCENE_TICKS.length; i++) {
                int k = i;
                PLAN.add(() -> {
                    capture(mc, "real_" + tag + "_" + k);
                    wait = (k + 1 < SCENE_TICKS.length)
                            ? SCENE_TICKS[k + 1] - SCENE_TICKS[k] - 1 : 0;
                });
            }
            // Cancels the scene and waits 50 ticks before the next form starts.
            PLAN.add(() -> { AwakeningScene.cancel(mc.player); wait = 50; });
        }
        PLAN.add(() -> {
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            mc.options.hideGui = false;
        });
    }

    /**
     * OOZARUGROW: la transformación real base→oozaru, con 14 fotos mientras
     * crece. capture() deja la escala de cada foto en el log.
     */
    private static void oozaruGrow(Minecraft mc) {
        // Resets the player to a Saiyan in base form by day. The 80-tick wait lets that sync and
        // the third-person camera settle before the growth starts.
        PLAN.add(() -> {
            var server = mc.getSingleplayerServer();
            if (server != null) server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
                att.setRace(Race.SAIYAN);
                att.setRaceChosen(true);
                //  Olvida que ya se vio la cinemática larga del Oozaru.
                att.flags().forgetLongCinematicSeen("zenkai:oozaru");
                sp.level().getServer().overworld().setDayTime(6000L);
                sp.getData(
                        ZenkaiDataAttachments.PLAYER_FORM.get())
                        .setFormId(sp, ResourceLocation.parse("zenkai:base"));
                PlayerLifeCycle.sync(sp);
                PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
            });
            mc.options.hideGui = true;
            mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            wait = 80;
        });
        // Sets the framing on the client, then queues the base-to-oozaru switch on the server so
        // the real transformation plays.
        PLAN.add(() -> {
            mc.player.setYRot(0); mc.player.yRotO = 0;
            mc.player.setXRot(5); mc.player.xRotO = 5;
            var server = mc.getSingleplayerServer();
            if (server != null) server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                sp.getData(
                        ZenkaiDataAttachments.PLAYER_FORM.get())
                        .setFormId(sp, ResourceLocation.parse("zenkai:oozaru"));
                PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
            });
            wait = 2;
        });
        for (int i = 0; i < 14; i++) {
            int k = i;
            // The first shot comes 3 ticks after the switch step, and wait = 9 spaces the shots 10
            // ticks apart. They are named grow_00 to grow_13 by two-digit padding.
            PLAN.add(() -> { capture(mc, String.format("grow_%02d", k)); wait = 9; });
        }
        PLAN.add(() -> {
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            mc.options.hideGui = false;
        });
    }

    /**
     * Saves the current frame of the main render target as name.png in the output folder. Together
     * with the log line, this lets each image be matched to the form and scale it shows.
     */
    private static void capture(Minecraft mc, String name) {
        //  Deja en el log la forma y la escala de cada captura.
        if (mc.player != null)
            Zenkai.LOGGER.info("[HANDSHOTS] {} form={} scale={}", name,
                    mc.player.getData(
                            ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId(),
                    mc.player.getAttributeValue(Attributes.SCALE));
        // try-with-resources closes the native image after writing, whether or not the write
        // succeeds.
        try (NativeImage shot = Screenshot.takeScreenshot(
                mc.getMainRenderTarget())) {
            shot.writeToFile(new File(out(mc), name + ".png"));
        } catch (Exception ex) {
            // A failed capture is only logged; the step counts as done and the plan goes on.
            Zenkai.LOGGER.warn("HandShots: no se pudo capturar {}", name, ex);
        }
    }
}

package com.beltatix.zenkai.client.dev;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.gui.menu.StackWishMenu;
import com.beltatix.zenkai.client.gui.screens.AppearanceScreen;
import com.beltatix.zenkai.client.gui.screens.BodyColorsScreen;
import com.beltatix.zenkai.client.gui.screens.ClientConfigScreen;
import com.beltatix.zenkai.client.gui.screens.ComingSoonScreen;
import com.beltatix.zenkai.client.gui.screens.CreditsScreen;
import com.beltatix.zenkai.client.gui.screens.GalacticMenuScreen;
import com.beltatix.zenkai.client.gui.screens.HeadAppearanceScreen;
import com.beltatix.zenkai.client.gui.screens.HudPlacementScreen;
import com.beltatix.zenkai.client.gui.screens.InstantTransmissionMenuScreen;
import com.beltatix.zenkai.client.gui.screens.MasterScreen;
import com.beltatix.zenkai.client.gui.screens.MeditationScreen;
import com.beltatix.zenkai.client.gui.screens.NpcMarkerScreen;
import com.beltatix.zenkai.client.gui.screens.PartyScreen;
import com.beltatix.zenkai.client.gui.screens.PieceConnectorScreen;
import com.beltatix.zenkai.client.gui.screens.RaceSelectionScreen;
import com.beltatix.zenkai.client.gui.screens.ShadowResultScreen;
import com.beltatix.zenkai.client.gui.screens.ShadowTrainingScreen;
import com.beltatix.zenkai.client.gui.screens.ShenlongWishScreen;
import com.beltatix.zenkai.client.gui.screens.StatsScreen;
import com.beltatix.zenkai.client.gui.screens.StyleSelectionScreen;
import com.beltatix.zenkai.client.gui.screens.TargetPracticeScreen;
import com.beltatix.zenkai.client.gui.screens.TechniqueEditScreen;
import com.beltatix.zenkai.client.gui.screens.TechniquesScreen;
import com.beltatix.zenkai.client.gui.screens.TrainingHubScreen;
import com.beltatix.zenkai.client.gui.screens.WeightScreen;
import com.beltatix.zenkai.client.gui.screens.ZenkaiTab;
import com.beltatix.zenkai.client.gui.screens.skilltree.SkillTreeScreen;
import com.beltatix.zenkai.client.gui.screens.skilltree.SkillsTreeScreen;
import com.beltatix.zenkai.client.gui.screens.wishes.EnchantVillagerWishScreen;
import com.beltatix.zenkai.client.gui.screens.wishes.ImmortalWishScreen;
import com.beltatix.zenkai.client.gui.screens.wishes.LegendaryWishScreen;
import com.beltatix.zenkai.client.gui.screens.wishes.PotentialWishScreen;
import com.beltatix.zenkai.client.gui.screens.wishes.RevivePetWishScreen;
import com.beltatix.zenkai.client.gui.screens.wishes.RevivePlayerWishScreen;
import com.beltatix.zenkai.client.gui.screens.wishes.TrainingPointsWishScreen;
import com.beltatix.zenkai.client.gui.wheel.WheelMenu;
import com.beltatix.zenkai.client.gui.wheel.WheelScreen;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.network.OpenMasterPayload;
import com.beltatix.zenkai.registry.ModBlocks;
import com.beltatix.zenkai.registry.ModItems;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Genera capturas de las pantallas de Zenkai. Se activa SOLO fuera de producción y
 * con el fichero {@code zenkai_screenshots.txt} en la raíz del juego (primera línea =
 * nombre del mundo, o "new:&lt;nombre&gt;" para crear uno nuevo; segunda línea opcional =
 * modo). El cliente entra solo en el mundo, recorre el plan de pantallas y sale.
 * Los PNG van a {@code zenkai_screenshots/} de la raíz del juego.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class ScreenShots {

    /**
     * At the normal 20 client ticks per second, 160 ticks is about 8 seconds, and each step's
     * default wait of 25 ticks is about 1.25 seconds.
     */
    private static final int WAIT_LOAD = 160; // ticks de carga del mundo antes de empezar
    private static final int WAIT = 25;       // ticks de asentamiento por paso

    /**
     * Tri-state flag: null means the trigger file has not been checked yet, so the check runs only
     * once per game session.
     */
    private static Boolean enabled;
    private static String world;
    private static String mode = "";           // segunda línea del trigger: "wishes" o "training"
    private static boolean opened;
    private static int ticks, step, wait;
    private static final List<Runnable> PLAN = new ArrayList<>();

    private ScreenShots() {}

    private static boolean enabled(Minecraft mc) {
        if (enabled == null) {
            // Starts as false so that a missing file, a production build or any read error leaves
            // the tool off without checking again.
            enabled = false;
            if (FMLEnvironment.production) return false;
            File trigger = new File(mc.gameDirectory, "zenkai_screenshots.txt");
            if (trigger.isFile()) {
                try {
                    // An empty file makes get(0) throw, and the catch leaves the tool disabled.
                    world = Files.readAllLines(trigger.toPath()).get(0).trim();
                    var lines = Files.readAllLines(trigger.toPath());
                    if (lines.size() > 1) mode = lines.get(1).trim();
                    // A blank first line also keeps the tool off, because no world name could be
                    // opened.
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

        if (mc.level != null && mc.player != null) {
            mc.options.pauseOnLostFocus = false; // no auto-pausar al perder foco
            // Ticks are counted only while a world and player exist, so time spent on the title
            // screen or loading screens does not count toward the wait.
            if (++ticks < WAIT_LOAD) return;     // esperar a que el mundo se asiente
            // The plan is built only once. The step == 0 check keeps an empty plan from being
            // rebuilt on every tick.
            if (PLAN.isEmpty() && step == 0) buildPlan(mc);
            // Steps set wait to delay the next step, so a step that opens a screen gets that many
            // ticks to render before it is captured.
            if (wait > 0) { wait--; return; }
            if (step < PLAN.size()) {
                // Step advances before run(), so a step that throws is logged under its own index
                // (step - 1) and is not retried.
                try { PLAN.get(step++).run(); }
                catch (Throwable ex) { Zenkai.LOGGER.warn("ScreenShots: paso {} falló", step - 1, ex); }
                // Only one step runs per tick, so a screen opened in one step renders at least
                // once before the next step captures it.
                return;
            }
            // done.txt appears only after every step has run. A write failure is ignored, and the
            // game still stops.
            try { Files.writeString(out(mc).toPath().resolve("done.txt"), "ok"); }
            catch (Exception ignored) {}
            enabled = false;   // no reentrar en el plan durante el shutdown del juego
            mc.stop();
            return;
        }

        // Menú principal de Minecraft → abrir el mundo del trigger.
        if (!opened && mc.screen instanceof TitleScreen) {
            capture(mc, "00_vanilla_title");
            // Set before opening the world so the title screen, if it shows again, does not
            // trigger a second open.
            opened = true;
            // A fixed window size keeps all captures at the same dimensions.
            mc.getWindow().setWindowed(1600, 900);
            // substring(4) removes the "new:" prefix, so "new:test" creates a world named "test".
            if (world.startsWith("new:")) {
                createFreshWorld(mc, world.substring(4));   // "new:<nombre>" = crear el mundo nuevo
            } else {
                mc.createWorldOpenFlows().openWorld(world, () -> {});
            }
        }
    }

    private static File out(Minecraft mc) {
        File d = new File(mc.gameDirectory, "zenkai_screenshots");
        //noinspection ResultOfMethodCallIgnored
        d.mkdirs();
        return d;
    }

    private static void capture(Minecraft mc, String name) {
        // Try-with-resources closes the NativeImage after it is written, which releases its native
        // memory.
        try (NativeImage shot = Screenshot.takeScreenshot(mc.getMainRenderTarget())) {
            shot.writeToFile(new File(out(mc), name + ".png"));
        } catch (Exception ex) {
            Zenkai.LOGGER.warn("ScreenShots: no se pudo capturar {}", name, ex);
        }
    }

    private static void shot(Minecraft mc, String name, Supplier<Screen> s) {
        shot(mc, name, s, WAIT);
    }

    /** Captura diferida: un paso abre la pantalla y espera {@code settle} ticks;
     *  el siguiente paso captura y la cierra. */
    private static void shot(Minecraft mc, String name, Supplier<Screen> s, int settle) {
        PLAN.add(() -> {
            // If the screen fails to open it is cleared. The capture step still runs and records
            // the bare world under this name.
            try { mc.setScreen(s.get()); }
            catch (Throwable ex) { Zenkai.LOGGER.warn("ScreenShots: {} no se pudo abrir", name, ex); mc.setScreen(null); }
            // The settle time is applied even when opening failed, so the plan keeps its timing.
            wait = settle;
        });
        // Closes the screen after capture and leaves 5 ticks before the next step opens another.
        PLAN.add(() -> { capture(mc, name); mc.setScreen(null); wait = 5; });
    }

    /** Setup común de los mundos de capturas: raza elegida, habilidades,
     *  masters y TP para que las ventanas salgan pobladas. */
    private static void setup(Minecraft mc, Race race) {
        mc.setScreen(null);
        IntegratedServer server = mc.getSingleplayerServer();
        // Without an integrated server there is nothing to edit on the server side, so setup does
        // nothing.
        if (server == null) return;
        // Attachment changes run on the server thread. They take effect later, which is why
        // callers follow setup with a wait of 50 ticks.
        server.execute(() -> {
            // Uses the first player in the list. An empty list throws on the server thread.
            ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            att.setRace(race);
            att.setRaceChosen(true);
            att.skills().clear();
            att.skills().setLevel("super_forms", 3);
            att.skills().setLevel("ki_sense", 3);
            att.skills().setLevel("fly", 2);
            att.skills().setLevel("run", 4);
            att.skills().setLevel("meditation", 5);
            att.markMasterMet("kami");
            att.markMasterMet("korin");
            // Deja el TP en 60000.
            att.addTP(60000 - att.getTP());
            att.refreshSkillTree();
            // Syncing after refreshSkillTree sends the updated race, skills and TP to the client,
            // so the screens show them.
            PlayerLifeCycle.sync(sp);
        });
    }

    /** Crea un mundo superplano nuevo en creativo y pacífico. */
    private static void createFreshWorld(Minecraft mc, String name) {
        // Creative mode, not hardcore, peaceful, with commands allowed.
        LevelSettings settings = new LevelSettings(name, GameType.CREATIVE, false,
                Difficulty.PEACEFUL, true, new GameRules(), WorldDataConfiguration.DEFAULT);
        WorldOptions options = new WorldOptions(1234L, false, false); // semilla fija, sin estructuras ni cofre bonus
        // The current screen is passed as the parent screen for world creation.
        mc.createWorldOpenFlows().createFreshLevel(name, settings, options,
                access -> access.registryOrThrow(Registries.WORLD_PRESET)
                        .getHolderOrThrow(WorldPresets.FLAT).value().createWorldDimensions(),
                mc.screen);
    }

    /** Mundo {@code new:}: coloca bloques con contenedor junto al jugador, abre su
     *  menú y lo captura; después abre y captura el menú de deseo de stack. */
    private static void containersPlan(Minecraft mc) {
        PLAN.add(() -> { setup(mc, Race.SAIYAN); wait = 50; });
        containerShot(mc, "80_scouter_bench", ModBlocks.SCOUTER_BENCH.get());
        containerShot(mc, "81_energy_generator", ModBlocks.ENERGY_GENERATOR.get());
        PLAN.add(() -> {
            IntegratedServer server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                // The menu is opened on the server. The client screen appears only after the
                // server's open packet arrives, so the capture waits 40 ticks.
                sp.openMenu(new SimpleMenuProvider((id, inv, ply) -> new StackWishMenu(id, inv),
                        Component.translatable("screen.zenkai.option.stack")));
            });
            wait = 40;
        });
        PLAN.add(() -> { capture(mc, "82_wish_stack"); mc.setScreen(null); wait = 5; });
    }

    /** Coloca el bloque en el servidor junto al jugador, lo usa para abrir su
     *  menú y captura. */
    private static void containerShot(Minecraft mc, String name, net.minecraft.world.level.block.Block block) {
        PLAN.add(() -> {
            IntegratedServer server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                net.minecraft.server.level.ServerLevel level = sp.serverLevel();
                // Two blocks along +X from the player. Any block already there is replaced.
                net.minecraft.core.BlockPos pos = sp.blockPosition().offset(2, 0, 0); // junto al jugador
                // UPDATE_ALL (flag 3) updates neighbours and sends the change to clients.
                level.setBlock(pos, block.defaultBlockState(), net.minecraft.world.level.block.Block.UPDATE_ALL);
                // Calls the block's use action directly, like a right-click on its top face with
                // an empty hand, so it opens the same menu a player would get.
                block.defaultBlockState().useWithoutItem(level, sp,
                        new net.minecraft.world.phys.BlockHitResult(pos.getCenter(),
                                net.minecraft.core.Direction.UP, pos, false));
            });
            wait = 40;
        });
        PLAN.add(() -> { capture(mc, name); mc.setScreen(null); wait = 5; });
    }

    /** Capturas de las pantallas de deseo del Shenlong. */
    private static void wishesPlan(Minecraft mc) {
        shot(mc, "70_wish_main", ShenlongWishScreen::new);
        shot(mc, "71_wish_immortal", () -> new ImmortalWishScreen(null));
        shot(mc, "72_wish_legendary", () -> new LegendaryWishScreen(null));
        shot(mc, "73_wish_revive_player", () -> new RevivePlayerWishScreen(null));
        shot(mc, "74_wish_revive_pet", () -> new RevivePetWishScreen(null));
        shot(mc, "75_wish_enchant_villager", () -> new EnchantVillagerWishScreen(null));
        shot(mc, "76_wish_training_points", () -> new TrainingPointsWishScreen(null));
        shot(mc, "77_wish_potential", () -> new PotentialWishScreen(null));
    }

    /** Capturas de la pestaña Entrenamiento: hub, modos y pantalla de resultado. */
    private static void trainingPlan(Minecraft mc) {
        shot(mc, "12_tab_training", TrainingHubScreen::new);
        shot(mc, "30_training_shadow", ShadowTrainingScreen::new);
        shot(mc, "31_training_meditation", MeditationScreen::new);
        shot(mc, "32_training_target", TargetPracticeScreen::new);
        // Pantalla de fin de sesión.
        shot(mc, "33_training_shadow_result", () -> new ShadowResultScreen(120, 340));
        // Same first argument as the previous capture, with the second set equal to it.
        shot(mc, "34_training_shadow_result_record", () -> new ShadowResultScreen(120, 120));
    }

    /**
     * A "new:" world always gets only the container plan, and the mode line is ignored.
     */
    private static void buildPlan(Minecraft mc) {
        if (world.startsWith("new:")) {   // mundo nuevo: solo contenedores
            containersPlan(mc);
            return;
        }
        // Setup al arrancar el plan (primer tick tras carga del mundo).
        PLAN.add(() -> { setup(mc, Race.SAIYAN); wait = 50; });
        // Mode matches case-sensitively. Any other value, including an empty one, runs the full
        // plan.
        if ("wishes".equals(mode)) {   // capturas de las pantallas de deseo del Shenlong
            wishesPlan(mc);
            return;
        }
        if ("training".equals(mode)) { // capturas de la pestaña Entrenamiento
            trainingPlan(mc);
            return;
        }
        // 1) HUD en juego, limpio.
        PLAN.add(() -> { mc.setScreen(null); wait = 20; });
        // Captures without opening a screen. The step before cleared the screen and waited 20
        // ticks.
        PLAN.add(() -> capture(mc, "01_hud_ingame"));
        // 2) Menú de pausa.
        shot(mc, "02_pause", () -> new PauseScreen(true));
        // 3) Pestañas principales.
        shot(mc, "10_tab_stats", StatsScreen::new);
        shot(mc, "11_tab_techniques", TechniquesScreen::new);
        shot(mc, "12_tab_training", TrainingHubScreen::new);
        shot(mc, "13_tab_party", PartyScreen::new);
        shot(mc, "14_tab_config", ClientConfigScreen::new);
        shot(mc, "15_credits", CreditsScreen::new);
        shot(mc, "16_tab_story_comingsoon", () -> new ComingSoonScreen(ZenkaiTab.STORY));
        // 4) Árboles de habilidades (maestros y transformaciones), con 120 ticks de asentamiento.
        shot(mc, "20_skilltree_masters", SkillsTreeScreen::new, 120);
        shot(mc, "21_skilltree_transformations", SkillTreeScreen::new, 120);
        // 5) Modos de entrenamiento + pantalla de fin de sesión.
        shot(mc, "30_training_shadow", ShadowTrainingScreen::new);
        shot(mc, "31_training_meditation", MeditationScreen::new);
        shot(mc, "32_training_target", TargetPracticeScreen::new);
        shot(mc, "33_training_shadow_result", () -> new ShadowResultScreen(120, 340));
        // 6) Selector de raza.
        shot(mc, "40_race_selection", RaceSelectionScreen::new);
        // 7) Apariencia, con argumentos nulos.
        shot(mc, "41_appearance", () -> new AppearanceScreen(null, null, null));
        shot(mc, "42_head_appearance", () -> new HeadAppearanceScreen(null, null, null, false));
        shot(mc, "43_body_colors",
                () -> new BodyColorsScreen(new AppearanceScreen(null, null, null), null, null));
        shot(mc, "44_style_selection", () -> new StyleSelectionScreen(null, null, null));
        // 8) Edición de técnicas.
        shot(mc, "50_technique_edit", () -> new TechniqueEditScreen(0));
        // 9) Colocación del HUD.
        shot(mc, "51_hud_placement", () -> new HudPlacementScreen(null));
        // 10) Wheel Menu + Instant Transmission + Galactic.
        shot(mc, "52_wheel", () -> new WheelScreen(WheelMenu.build(mc.player)));
        shot(mc, "53_instant_transmission", InstantTransmissionMenuScreen::new);
        shot(mc, "54_galactic_menu", GalacticMenuScreen::new);
        // 11) Menús de los masters, con servicios de ejemplo.
        for (String m : new String[] {"kami", "korin", "kaio", "toribot"}) {
            // Each loop iteration has its own m, so every deferred supplier opens the master it
            // was added for.
            shot(mc, "60_master_" + m, () -> new MasterScreen(m, -1, List.of(
                    new OpenMasterPayload.ServiceEntry("train", "Entrenar", true, "Tooltip de ejemplo"),
                    new OpenMasterPayload.ServiceEntry("other", "Bloqueado", false, "No disponible"))));
        }
        // 12) Marcador de NPC, conector de piezas y pesas.
        shot(mc, "61_npc_marker",
                () -> new NpcMarkerScreen(net.minecraft.core.BlockPos.ZERO, "saibaman", 0f, 0, 0, 0, 60));
        shot(mc, "62_piece_connector",
                () -> new PieceConnectorScreen(net.minecraft.core.BlockPos.ZERO, "default", "north"));
        shot(mc, "63_weight", () -> {
            // open() abre la pantalla por su cuenta: se recoge y se deja screen a null para devolverla.
            WeightScreen.open(net.minecraft.world.InteractionHand.MAIN_HAND,
                    ModItems.WEIGHTED_STRAPS.get(), 0.5);
            Screen s = mc.screen;
            // Setting the field directly skips setScreen's close handling on the screen, so the
            // same instance can be reopened by the shot step.
            mc.screen = null;
            return s;
        });
        // 13) Pantallas de deseo del Shenlong.
        wishesPlan(mc);
    }
}

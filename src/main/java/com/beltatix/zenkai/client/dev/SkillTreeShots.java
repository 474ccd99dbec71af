/*
 * Drives an automated, development-only screenshot run of the mod's skill tree and related screens
 * from the client tick. When a trigger file in the game directory names a world, the bot opens
 * that world from the title screen, waits for it to load, and builds a list of steps chosen by the
 * optional mode word. On each tick it either counts down the shared wait value or runs the next
 * step. Steps reset or change the local player on the integrated server thread, drive screens
 * through simulated keys, clicks, scrolls and the screens' dev hooks, and save PNGs and log lines
 * into an output folder. Render events time frames for the performance mode, and once every step
 * has run the bot writes done.txt and stops the game.
 */
package com.beltatix.zenkai.client.dev;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.gui.screens.TechniquesScreen;
import com.beltatix.zenkai.client.gui.screens.TrainingHubScreen;
import com.beltatix.zenkai.client.gui.screens.skilltree.SkillTreeScreen;
import com.beltatix.zenkai.client.gui.screens.skilltree.SkillsTreeScreen;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.ZenkaiAttributes;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.race.MajinAbsorption;
import com.beltatix.zenkai.feature.rage.RageSystem;
import com.beltatix.zenkai.feature.rage.RageTrigger;
import com.beltatix.zenkai.feature.skilltree.GodKi;
import com.beltatix.zenkai.feature.skilltree.SkillTree;
import com.beltatix.zenkai.feature.skilltree.SkillTreeMigration;
import com.beltatix.zenkai.feature.skilltree.SkillTreeNodes;
import com.beltatix.zenkai.feature.technique.InnateTechniques;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.lwjgl.glfw.GLFW;

/**
 * <p>Capturas automáticas de desarrollo de las pantallas del árbol.</p>
 *
 * <p>Para usarlo: crea <code>zenkai_treeshots.txt</code> en la carpeta del juego con el
 * nombre del mundo en la primera línea y, opcionalmente, el modo en la segunda. El bot abre
 * el mundo, recorre los pasos del plan y va dejando PNG en <code>zenkai_treeshots/</code>.
 * Al terminar escribe <code>done.txt</code> y cierra el juego.</p>
 *
 * <p>No se activa nunca en producción.</p>
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class SkillTreeShots {

    /**
     * Everything here is static and reached through the event bus subscriptions, so the private
     * constructor keeps instances from being made.
     */
    private SkillTreeShots() {}

    /** Tics de espera tras entrar al mundo antes de empezar el plan. */
    private static final int WAIT_LOAD = 160;
    /** Margen entre pasos para que la pantalla se estabilice antes de la captura. */
    private static final int WAIT = 20;

    /**
     * Null means the trigger file has not been read yet; after the first call it holds the cached
     * answer, and the finishing tick sets it back to false so the ticks left before shutdown do
     * nothing.
     */
    private static Boolean enabled;
    /**
     * First line of the trigger, trimmed; it is the level id passed to openWorld, and an empty
     * value leaves the bot disabled.
     */
    private static String world;
    /** Modo elegido en la segunda línea del disparador. */
    private static boolean fadeOnly, skillsOnly, absorbOnly, legendaryOnly, godKiLostOnly, mastersOnly;
    /**
     * Each flag is true only when the trimmed second line equals its own keyword, so at most one
     * of them can be set; with no second line or an unknown word all stay false and buildPlan runs
     * the full walkthrough.
     */
    private static boolean perfOnly, chronicleOnly, longOnly, addonsOnly, iconsOnly, majinOnly;

    /**
     * Set on the first title-screen tick so openWorld is called once, even if the title screen is
     * still showing while the world starts loading.
     */
    private static boolean opened;
    /**
     * ticks counts in-world ticks only, step is the index of the next entry in PLAN, and wait is a
     * countdown that each step sets to skip that many ticks before the next step runs.
     */
    private static int ticks, step, wait;

    /**
     * Filled once by buildPlan and then consumed in order, one entry per tick; the entries capture
     * the Minecraft instance and loop values, and share the static fields above.
     */
    private static final List<Runnable> PLAN = new ArrayList<>();

    /** El disparador se lee una sola vez; en producción nunca se activa. */
    private static boolean enabled(Minecraft mc) {
        // The trigger is read only on the first call; every later call returns the cached value.
        if (enabled == null) {
            // Set to false before any check so that every early return, and any exception while
            // reading, leaves the bot disabled without the file being read again on the next tick.
            enabled = false;
            if (FMLEnvironment.production) return false;
            java.io.File trigger = new java.io.File(mc.gameDirectory, "zenkai_treeshots.txt");
            // Without a regular file named zenkai_treeshots.txt in the game directory the bot
            // never starts.
            if (!trigger.isFile()) return false;
            try {
                // An empty file makes lines.get(0) throw, which the catch swallows, so enabled
                // stays false; a file holding "Test World" and "perf" on two lines yields world
                // "Test World" and perfOnly true.
                List<String> lines = java.nio.file.Files.readAllLines(trigger.toPath());
                world = lines.get(0).trim();
                fadeOnly = lines.size() > 1 && lines.get(1).trim().equals("fade");
                skillsOnly = lines.size() > 1 && lines.get(1).trim().equals("skills");
                absorbOnly = lines.size() > 1 && lines.get(1).trim().equals("absorb");
                godKiLostOnly = lines.size() > 1 && lines.get(1).trim().equals("godkilost");
                legendaryOnly = lines.size() > 1 && lines.get(1).trim().equals("legendary");
                mastersOnly = lines.size() > 1 && lines.get(1).trim().equals("masters");
                addonsOnly = lines.size() > 1 && lines.get(1).trim().equals("addons");
                majinOnly = lines.size() > 1 && lines.get(1).trim().equals("majin");
                iconsOnly = lines.size() > 1 && lines.get(1).trim().equals("icons");
                perfOnly = lines.size() > 1 && lines.get(1).trim().equals("perf");
                longOnly = lines.size() > 1 && lines.get(1).trim().equals("longtransform");
                chronicleOnly = lines.size() > 1 && lines.get(1).trim().equals("chronicle");
                // A blank first line, or one of only spaces, trims to empty and keeps the bot off.
                enabled = !world.isEmpty();
            } catch (Exception ignored) {
            }
        }
        return enabled;
    }

    /**
     * Runs after every client tick: first gets into the world, then advances the plan by at most
     * one step per tick, and finally writes done.txt and stops the game.
     */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (!enabled(mc)) return;

        // While no level or player exists the game is on a menu or still loading, so nothing past
        // this block runs and the load counter does not advance.
        if (mc.level == null || mc.player == null) {
            // Menú: se entra al mundo.
            if (!opened && mc.screen instanceof TitleScreen) {
                opened = true;
                // The window is fixed at 1600x900 before the world opens so every screenshot has
                // the same size and the absolute window coordinates clicked in iconsPlan land in
                // the same place.
                mc.getWindow().setWindowed(1600, 900);
                mc.createWorldOpenFlows().openWorld(world, () -> {
                });
            }
            return;
        }

        // El juego no se pausa al perder el foco.
        mc.options.pauseOnLostFocus = false;

        // La pausa se cierra cada tick, antes de cualquier espera, para que el juego siga corriendo.
        if (mc.screen instanceof net.minecraft.client.gui.screens.PauseScreen) {
            mc.setScreen(null);
        }

        // The first WAIT_LOAD in-world ticks are skipped, 160 ticks or about eight seconds at the
        // usual 20 ticks per second, so the world and player data can settle before the plan is
        // built.
        if (++ticks < WAIT_LOAD) return;
        // Every mode's builder adds entries, so PLAN is non-empty after the first build and this
        // check builds it only once.
        if (PLAN.isEmpty() && step == 0) buildPlan(mc);

        // A step that sets wait to 20 runs on one tick, the next 20 ticks only decrement the
        // counter from 20 to 0, and the following step runs on the 21st tick.
        if (wait > 0) {
            wait--;
            return;
        }
        if (step < PLAN.size()) {
            try {
                // step is advanced before the run, so a step that throws is logged and skipped
                // rather than retried on every tick; the log reports step - 1, the index that
                // failed.
                PLAN.get(step++).run();
            } catch (Exception ex) {
                Zenkai.LOGGER.warn("SkillTreeShots: paso {} falló", step - 1, ex);
            }
            // Returning here keeps to one step per tick and delays the finish until a tick after
            // the last step.
            return;
        }
        // Fin: se deja el aviso y se cierra el juego.
        try {
            // done.txt with the text ok marks that every step ran; a failed write is ignored and
            // the game still stops.
            java.nio.file.Files.writeString(out(mc).toPath().resolve("done.txt"), "ok");
        } catch (Exception ignored) {
        }
        // Clearing the cached flag makes any tick delivered while the game shuts down return at
        // the first check.
        enabled = false;
        mc.stop();
    }

    /**
     * Returns the output folder under the game directory, creating it on each call; the mkdirs
     * result is ignored, so an existing folder is simply reused.
     */
    private static java.io.File out(Minecraft mc) {
        java.io.File d = new java.io.File(mc.gameDirectory, "zenkai_treeshots");
        d.mkdirs();
        return d;
    }

    /** Captura a intervalos el desvanecido de dos nodos tras enfocarlos. */
    private static void fadePlan(Minecraft mc) {
        // The first step resets the player to a Saiyan at super_forms level 4 with ritual,
        // audience and god ki; the 20-tick wait gives the server task time to run and sync before
        // the screen opens.
        PLAN.add(() -> {
            setup(mc, Race.SAIYAN, 4, true, true, true, sp -> {});
            wait = 20;
        });
        PLAN.add(() -> {
            // Seen tutorials are reset before opening, and the 60-tick wait gives the tutorial
            // time to appear before the next step dismisses it.
            forgetTutorial();
            mc.setScreen(new SkillTreeScreen());
            wait = 60;
        });
        // Se cierra el tutorial con Esc y se reabre el árbol.
        PLAN.add(() -> {
            // The screen receives GLFW_KEY_ESCAPE as a key press, the same
            // as the player pressing Esc. The tree is then opened anew whatever Esc left open.
            if (mc.screen != null) mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            // Opening a fresh SkillTreeScreen after the Esc press means the next steps do not
            // depend on what the Esc left showing.
            mc.setScreen(new SkillTreeScreen());
            wait = 10;
        });
        // Seis capturas a intervalos tras enfocar cada nodo.
        String[] ids = {"zenkai:ssj1", "zenkai:ssj_god"};
        // For each of the two node ids the plan adds a focus step, six capture steps and a 90-tick
        // pause, giving names fade0_0 to fade0_5 for ssj1 and fade1_0 to fade1_5 for ssj_god.
        for (int k = 0; k < ids.length; k++) {
            final String h = ids[k];
            final int kk = k;
            PLAN.add(() -> {
                if (mc.screen instanceof SkillTreeScreen s) {
                    // devFocus returns a point on the screen for the node or null; the simulated
                    // pointer is placed 3 units right of and below that point, and a null result
                    // clears devMouse instead.
                    int[] p = s.devFocus(ResourceLocation.parse(h));
                    SkillTreeScreen.devMouse = (p == null) ? null : new int[]{p[0] + 3, p[1] + 3};
                }
                wait = 14;
            });
            for (int i = 0; i < 6; i++) {
                final int ii = i;
                PLAN.add(() -> {
                    // Each capture step waits 14 ticks, so counting the step's own tick the frames
                    // are 15 ticks apart: capture i lands 15 × i ticks after the first one.
                    capture(mc, "fade" + kk + "_" + ii);
                    wait = 14;
                });
            }
            // A step that only sets wait adds a 90-tick pause between the two nodes.
            PLAN.add(() -> wait = 90);
        }
    }

    /**
     * La pérdida del ki divino en directo: se captura el árbol con el ki divino concedido,
     * se revoca por consola sin salir de la partida y se captura otra vez.
     */
    private static void godKiLostPlan(Minecraft mc) {
        // The extra callback runs inside setup's server task after the reset, so the ritual grant
        // of god ki and the owned ssj_god are applied after the skill tree was cleared, not wiped
        // by it.
        PLAN.add(() -> {
            setup(mc, Race.SAIYAN, 4, true, true, false, sp -> {
                // Ki divino concedido por ritual.
                SkillTree.grant(sp, SkillTreeMigration.NODE_GOD_KI, 1, SkillTree.Via.RITUAL);
                // Y SSJ Dios ya comprado.
                PlayerStatsAttachment a = PlayerStatsAttachment.get(sp);
                a.skillTree().setOwned(ResourceLocation.parse("zenkai:ssj_god"), 1);
            });
            wait = 20;
        });
        PLAN.add(() -> {
            forgetTutorial();
            mc.setScreen(new SkillTreeScreen());
            wait = 60;
        });
        // The with-god-ki capture is taken after the 60-tick wait of the step that opened the
        // tree.
        PLAN.add(() -> capture(mc, "lost_0_with"));
        PLAN.add(() -> {
            // The screen is closed before the revoke so the tree opened afterwards is built from
            // the changed state.
            mc.setScreen(null);
            // Se revoca por el comando de consola.
            net.minecraft.client.server.IntegratedServer server = mc.getSingleplayerServer();
            if (server != null) {
                // The command runs as a task on the server thread; this client step only queues
                // it, and the 20-tick wait covers its execution and sync.
                server.execute(() -> {
                    // Takes the first player in the server's list, expected to be the local player
                    // in singleplayer, to build the command argument.
                    net.minecraft.server.level.ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                    // Permission level 4 lets the console-style source pass the command's
                    // permission check; the revoke names the player by profile name and the god_ki
                    // node.
                    server.getCommands().performPrefixedCommand(server.createCommandSourceStack()
                            .withPermission(4), "zenkai skill revoke " + sp.getGameProfile().getName() + " god_ki");
                });
            }
            wait = 20;
        });
        PLAN.add(() -> {
            // Reopened after the revoke so the second capture shows the tree without god ki.
            mc.setScreen(new SkillTreeScreen());
            wait = 60;
        });
        PLAN.add(() -> capture(mc, "lost_1_after"));
    }

    /**
     * Los add-ons de transformaciones: se activan sus datapacks, se compran sus nodos y se
     * capturan el árbol y cada forma nueva, dejando en el log el estado de nodos y pelo.
     */
    private static void addonsPlan(Minecraft mc) {
        // Se activan los datapacks de transformaciones disponibles y se recarga.
        PLAN.add(() -> {
            // Outside singleplayer there is no integrated server; the step returns without setting
            // wait, so the next step follows on the next tick.
            net.minecraft.client.server.IntegratedServer server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                net.minecraft.commands.CommandSourceStack src = server.createCommandSourceStack()
                        .withPermission(4);
                // Every available pack id is logged, and only ids containing transformations,
                // except those ending in (lang), are enabled; the id is wrapped in quotes so
                // spaces in it still form one argument.
                for (String id : server.getPackRepository().getAvailableIds()) {
                    Zenkai.LOGGER.info("[ADDONS] pack disponible: {}", id);
                    if (!id.contains("transformations") || id.endsWith("(lang)")) continue;
                    server.getCommands().performPrefixedCommand(src, "datapack enable \"" + id + "\"");
                }
                // One reload after all enables applies them together; the 160-tick wait below
                // covers the reload before the player is reset.
                server.getCommands().performPrefixedCommand(src, "reload");
            });
            wait = 160;
        });
        PLAN.add(() -> {
            // setup leaves exactly 400,000 TP and this adds 3,000,000, leaving 3,400,000 TP before
            // the purchases; ssj_god and ssj_blue are owned from the start.
            setup(mc, Race.SAIYAN, 5, true, true, true, sp -> {
                PlayerStatsAttachment a = PlayerStatsAttachment.get(sp);
                a.addTP(3_000_000);
                a.skillTree().setOwned(ResourceLocation.parse("zenkai:ssj_god"), 1);
                a.skillTree().setOwned(ResourceLocation.parse("zenkai:ssj_blue"), 1);
                // Un peinado del add-on, para ver sus variantes por forma.
                com.beltatix.zenkai.feature.player.PlayerVisualAttachment vis =
                        com.beltatix.zenkai.feature.player.PlayerVisualAttachment.get(sp);
                // Sets a hair style from the addon namespace, the color 0x1A1A1A and custom skin
                // color off, so the per-form captures show that style's variants.
                vis.setHairStyle(ResourceLocation.parse("zenkai_dmz:goku"));
                vis.setHairColorRgb(0x1A1A1A);
                vis.setCustomSkinColor(false);
            });
            wait = 20;
        });
        PLAN.add(() -> {
            // Log checkpoints A to D record node and hair state on the server at each stage; each
            // waits 5 ticks, leaving the server task time to run.
            addonLog(mc, "A) tras setup (nada comprado)");
            wait = 5;
        });
        PLAN.add(() -> {
            mc.setScreen(new SkillTreeScreen());
            wait = 60;
        });
        PLAN.add(() -> capture(mc, "addons_1_open"));
        // Se compra por el mismo paquete que usa la pantalla.
        PLAN.add(() -> {
            // Purchases go through buy, which sends the same packet the screen sends; the 20-tick
            // wait lets the server process it and sync before the next log or capture.
            buy(mc, "af_saiyan_transformations:ssj5");
            wait = 20;
        });
        PLAN.add(() -> {
            addonLog(mc, "B) tras comprar SSJ5 (Full Power NO debe estar poseída)");
            wait = 5;
        });
        PLAN.add(() -> { buy(mc, "af_saiyan_transformations:ssj6"); wait = 20; });
        PLAN.add(() -> { buy(mc, "extra_transformations:ssj_blue_2"); wait = 20; });
        PLAN.add(() -> { buy(mc, "extra_transformations:ssj_blue_3"); wait = 20; });
        PLAN.add(() -> {
            addonLog(mc, "C) tras SSJ6, Blue 2 y Blue 3 (Full Power sigue sin comprar)");
            wait = 5;
        });
        PLAN.add(() -> capture(mc, "addons_2_bought"));
        PLAN.add(() -> { buy(mc, "extra_transformations:ssj4_full_power"); wait = 20; });
        PLAN.add(() -> {
            addonLog(mc, "D) con las dos hermanas de SSJ4 compradas");
            wait = 5;
        });
        // The tree is reopened after all purchases so the capture reflects the synced ownership.
        PLAN.add(() -> {
            mc.setScreen(new SkillTreeScreen());
            wait = 40;
        });
        PLAN.add(() -> capture(mc, "addons_3_all"));
        // Alejado, para ver el árbol entero.
        PLAN.add(() -> {
            if (mc.screen != null) {
                // Five scroll steps of -1 at the centre of the screen; the screen's own scroll
                // handling decides how far that zooms out.
                for (int i = 0; i < 5; i++) {
                    mc.screen.mouseScrolled(mc.screen.width / 2.0, mc.screen.height / 2.0, 0, -1);
                }
            }
            wait = 30;
        });
        PLAN.add(() -> capture(mc, "addons_4_zoomout"));
        // El tooltip de un nodo del add-on.
        PLAN.add(() -> {
            if (mc.screen instanceof SkillTreeScreen s) {
                // The tooltip capture points the simulated mouse at the ssj5 node of the addon.
                int[] p = s.devFocus(ResourceLocation.parse("af_saiyan_transformations:ssj5"));
                SkillTreeScreen.devMouse = (p == null) ? null : new int[]{p[0] + 3, p[1] + 3};
            }
            wait = 20;
        });
        PLAN.add(() -> capture(mc, "addons_5_tooltip"));
        // Cada forma puesta en el jugador, en tercera persona de frente, para ver el pelo.
        for (String f : new String[]{"zenkai:ssj3", "zenkai:ssj4",
                "af_saiyan_transformations:ssj5", "af_saiyan_transformations:ssj6",
                "extra_transformations:ssj_blue_2", "extra_transformations:ssj_blue_3",
                "extra_transformations:ssj4_full_power"}) {
            // For each form id the step closes any screen, sets the form on the server player and
            // syncs it to trackers and self, then turns the camera to face the player; the capture
            // name uses the path after the colon, so af_saiyan_transformations:ssj5 gives
            // addons_form_ssj5.
            PLAN.add(() -> {
                mc.setScreen(null);
                net.minecraft.client.server.IntegratedServer server = mc.getSingleplayerServer();
                if (server == null) return;
                server.execute(() -> {
                    net.minecraft.server.level.ServerPlayer sp =
                            server.getPlayerList().getPlayers().get(0);
                    sp.getData(com.beltatix.zenkai.registry.ZenkaiDataAttachments.PLAYER_FORM.get())
                            .setFormId(sp, ResourceLocation.parse(f));
                    com.beltatix.zenkai.feature.player.PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
                });
                // The camera change happens on the client at once, while the form change waits for
                // the server task; the 50-tick wait covers both.
                mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_FRONT);
                wait = 50;
            });
            PLAN.add(() -> capture(mc, "addons_form_" + f.substring(f.indexOf(':') + 1)));
        }
    }

    /** Iconos de los nodos pasivos por raza, el de desbloqueo de potencial y la técnica de absorción. */
    private static void iconsPlan(Minecraft mc) {
        // For four races: reset, open the tree, dismiss the tutorial, focus the race's passive
        // node, capture as passive_ plus the lowercase race name, e.g. passive_namekian, then
        // clear the simulated mouse.
        for (Race race : new Race[]{Race.HUMAN, Race.SAIYAN, Race.NAMEKIAN, Race.ARCOSIAN}) {
            // Locale.ROOT keeps the lowercase conversion independent of the system language.
            String tag = "passive_" + race.name().toLowerCase(Locale.ROOT);
            PLAN.add(() -> {
                setup(mc, race, 2, false, false, false, sp -> {});
                wait = 20;
            });
            PLAN.add(() -> { forgetTutorial(); mc.setScreen(new SkillTreeScreen()); wait = 30; });
            PLAN.add(() -> {
                if (mc.screen != null) mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
                mc.setScreen(new SkillTreeScreen());
                wait = 10;
            });
            PLAN.add(() -> {
                if (mc.screen instanceof SkillTreeScreen s) {
                    int[] p = s.devFocus(SkillTreeNodes.passiveNode(race));
                    SkillTreeScreen.devMouse = (p == null) ? null : new int[]{p[0] + 3, p[1] + 3};
                }
                wait = 40;
            });
            PLAN.add(() -> capture(mc, tag));
            // Clearing devMouse keeps the pointer of one race from carrying into the next race's
            // tree.
            PLAN.add(() -> SkillTreeScreen.devMouse = null);
        }
        PLAN.add(() -> {
            // The potential unlock node is captured on a Saiyan at level 4 with ritual and
            // audience and the potential_unlock skill at level 1.
            setup(mc, Race.SAIYAN, 4, true, true, false,
                    sp -> PlayerStatsAttachment.get(sp).skills().setLevel("potential_unlock", 1));
            wait = 20;
        });
        PLAN.add(() -> { forgetTutorial(); mc.setScreen(new SkillTreeScreen()); wait = 30; });
        PLAN.add(() -> {
            if (mc.screen != null) mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            mc.setScreen(new SkillTreeScreen());
            wait = 10;
        });
        PLAN.add(() -> {
            if (mc.screen instanceof SkillTreeScreen s) {
                int[] p = s.devFocus(SkillTreeMigration.NODE_POTENTIAL_UNLOCK);
                SkillTreeScreen.devMouse = (p == null) ? null : new int[]{p[0] + 3, p[1] + 3};
            }
            wait = 40;
        });
        PLAN.add(() -> capture(mc, "potential_unlock"));
        PLAN.add(() -> SkillTreeScreen.devMouse = null);
        PLAN.add(() -> {
            // A Majin at level 2 whose innate techniques are ensured by the extra callback before
            // the techniques screen opens.
            setup(mc, Race.MAJIN, 2, false, false, false,
                    sp -> InnateTechniques.ensure(sp, PlayerStatsAttachment.get(sp)));
            wait = 20;
        });
        PLAN.add(() -> { mc.setScreen(new TechniquesScreen()); wait = 30; });
        // Clics en una posición de la ventana de 1600x900, pasada a la escala de la GUI.
        for (int i = 0; i < 3; i++) {
            // Three identical click-and-release steps, 15 ticks of wait apart; the click position
            // is given in window pixels of the fixed 1600x900 window.
            PLAN.add(() -> {
                // Window pixels are divided by the GUI scale to get screen coordinates: at scale 3
                // the point 923,328 becomes about 307.67,109.33, and at scale 2 it becomes
                // 461.5,164.
                double g = mc.getWindow().getGuiScale();
                if (mc.screen != null) {
                    mc.screen.mouseClicked(923.0 / g, 328.0 / g, 0);
                    mc.screen.mouseReleased(923.0 / g, 328.0 / g, 0);
                }
                wait = 15;
            });
        }
        PLAN.add(() -> capture(mc, "technique_absorb_majin"));
    }

    /** El árbol Majin con cada una de sus formas enfocada. */
    private static void majinPlan(Minecraft mc) {
        // Majin at super_forms level 6 with god ki but without ritual or audience.
        PLAN.add(() -> {
            setup(mc, Race.MAJIN, 6, false, false, true, sp -> {});
            wait = 20;
        });
        PLAN.add(() -> { forgetTutorial(); mc.setScreen(new SkillTreeScreen()); wait = 30; });
        PLAN.add(() -> {
            if (mc.screen != null) mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            mc.setScreen(new SkillTreeScreen());
            wait = 10;
        });
        PLAN.add(() -> capture(mc, "majin_0_open"));
        // Each of the six form nodes is focused and captured as majin_ plus its id, e.g.
        // majin_majin_god; when devFocus finds no point, the step logs the missing node and the
        // capture has no simulated pointer.
        for (String f : new String[]{"majin_pure_evil", "majin_super", "majin_harmony", "majin_pure_chaos",
                "majin_god", "majin_legendary"}) {
            PLAN.add(() -> {
                if (mc.screen instanceof SkillTreeScreen s) {
                    int[] p = s.devFocus(ResourceLocation.parse("zenkai:" + f));
                    SkillTreeScreen.devMouse = (p == null) ? null : new int[]{p[0] + 3, p[1] + 3};
                    if (p == null) Zenkai.LOGGER.info("[TREESHOTS] majin sin nodo: {}", f);
                }
                wait = 30;
            });
            PLAN.add(() -> capture(mc, "majin_" + f));
        }
    }

    /** Compra un nodo con el mismo paquete que usa la pantalla. */
    private static void buy(Minecraft mc, String node) {
        // Sends a SkillTreeBuyPacket for the parsed node id to the server, the same path as a
        // purchase from the screen; the result comes back asynchronously, so callers follow it
        // with a wait.
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.beltatix.zenkai.feature.skilltree.SkillTreeBuyPacket(ResourceLocation.parse(node)));
    }

    /** El estado de los nodos, pelos y cadena de los add-ons, escrito en el log. */
    private static void addonLog(Minecraft mc, String titulo) {
        // Without an integrated server nothing is logged.
        net.minecraft.client.server.IntegratedServer server = mc.getSingleplayerServer();
        if (server == null) return;
        // All reads happen on the server thread from the server-side player, and everything is
        // joined into one multi-line log entry so the lines of one checkpoint stay together.
        server.execute(() -> {
            net.minecraft.server.level.ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
            PlayerStatsAttachment a = PlayerStatsAttachment.get(sp);
            StringBuilder sb = new StringBuilder("[ADDONS] ").append(titulo)
                    .append(" | TP=").append(a.getTP());
            // For each of six forms the entry shows whether the tree owns the node, whether
            // SuperForms reports it unlocked, the node's evaluated state, and whether it has a
            // positive depth in the Saiyan chain.
            for (String id : new String[]{"zenkai:ssj4", "af_saiyan_transformations:ssj5",
                    "af_saiyan_transformations:ssj6", "extra_transformations:ssj4_full_power",
                    "extra_transformations:ssj_blue_2", "extra_transformations:ssj_blue_3"}) {
                var rl = ResourceLocation.parse(id);
                var node = com.beltatix.zenkai.feature.skilltree.SkillTreeNodes
                        .find(Race.SAIYAN, rl);
                // When SkillTreeNodes.find returns null for the Saiyan tree, the state is shown as
                // SIN-NODO instead of calling evaluate.
                String state = (node == null) ? "SIN-NODO"
                        : com.beltatix.zenkai.feature.skilltree.SkillTreeNodes
                        .evaluate(sp, node).state().name();
                sb.append("\n   ").append(id)
                        .append(": owned=").append(a.skillTree().owns(rl))
                        .append(" unlocked=")
                        .append(com.beltatix.zenkai.feature.skills.SuperForms.unlocked(sp, rl))
                        .append(" estado=").append(state)
                        .append(" enCadena=").append(com.beltatix.zenkai.feature.skills.SuperForms
                                .depthOf(Race.SAIYAN, rl) > 0);
            }
            // El estilo de pelo efectivo de cada forma sobre varios estilos base.
            for (String base : new String[]{"zenkai:classic", "zenkai_dmz:goku", "zenkai_dmz:vegeta"}) {
                // Three base styles times seven forms give 21 lines, each naming the effective
                // style id, or null when HairCatalog returns none.
                for (String id : new String[]{"zenkai:ssj3", "zenkai:ssj4",
                        "af_saiyan_transformations:ssj5", "af_saiyan_transformations:ssj6",
                        "extra_transformations:ssj_blue_2", "extra_transformations:ssj_blue_3",
                        "extra_transformations:ssj4_full_power"}) {
                    com.beltatix.zenkai.feature.race.hair.HairStyleDef hs =
                            com.beltatix.zenkai.feature.race.hair.HairCatalog
                            .effectiveStyle(ResourceLocation.parse(base),
                                    ResourceLocation.parse(id), Race.SAIYAN);
                    sb.append("\n   pelo ").append(base).append(" con ").append(id)
                            .append(" -> ").append(hs == null ? null : hs.id());
                }
            }
            // La variante de pelo pedida por cada forma.
            for (String id : new String[]{"zenkai:ssj3", "zenkai:ssj4", "af_saiyan_transformations:ssj5",
                    "af_saiyan_transformations:ssj6", "extra_transformations:ssj_blue_2",
                    "extra_transformations:ssj_blue_3", "extra_transformations:ssj4_full_power"}) {
                // One line per form with the hair variant that HairFormVariants.wanted reports for
                // that form id.
                sb.append("\n   variante de pelo DMZ en ").append(id).append(" = ")
                        .append(com.beltatix.zenkai.feature.race.hair.strand.HairFormVariants
                                .wanted(ResourceLocation.parse(id)));
            }
            // La forma siguiente que daría la tecla de transformar desde cada forma.
            for (String cur : new String[]{"zenkai:ssj3", "zenkai:ssj4",
                    "af_saiyan_transformations:ssj5", "af_saiyan_transformations:ssj6",
                    "zenkai:ssj_blue", "extra_transformations:ssj_blue_2",
                    "extra_transformations:ssj_blue_3"}) {
                // Seven current forms, including the base ssj_blue, each with the form
                // resolveNextForm returns for a Saiyan.
                sb.append("\n   tecla de transformar desde ").append(cur).append(" -> ")
                        .append(com.beltatix.zenkai.feature.player.PlayerFormAttachment
                                .resolveNextForm(sp, Race.SAIYAN, ResourceLocation.parse(cur)));
            }
            // El estilo de pelo guardado y si existe en el catálogo.
            com.beltatix.zenkai.feature.player.PlayerVisualAttachment visLog =
                    com.beltatix.zenkai.feature.player.PlayerVisualAttachment.get(sp);
            // The saved hair style id, and whether HairCatalog has an entry for the saved style.
            sb.append("\n   estilo de pelo guardado=").append(visLog.getHairStyleId())
                    .append(" existe=").append(com.beltatix.zenkai.feature.race.hair.HairCatalog
                            .get(visLog.getHairStyle()) != null);
            // The player's super_forms level against the Saiyan maximum from SuperForms.
            sb.append("\n   super_forms nivel=").append(a.skills().level("super_forms"))
                    .append(" max=").append(
                            com.beltatix.zenkai.feature.skills.SuperForms.maxLevel(Race.SAIYAN));
            Zenkai.LOGGER.info(sb.toString());
        });
    }

    /** Arma la lista de pasos según el modo; sin modo, el recorrido completo del árbol. */
    private static void buildPlan(Minecraft mc) {
        // At most one mode flag can be set, and each branch builds only its own plan and returns,
        // so the order of these checks has no effect.
        if (majinOnly) {
            majinPlan(mc);
            return;
        }
        if (iconsOnly) {
            iconsPlan(mc);
            return;
        }
        if (fadeOnly) {
            fadePlan(mc);
            return;
        }
        if (skillsOnly) {
            skillsPlan(mc);
            return;
        }
        if (absorbOnly) {
            absorbPlan(mc);
            return;
        }
        if (legendaryOnly) {
            legendaryPlan(mc);
            return;
        }
        if (godKiLostOnly) {
            godKiLostPlan(mc);
            return;
        }
        if (mastersOnly) {
            mastersPlan(mc);
            return;
        }
        if (perfOnly) {
            perfPlan(mc);
            return;
        }
        if (chronicleOnly) {
            chroniclePlan(mc);
            return;
        }
        if (longOnly) {
            longPlan(mc);
            return;
        }
        if (addonsOnly) {
            addonsPlan(mc);
            return;
        }
        // 0) Jugador limpio.
        PLAN.add(() -> {
            // The full walkthrough starts from a Saiyan at level 3 with no ritual, audience or god
            // ki.
            setup(mc, Race.SAIYAN, 3, false, false, false, sp -> {});
            wait = 20;
        });

        // 1) El tutorial de primera vez: se abre, se avanza con un clic y se cierra con Esc.
        PLAN.add(() -> { forgetTutorial(); mc.setScreen(new SkillTreeScreen()); wait = 20; });
        // tutorial_1 is taken 20 ticks after the tree opens with its seen flags reset.
        PLAN.add(() -> capture(mc, "tutorial_1"));
        PLAN.add(() -> {
            // A left click at 10,10 advances the tutorial, and tutorial_2 shows the result 5 ticks
            // later.
            if (mc.screen != null) mc.screen.mouseClicked(10, 10, 0);
            wait = 5;
        });
        PLAN.add(() -> capture(mc, "tutorial_2"));
        // Esc closes the tutorial before the scene steps reset the player and open the tree again.
        PLAN.add(() -> { if (mc.screen != null) mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0); wait = 5; });

        // 2) Saiyan recién empezado.
        scene(mc, Race.SAIYAN, 2, false, false, false, sp -> {},
                "zenkai:node/race_saiyan", "saiyan", "zenkai:ssj3",
                new String[]{"zenkai:ssj3", "zenkai:node/race_saiyan", "zenkai:oozaru"});

        // Con el ritual y la audiencia, sin ki divino.
        scene(mc, Race.SAIYAN, 4, true, true, false, sp -> {},
                "zenkai:ssj4", "saiyan_audience", null,
                new String[]{"zenkai:super_oozaru", "zenkai:ssj4", "zenkai:node/god_ki"});

        // Con ki divino: la rama de los dioses.
        scene(mc, Race.SAIYAN, 4, true, false, true, sp -> {},
                "zenkai:ssj_god", "saiyan_godki", "zenkai:ultra_instinct",
                new String[]{"zenkai:ssj_god", "zenkai:ssj_blue", "zenkai:node/ultra_instinct"});

        // Arcosiano con el ritual completado.
        scene(mc, Race.ARCOSIAN, 6, false, false, false,
                sp -> GodKi.debugCompleteRitual(sp),
                "zenkai:node/race_arcosian", "arcosian_ritual", null,
                new String[]{"zenkai:arcosian_god", "zenkai:node/race_arcosian", "zenkai:black_form"});

        // El tutorial de la pantalla de entrenamiento.
        PLAN.add(() -> { forgetTutorial(); mc.setScreen(new TrainingHubScreen()); wait = 20; });
        // The training tutorial gets a capture of its first card, three clicks at 10,10 five ticks
        // apart, then a capture named training_tutorial_4 for the card reached after those clicks.
        PLAN.add(() -> capture(mc, "training_tutorial_1"));
        PLAN.add(() -> { if (mc.screen != null) mc.screen.mouseClicked(10, 10, 0); wait = 5; });
        PLAN.add(() -> { if (mc.screen != null) mc.screen.mouseClicked(10, 10, 0); wait = 5; });
        PLAN.add(() -> { if (mc.screen != null) mc.screen.mouseClicked(10, 10, 0); wait = 5; });
        PLAN.add(() -> capture(mc, "training_tutorial_4"));
        // Esc, and then an explicit close on the next step, leave no screen open before the
        // namekian scene.
        PLAN.add(() -> { if (mc.screen != null) mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0); wait = 5; });
        PLAN.add(() -> { mc.setScreen(null); wait = 5; });

        // Namekiano: el nodo de gigante.
        scene(mc, Race.NAMEKIAN, 2, false, false, false, sp -> {},
                "zenkai:node/namek_giant", "namek", null,
                new String[]{"zenkai:namek_orange", "zenkai:node/namek_giant"});

        // SSJ Dios y la evolución de SSJ Azul.
        scene(mc, Race.SAIYAN, 4, true, false, true, sp -> {},
                "zenkai:ssj_god", "saiyan_evo", null,
                new String[]{"zenkai:ssj_blue", "zenkai:ssj_blue_evolution"});

        // Humano.
        scene(mc, Race.HUMAN, 3, false, false, false, sp -> {},
                "zenkai:human_indomitable_spirit", "human_sealed", null,
                new String[]{"zenkai:human_indomitable_spirit", "zenkai:human_flow", "zenkai:node/race_human"});

    }

    // ---- rendimiento de la pantalla de habilidades --------------------

    /** Tiempos medidos por fotograma en milisegundos, y el informe acumulado. */
    private static final ArrayList<Double> PERF_RENDER = new ArrayList<>();
    /**
     * PERF_RENDER holds Pre-to-Post times of each SkillsTreeScreen render, PERF_FRAME the gaps
     * between consecutive Pre events, both in milliseconds; both are cleared at the start of every
     * measured case.
     */
    private static final ArrayList<Double> PERF_FRAME = new ArrayList<>();
    /**
     * Collects the text of every case in plan order and is written to perf.txt once by the last
     * perf step.
     */
    private static final StringBuilder PERF_OUT = new StringBuilder();
    /**
     * perfPre is the nanoTime of the current frame's Pre event, perfLastPre the previous one, with
     * 0 meaning no previous frame in this case.
     */
    private static long perfPre, perfLastPre;
    /**
     * Both render handlers do nothing unless a case is in its measuring window.
     */
    private static boolean perfMeasuring;

    // Los bichos de las tres pruebas de absorción.
    private static net.minecraft.world.entity.LivingEntity absorbTarget1, absorbTarget2, absorbTarget3;

    /**
     * Only SkillsTreeScreen renders are timed; SkillTreeScreen and any other screen are ignored.
     */
    @SubscribeEvent
    public static void onScreenPre(ScreenEvent.Render.Pre e) {
        if (!perfMeasuring) return;
        if (!(e.getScreen() instanceof SkillsTreeScreen)) return;
        perfPre = System.nanoTime();
        // The first Pre of a case only records its time, so N frames give N-1 intervals; Pre
        // events at 1,000,000,000 and 1,004,000,000 ns add an interval of 4.0 ms.
        if (perfLastPre != 0) PERF_FRAME.add((perfPre - perfLastPre) / 1e6);
        perfLastPre = perfPre;
    }

    /**
     * Pairs with the Pre of the same frame: the time since perfPre is the cost of that screen
     * render.
     */
    @SubscribeEvent
    public static void onScreenPost(ScreenEvent.Render.Post e) {
        if (!perfMeasuring) return;
        if (!(e.getScreen() instanceof SkillsTreeScreen)) return;
        PERF_RENDER.add((System.nanoTime() - perfPre) / 1e6);
    }

    /**
     * Works on a sorted copy so the recorded lists keep their order; an empty list gives sin
     * datos.
     */
    private static String stats(List<Double> v) {
        if (v.isEmpty()) return "sin datos";
        ArrayList<Double> s = new ArrayList<>(v);
        java.util.Collections.sort(s);
        double sum = 0;
        for (double d : s) sum += d;
        // The p95 index is (int)(n × 0.95): with 100 frames it is index 95, with 20 frames index
        // 19, the maximum itself, so small samples report p95 equal to max.
        return String.format(java.util.Locale.ROOT,
                "media %.2f ms, p95 %.2f, max %.2f (%d fotogramas)",
                sum / s.size(), s.get((int) (s.size() * 0.95)), s.get(s.size() - 1), s.size());
    }

    /**
     * Una medida: se pone el escenario, se esperan unos fotogramas para que se asiente, se
     * mide un rato y se añade el resultado al informe.
     */
    private static void perfCase(Minecraft mc, String label, boolean mine, boolean skipEdges,
                                 boolean skipBg, int zoomSteps) {
        // The first step applies the edge and background switches, the screen mode, and
        // |zoomSteps| scroll notches at the centre, up for positive and down for negative values;
        // without a SkillsTreeScreen open only the static switches change.
        PLAN.add(() -> {
            SkillsTreeScreen.devSkipEdges = skipEdges;
            SkillsTreeScreen.devSkipBg = skipBg;
            if (mc.screen instanceof SkillsTreeScreen s) {
                s.devSetMine(mine);
                for (int i = 0; i < Math.abs(zoomSteps); i++) {
                    s.mouseScrolled(s.width / 2.0, s.height / 2.0, 0, zoomSteps > 0 ? 1 : -1);
                }
            }
            wait = 30; // que cambie el modo antes de medir
        });
        // The lists and previous-frame time are reset before measuring, so each case reports only
        // its own frames; the 120-tick wait is about six seconds at 20 ticks per second, and the
        // frame count follows the frame rate.
        PLAN.add(() -> {
            PERF_RENDER.clear();
            PERF_FRAME.clear();
            perfLastPre = 0;
            perfMeasuring = true;
            wait = 120;
        });
        // Measuring stops before the report is appended so no frame lands after the stats are
        // taken; the zoom is then undone with the same number of notches in the opposite
        // direction.
        PLAN.add(() -> {
            perfMeasuring = false;
            PERF_OUT.append(label)
                    .append("\n  screen.render: ").append(stats(PERF_RENDER))
                    .append("\n  intervalo entre fotogramas: ").append(stats(PERF_FRAME))
                    .append("\n");
            // se devuelve el zoom para no arrastrarlo al siguiente caso
            if (mc.screen instanceof SkillsTreeScreen s && zoomSteps != 0) {
                for (int i = 0; i < Math.abs(zoomSteps); i++) {
                    s.mouseScrolled(s.width / 2.0, s.height / 2.0, 0, zoomSteps > 0 ? -1 : 1);
                }
            }
        });
    }

    /** Los dos modos, con y sin aristas, con y sin fondo, y con zoom; el informe va a perf.txt. */
    private static void perfPlan(Minecraft mc) {
        // The first step turns vsync off and sets a frame limit of 260 before the player reset.
        PLAN.add(() -> {
            // Sin vsync y con un techo de FPS alto, para medir coste y no el techo.
            mc.options.enableVsync().set(false);
            mc.options.framerateLimit().set(260);
            setup(mc, Race.SAIYAN, 3, false, false, false, sp -> {
                // Varias habilidades subidas, para que el árbol tenga nodos activos que pintar.
                PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
                // Ten skills at level 3, six ki weapons at level 1 and four masters marked met.
                for (String id : new String[]{"ki_sense", "fly", "run", "meditation",
                        "parry_mastery", "ki_infuse", "ki_fist", "ki_control",
                        "ki_block", "instant_transmission"}) att.skills().setLevel(id, 3);
                // Y las armas de ki.
                for (String w : new String[]{"ki_sword", "ki_axe", "ki_mace", "ki_scythe",
                        "ki_hammer", "ki_shield"}) att.skills().setLevel(w, 1);
                for (String m : new String[]{"kami", "korin", "kaio", "toribot"}) att.markMasterMet(m);
            });
            wait = 20;
        });
        PLAN.add(() -> { forgetTutorial(); mc.setScreen(new SkillsTreeScreen()); wait = 20; });
        PLAN.add(() -> {
            if (mc.screen != null) mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            wait = 5;
        });
        // After Esc dismisses whatever opened first, a new SkillsTreeScreen is opened for the
        // measured cases.
        PLAN.add(() -> { mc.setScreen(new SkillsTreeScreen()); wait = 20; });

        // Modo maestros.
        perfCase(mc, "maestros, completo", false, false, false, 0);
        // Y una captura del estado real, para que los números tengan cara.
        PLAN.add(() -> capture(mc, "perf_masters"));
        // Masters mode is measured full, without edges, without background and without both, then
        // the same four for my-skills mode; a capture after each full case shows what was
        // measured.
        perfCase(mc, "maestros, sin aristas", false, true, false, 0);
        perfCase(mc, "maestros, sin fondo", false, false, true, 0);
        perfCase(mc, "maestros, sin aristas ni fondo", false, true, true, 0);

        // Modo mis habilidades, y el zoom aparte al final.
        perfCase(mc, "mis habilidades, completo", true, false, false, 0);
        PLAN.add(() -> capture(mc, "perf_mine"));
        perfCase(mc, "mis habilidades, sin aristas", true, true, false, 0);
        perfCase(mc, "mis habilidades, sin fondo", true, false, true, 0);
        perfCase(mc, "mis habilidades, sin aristas ni fondo", true, true, true, 0);
        // Zoom cases run last, one notch in and one notch out, each undoing its notch at the end
        // of the case.
        perfCase(mc, "mis habilidades, completo, zoom 2x", true, false, false, 1);
        perfCase(mc, "mis habilidades, completo, zoom 0,5x", true, false, false, -1);

        // The static switches are reset so later screens draw edges and background, and perf.txt
        // is written with the whole report; a failed write is ignored.
        PLAN.add(() -> {
            SkillsTreeScreen.devSkipEdges = false;
            SkillsTreeScreen.devSkipBg = false;
            try {
                java.nio.file.Files.writeString(out(mc).toPath().resolve("perf.txt"), PERF_OUT.toString());
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * La pantalla de habilidades: el tutorial cuadro por cuadro, el tooltip de cada maestro y
     * nodo, y la compra de un nodo.
     */
    private static void skillsPlan(Minecraft mc) {
        // 0) Algunas habilidades subidas y dos maestros conocidos.
        PLAN.add(() -> {
            // Five skills at set levels and two of the four masters met, so the other two appear
            // unknown in the hover captures.
            setup(mc, Race.SAIYAN, 3, false, false, false, sp -> {
                var att = PlayerStatsAttachment.get(sp);
                att.skills().setLevel("ki_sense", 3);
                att.skills().setLevel("fly", 2);
                att.skills().setLevel("run", 4);
                att.skills().setLevel("meditation", 5);
                att.skills().setLevel("parry_mastery", 4);
                att.markMasterMet("kami");
                att.markMasterMet("korin");
                // kaio y toribot sin conocer
            });
            wait = 20;
        });
        // 1) Se abre y se cierra con Esc.
        PLAN.add(() -> { forgetTutorial(); mc.setScreen(new SkillsTreeScreen()); wait = 20; });
        PLAN.add(() -> {
            if (mc.screen != null) mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            wait = 5;
        });
        // 2) El tutorial completo, cuadro por cuadro.
        PLAN.add(() -> {
            // reopenSkills opens a new screen only when SkillsTreeScreen is not already showing,
            // so the Esc of the previous step decides whether this is a fresh screen.
            reopenSkills(mc);
            if (mc.screen instanceof SkillsTreeScreen s) {
                // The tutorial is started with branch 3 focused, and the 40-tick wait lets the
                // first card settle before its capture.
                s.devFocus(3, null);
                s.devStartTutorial();
            }
            wait = 40;
        });
        // Seven captures, skills_tutorial_1 to skills_tutorial_7, each followed by a click at
        // 10,10 and a 40-tick wait, so each capture shows the card reached by the clicks before
        // it.
        for (int i = 1; i <= 7; i++) {
            int n = i;
            PLAN.add(() -> capture(mc, "skills_tutorial_" + n));
            PLAN.add(() -> {
                if (mc.screen != null) mc.screen.mouseClicked(10, 10, 0);
                wait = 40;
            });
        }
        // 3) Se cierra y se vuelve a abrir.
        PLAN.add(() -> {
            if (mc.screen != null) mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            wait = 5;
        });
        // Reopening after Esc gives the hover tests a skills screen without the tutorial.
        PLAN.add(() -> { reopenSkills(mc); wait = 20; });
        // 4) El tooltip de cada maestro y de varios nodos: {rama, nodo, nombre de la captura}.
        String[][] hovers = {
                {"0", "m:kami", "kami_master"},
                {"0", "ki_sense@kami", "kami_kisense"},
                {"0", "meditation@kami", "kami_meditation"},
                {"1", "m:korin", "korin_master"},
                {"1", "run@korin", "korin_run"},
                {"1", "ki_fist@korin", "korin_fist_unlearned"},
                {"2", "m:kaio", "kaio_master_unknown"},
                {"2", "kaioken@kaio", "kaio_kaioken_silhouette"},
                {"2", "meditation@kaio", "kaio_meditation_shared"},
                {"3", "m:toribot", "toribot_master_unknown"},
                {"3", "gate", "toribot_gate"},
        };
        // Each row gives a branch index as text, a node key and a capture name; the branch is
        // parsed to an int, the pointer goes 3 units beyond the returned point, and 90 ticks pass
        // before the skills_ capture.
        for (String[] h : hovers) {
            PLAN.add(() -> {
                if (mc.screen instanceof SkillsTreeScreen s) {
                    int[] p = s.devFocus(Integer.parseInt(h[0]), h[1]);
                    SkillsTreeScreen.devMouse = (p == null) ? null : new int[]{p[0] + 3, p[1] + 3};
                }
                wait = 90;
            });
            PLAN.add(() -> capture(mc, "skills_" + h[2]));
        }
        // 5) Un primer clic sobre un nodo lo arma.
        PLAN.add(() -> {
            // The first click and release on run@korin arms the node; the pointer stays on it so
            // skills_armed shows the armed state.
            if (mc.screen instanceof SkillsTreeScreen s) {
                int[] p = s.devFocus(1, "run@korin");
                SkillsTreeScreen.devMouse = (p == null) ? null : new int[]{p[0] + 3, p[1] + 3};
                if (p != null) { s.mouseClicked(p[0] + 3, p[1] + 3, 0); s.mouseReleased(p[0] + 3, p[1] + 3, 0); }
            }
            wait = 20;
        });
        PLAN.add(() -> capture(mc, "skills_armed"));
        // 6) Un segundo clic lo compra.
        PLAN.add(() -> {
            // A second click on the same node buys it; devMouse is left as set, so the bought
            // capture keeps the pointer there.
            if (mc.screen instanceof SkillsTreeScreen s) {
                int[] p = s.devFocus(1, "run@korin");
                if (p != null) { s.mouseClicked(p[0] + 3, p[1] + 3, 0); s.mouseReleased(p[0] + 3, p[1] + 3, 0); }
            }
            wait = 20;
        });
        PLAN.add(() -> capture(mc, "skills_bought"));
        // The pointer is cleared and one scroll step of -1 at the centre of the GUI-scaled window
        // gives the overview capture.
        PLAN.add(() -> {
            SkillsTreeScreen.devMouse = null;
            if (mc.screen != null) mc.screen.mouseScrolled(mc.getWindow().getGuiScaledWidth() / 2.0,
                    mc.getWindow().getGuiScaledHeight() / 2.0, 0, -1);
            wait = 10;
        });
        PLAN.add(() -> capture(mc, "skills_overview"));
    }

    /**
     * Los maestros: cada uno enfocado, con tooltip y con zoom, y lo mismo para la puerta de
     * la última rama.
     */
    private static void mastersPlan(Minecraft mc) {
        // The array order is also the branch index passed to devFocus: kami 0, korin 1, kaio 2,
        // toribot 3.
        String[] masters = {"kami", "korin", "kaio", "toribot"};
        PLAN.add(() -> {
            // All four masters are met here, unlike skillsPlan, and two skills are raised.
            setup(mc, Race.SAIYAN, 3, false, false, false, sp -> {
                var att = PlayerStatsAttachment.get(sp);
                for (String m : masters) att.markMasterMet(m);
                att.skills().setLevel("ki_sense", 3);
                att.skills().setLevel("run", 4);
            });
            wait = 20;
        });
        // Open, Esc, reopen; this mode does not reset the seen tutorials.
        PLAN.add(() -> { mc.setScreen(new SkillsTreeScreen()); wait = 20; });
        PLAN.add(() -> {
            if (mc.screen != null) mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            wait = 5;
        });
        PLAN.add(() -> { mc.setScreen(new SkillsTreeScreen()); wait = 20; });
        // Per master: a focused capture, a hover capture, a zoom capture after one scroll up at
        // the node's point, then one scroll down to return to the base zoom, giving masters_kami,
        // masters_kami_hover and masters_kami_zoom2 for the first.
        for (int i = 0; i < masters.length; i++) {
            final int bb = i;
            final String m = masters[i];
            PLAN.add(() -> {
                SkillsTreeScreen.devMouse = null; // sin ratón: sin tooltip
                if (mc.screen instanceof SkillsTreeScreen s) s.devFocus(bb, "m:" + m);
                wait = 90;
            });
            PLAN.add(() -> capture(mc, "masters_" + m));
            // con el ratón encima: el tooltip
            PLAN.add(() -> {
                if (mc.screen instanceof SkillsTreeScreen s) {
                    int[] p = s.devFocus(bb, "m:" + m);
                    SkillsTreeScreen.devMouse = (p == null) ? null : new int[]{p[0] + 3, p[1] + 3};
                }
                wait = 10;
            });
            PLAN.add(() -> capture(mc, "masters_" + m + "_hover"));
            // Un paso de zoom sobre el maestro.
            PLAN.add(() -> {
                SkillsTreeScreen.devMouse = null;
                if (mc.screen instanceof SkillsTreeScreen s) {
                    int[] p = s.devFocus(bb, "m:" + m);
                    // The scroll is sent at the node's point rather than at the screen centre.
                    if (p != null) s.mouseScrolled(p[0], p[1], 0, 1);
                }
                wait = 10;
            });
            PLAN.add(() -> capture(mc, "masters_" + m + "_zoom2"));
            PLAN.add(() -> { // de vuelta al zoom base para el siguiente maestro
                if (mc.screen instanceof SkillsTreeScreen s) {
                    int[] p = s.devFocus(bb, "m:" + m);
                    // The zoom out uses a point focused again after the zoom in, so both scrolls
                    // go through the node's current position.
                    if (p != null) s.mouseScrolled(p[0], p[1], 0, -1);
                }
                wait = 5;
            });
        }
        // La puerta: enfocada, con tooltip y con zoom.
        PLAN.add(() -> {
            // The gate sits on branch 3 and gets the same three captures as a master, plus the
            // zoom reset.
            SkillsTreeScreen.devMouse = null;
            if (mc.screen instanceof SkillsTreeScreen s) s.devFocus(3, "gate");
            wait = 10;
        });
        PLAN.add(() -> capture(mc, "masters_gate"));
        PLAN.add(() -> {
            if (mc.screen instanceof SkillsTreeScreen s) {
                int[] p = s.devFocus(3, "gate");
                SkillsTreeScreen.devMouse = (p == null) ? null : new int[]{p[0] + 3, p[1] + 3};
            }
            wait = 10;
        });
        PLAN.add(() -> capture(mc, "masters_gate_hover"));
        PLAN.add(() -> {
            SkillsTreeScreen.devMouse = null;
            if (mc.screen instanceof SkillsTreeScreen s) {
                int[] p = s.devFocus(3, "gate");
                if (p != null) s.mouseScrolled(p[0], p[1], 0, 1);
            }
            wait = 10;
        });
        PLAN.add(() -> capture(mc, "masters_gate_zoom2"));
        PLAN.add(() -> {
            if (mc.screen instanceof SkillsTreeScreen s) {
                int[] p = s.devFocus(3, "gate");
                if (p != null) s.mouseScrolled(p[0], p[1], 0, -1);
            }
            wait = 5;
        });
        // Leaves the view one step zoomed out from the base for masters_overview.
        PLAN.add(() -> { // alejado: la vista general
            SkillsTreeScreen.devMouse = null;
            if (mc.screen != null) mc.screen.mouseScrolled(mc.getWindow().getGuiScaledWidth() / 2.0,
                    mc.getWindow().getGuiScaledHeight() / 2.0, 0, -1);
            wait = 10;
        });
        PLAN.add(() -> capture(mc, "masters_overview"));
    }

    /** Un zombi quieto al lado del jugador, con los puntos de vida que se le pida. */
    private static net.minecraft.world.entity.LivingEntity absZombie(
            net.minecraft.server.level.ServerPlayer sp, double maxHp, double hp) {
        // A zombie with the given maximum and current health, built through absMob.
        return absMob(sp, net.minecraft.world.entity.EntityType.ZOMBIE, maxHp, hp);
    }

    private static net.minecraft.world.entity.LivingEntity absMob(
            net.minecraft.server.level.ServerPlayer sp,
            net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.Mob> type,
            double maxHp, double hp) {
        // The mob is placed 3 blocks along +X from the player at the player's height, with yaw 0
        // and pitch 0.
        var z = type.create(sp.serverLevel());
        z.moveTo(sp.getX() + 3, sp.getY(), sp.getZ(), 0, 0);
        z.setNoAi(true); // quieto: no ataca ni se mueve durante la prueba
        // Maximum health is set before setHealth because setHealth clamps to the current maximum;
        // a golem made with maxHp 100 and hp 20 starts at 20 of 100.
        z.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH)
                .setBaseValue(maxHp);
        z.setHealth((float) hp);
        // The mob is in the world only after addFreshEntity; the returned reference is kept in a
        // static field to be checked in a later step.
        sp.serverLevel().addFreshEntity(z);
        return z;
    }

    /**
     * La absorción Majin en tres pruebas: un zombi débil, un gólem fuerte y sano, y el mismo
     * gólem al 20% de vida; los resultados van al log.
     */
    private static void absorbPlan(Minecraft mc) {
        // The absorption tests start from a Majin at super_forms level 2 without ritual, audience
        // or god ki.
        PLAN.add(() -> {
            setup(mc, Race.MAJIN, 2, false, false, false, sp -> {});
            wait = 20;
        });
        PLAN.add(() -> {
            net.minecraft.client.server.IntegratedServer server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                net.minecraft.server.level.ServerPlayer sp =
                        server.getPlayerList().getPlayers().get(0);
                net.minecraft.server.level.ServerLevel level = sp.serverLevel();
                PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
                // Las técnicas innatas de la raza.
                com.beltatix.zenkai.feature.technique.InnateTechniques.ensure(sp, att);
                // The log shows whether absorb became unlocked from the innate techniques alone.
                Zenkai.LOGGER.info("[TREESHOTS] absorb desbloqueada sola={}",
                        att.techniques().isUnlocked(com.beltatix.zenkai.feature.technique.PhysicalTechnique.ABSORB));
                // Modo de combate activo e inventario vacío.
                com.beltatix.zenkai.feature.combat.CombatModeServerState.update(sp, true);
                // Combat mode is turned on server-side and the inventory emptied before the first
                // attempt.
                sp.getInventory().clearContent();
                // Energía y aguante al máximo, mirando hacia donde aparecen los bichos.
                att.addEnergy(att.getEnergyMax());
                // The stamina call passes the negated maximum to consumeStamina.
                att.consumeStamina(-att.getStaminaMax());
                // Yaw -90 faces +X, where absMob places every test mob, with level pitch.
                sp.setYRot(-90);
                sp.setXRot(0);
                // Se quitan los zombis y gólems que quedaran de corridas anteriores.
                for (net.minecraft.world.entity.monster.Zombie old :
                        level.getEntities(net.minecraft.world.entity.EntityType.ZOMBIE,
                                e -> true)) old.discard();
                // Leftover iron golems are discarded alongside the zombies, so only the mobs of
                // this run are near the player.
                for (net.minecraft.world.entity.animal.IronGolem old :
                        level.getEntities(net.minecraft.world.entity.EntityType.IRON_GOLEM,
                                e -> true)) old.discard();
                // Y la cuenta de absorciones empieza de cero.
                att.flags().setAbsorbMass(0);
                // Absorbed mass and total start at 0 so the logged counts come from this run only.
                att.flags().setAbsorbedTotal(0);

                // ABSORCIÓN 1 — zombi débil y sano.
                absorbTarget1 = absZombie(sp, 20, 20);
                // The first attempt fires ABSORB through ActionResolver.firePhysical, and the log
                // shows its reject value, the refusal reason for the zombie and the player's power
                // level.
                com.beltatix.zenkai.feature.action.ActionResult r =
                        com.beltatix.zenkai.feature.action.ActionResolver.firePhysical(sp,
                        com.beltatix.zenkai.feature.technique.PhysicalTechnique.ABSORB);
                Zenkai.LOGGER.info("[TREESHOTS] absorb 1 lanzada: {} motivo={} (PL mio {})",
                        r.reject(), MajinAbsorption.refusal(sp, absorbTarget1), att.getPowerLevel());
            });
            wait = 30;
        });
        // The second step checks the first result, lowers five attributes to 8 with a neutral
        // multiplier, then spawns a golem at full 100 health and throws mass at it.
        PLAN.add(() -> {
            net.minecraft.client.server.IntegratedServer server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                net.minecraft.server.level.ServerPlayer sp =
                        server.getPlayerList().getPlayers().get(0);
                PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
                // absorbTarget1 is a static set by the previous step's server task; both tasks run
                // on the server thread in the order they were queued.
                Zenkai.LOGGER.info("[TREESHOTS] absorb 1 resultado: dominado vivo={} (debe ser false) pilas={}",
                        absorbTarget1.isAlive(), att.flags().getAbsorbMass());

                // Atributos bajos y multiplicador neutro.
                for (com.beltatix.zenkai.feature.ZenkaiAttributes at : new com.beltatix.zenkai.feature.ZenkaiAttributes[]{
                        com.beltatix.zenkai.feature.ZenkaiAttributes.STRENGTH,
                        com.beltatix.zenkai.feature.ZenkaiAttributes.WILLPOWER,
                        com.beltatix.zenkai.feature.ZenkaiAttributes.DEXTERITY,
                        com.beltatix.zenkai.feature.ZenkaiAttributes.CONSTITUTION,
                        com.beltatix.zenkai.feature.ZenkaiAttributes.SPIRIT}) att.setAttribute(at, 8);
                att.setStatMultiplier(1.0);

                // ABSORCIÓN 2 — gólem fuerte y con la vida llena.
                absorbTarget2 = absMob(sp, net.minecraft.world.entity.EntityType.IRON_GOLEM, 100, 100);
                // The power level is logged after the attributes drop so it can be compared with
                // the zombie figure in the message.
                Zenkai.LOGGER.info("[TREESHOTS] absorb PL mio ahora={} (zombi ~176)",
                        att.getPowerLevel());
                Zenkai.LOGGER.info("[TREESHOTS] absorb 2 fuerte y sano: motivo={}",
                        MajinAbsorption.refusal(sp, absorbTarget2));
                // throwMass is called whatever refusal reports, so the next step can check that
                // the healthy golem survived and the stack count did not change.
                MajinAbsorption.throwMass(sp);
            });
            wait = 30;
        });
        PLAN.add(() -> {
            net.minecraft.client.server.IntegratedServer server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                net.minecraft.server.level.ServerPlayer sp =
                        server.getPlayerList().getPlayers().get(0);
                PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
                Zenkai.LOGGER.info("[TREESHOTS] absorb 2 resultado: fuerte sano vivo={} (debe ser true) pilas={} (debe seguir igual)",
                        absorbTarget2.isAlive(), att.flags().getAbsorbMass());

                // ABSORCIÓN 3 — gólem fuerte al 20% de vida.
                absorbTarget3 = absMob(sp, net.minecraft.world.entity.EntityType.IRON_GOLEM, 100, 20);
                // The third target is the same golem type at 20 of 100 health, logged with its
                // refusal reason before mass is thrown.
                Zenkai.LOGGER.info("[TREESHOTS] absorb 3 fuerte al 20%: motivo={} (debe ser null)",
                        MajinAbsorption.refusal(sp, absorbTarget3));
                MajinAbsorption.throwMass(sp);
            });
            wait = 30;
        });
        PLAN.add(() -> {
            net.minecraft.client.server.IntegratedServer server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                net.minecraft.server.level.ServerPlayer sp =
                        server.getPlayerList().getPlayers().get(0);
                PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
                // The final check logs whether the weakened golem is gone, the mass stacks, the
                // stat bonus from MajinAbsorption and the absorbed total.
                Zenkai.LOGGER.info("[TREESHOTS] absorb 3 resultado: vivo={} (debe ser false) pilas={} bono={} total={}",
                        absorbTarget3.isAlive(), att.flags().getAbsorbMass(),
                        MajinAbsorption.statBonus(sp), att.flags().getAbsorbedTotal());
            });
            wait = 5;
        });
        // The capture is taken 5 ticks after the final log step.
        PLAN.add(() -> capture(mc, "absorb_after"));
    }

    /**
     * Las formas legendarias: qué queda desbloqueado y usable con y sin la marca legendaria,
     * y capturas de la forma verde y del árbol.
     */
    private static void legendaryPlan(Minecraft mc) {
        // 0) Saiyan sin la marca legendaria y sin maestría en la forma verde.
        PLAN.add(() -> {
            // A Saiyan at level 4 with ritual but no audience or god ki, legendary flag off and
            // -1000 mastery added to the green form.
            setup(mc, Race.SAIYAN, 4, true, false, false, sp -> {
                var att = PlayerStatsAttachment.get(sp);
                att.setLegendary(false);
                sp.getData(com.beltatix.zenkai.registry.ZenkaiDataAttachments.PLAYER_FORM.get())
                        .addFormMastery(FormIds.SSJ_GREEN, -1000f);
            });
            wait = 20;
        });
        // Se enciende y apaga la marca y se registra qué formas quedan disponibles.
        PLAN.add(() -> {
            net.minecraft.client.server.IntegratedServer server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                net.minecraft.server.level.ServerPlayer sp =
                        server.getPlayerList().getPlayers().get(0);
                var att = PlayerStatsAttachment.get(sp);
                ResourceLocation green = com.beltatix.zenkai.feature.forms.FormIds.SSJ_GREEN;
                var greenMax = com.beltatix.zenkai.feature.forms.FormIds.SSJ_GREEN_MAX;

                // The whole Saiyan chain from FormRegistry is logged first, to read the later
                // checks against.
                Zenkai.LOGGER.info("[TREESHOTS] legendary cadena saiyan={}",
                        com.beltatix.zenkai.feature.forms.FormRegistry.chainFor(Race.SAIYAN));

                // 1) Sin la marca.
                Zenkai.LOGGER.info("[TREESHOTS] legendary SIN flag: ssj1={} verde={} max={} nodoVisible={}",
                        com.beltatix.zenkai.feature.skills.SuperForms.unlocked(sp, FormIds.SSJ1),
                        com.beltatix.zenkai.feature.skills.SuperForms.unlocked(sp, green),
                        com.beltatix.zenkai.feature.skills.SuperForms.unlocked(sp, greenMax),
                        com.beltatix.zenkai.feature.skilltree.SkillTreeNodes.revealed(sp,
                                com.beltatix.zenkai.feature.skilltree.SkillTreeNodes.find(Race.SAIYAN, green)));

                // 2) Con la marca: la forma máxima sigue bloqueada sin maestría.
                att.setLegendary(true);
                // The flag is turned on and off within one server task, and each log line reads
                // the flag value set just before it.
                Zenkai.LOGGER.info("[TREESHOTS] legendary CON flag: verde={} max={} (max debe ser false: sin maestría) nodoVisible={}",
                        com.beltatix.zenkai.feature.skills.SuperForms.unlocked(sp, green),
                        com.beltatix.zenkai.feature.skills.SuperForms.unlocked(sp, greenMax),
                        com.beltatix.zenkai.feature.skilltree.SkillTreeNodes.revealed(sp,
                                com.beltatix.zenkai.feature.skilltree.SkillTreeNodes.find(Race.SAIYAN, green)));

                // 3) Qué formas quedan desbloqueadas y usables con la marca.
                boolean ikariUsable = com.beltatix.zenkai.feature.skills.SuperForms.usable(sp, FormIds.IKARI);
                // The blocking check reads unlocked and usable separately for ssj2 and ssj3, with
                // the expected pairs written in the message itself.
                var ssj2 = com.beltatix.zenkai.feature.forms.FormIds.SSJ2;
                var ssj3 = com.beltatix.zenkai.feature.forms.FormIds.SSJ3;
                boolean s2Desbloq = com.beltatix.zenkai.feature.skills.SuperForms.unlocked(sp, ssj2);
                boolean s2Usable = com.beltatix.zenkai.feature.skills.SuperForms.usable(sp, ssj2);
                boolean s3Desbloq = com.beltatix.zenkai.feature.skills.SuperForms.unlocked(sp, ssj3);
                boolean s3Usable = com.beltatix.zenkai.feature.skills.SuperForms.usable(sp, ssj3);
                boolean ssj4Desbloq = com.beltatix.zenkai.feature.skills.SuperForms.unlocked(sp, FormIds.SSJ4);
                Zenkai.LOGGER.info("[TREESHOTS] legendary BLOQUEO: ikari usable={} ssj2 unlocked={} usable={} (debe ser true/false) ssj3 unlocked={} usable={} (true/false) ssj4 unlocked={}",
                        ikariUsable,
                        s2Desbloq, s2Usable, s3Desbloq, s3Usable, ssj4Desbloq);
                // Sin la marca otra vez.
                att.setLegendary(false);
                // With the flag off again only ikari and ssj2 usability are rechecked.
                boolean ikariOn = com.beltatix.zenkai.feature.skills.SuperForms.usable(sp, FormIds.IKARI);
                boolean s2On = com.beltatix.zenkai.feature.skills.SuperForms.usable(sp, ssj2);
                Zenkai.LOGGER.info("[TREESHOTS] legendary SIN flag: ikari usable={} ssj2 usable={} (debe ser false/true)",
                        ikariOn, s2On);
                // Marca de vuelta y maestría de la forma verde: la forma máxima se desbloquea.
                att.setLegendary(true);
                // 250 mastery is added after the flag is restored, on top of the -1000 from the
                // first step, and the max form's unlock is logged.
                sp.getData(com.beltatix.zenkai.registry.ZenkaiDataAttachments.PLAYER_FORM.get())
                        .addFormMastery(green, 250f);
                Zenkai.LOGGER.info("[TREESHOTS] legendary verde al 100%: max={} (debe ser true)",
                        com.beltatix.zenkai.feature.skills.SuperForms.unlocked(sp, greenMax));

                // 4) La forma verde puesta para la captura.
                sp.getData(com.beltatix.zenkai.registry.ZenkaiDataAttachments.PLAYER_FORM.get()).setFormId(sp, green);
                // Both the stats sync and the form sync run after setFormId so the client and
                // players tracking it see the green form.
                PlayerLifeCycle.sync(sp);
                PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
            });
            wait = 30;
        });
        PLAN.add(() -> {
            // Camera behind the player for the form capture; this 40-tick wait follows the 30-tick
            // wait of the server step.
            mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
            wait = 40;
        });
        PLAN.add(() -> capture(mc, "legendary_form_3p"));
        PLAN.add(() -> {
            // The camera returns to first person and the tree opens for the ssj2 tooltip capture.
            mc.options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON);
            mc.setScreen(new SkillTreeScreen());
            wait = 30;
        });
        PLAN.add(() -> {
            if (mc.screen instanceof SkillTreeScreen sc) {
                int[] p = sc.devFocus(ResourceLocation.parse("zenkai:ssj2"));
                SkillTreeScreen.devMouse = (p == null) ? null : new int[]{p[0] + 3, p[1] + 3};
            }
            wait = 90;
        });
        PLAN.add(() -> capture(mc, "legendary_tree"));
        PLAN.add(() -> SkillTreeScreen.devMouse = null);
    }

    /**
     * La crónica de ira: se llena con los mismos disparadores que el juego, con el tiempo de
     * espera a cero mientras dura, y se capturan la lista, el tooltip, el scroll y la lista vacía.
     */
    private static void chroniclePlan(Minecraft mc) {
        PLAN.add(() -> {
            // The chronicle test uses a Saiyan at level 1.
            setup(mc, Race.SAIYAN, 1, false, false, false, sp -> {});
            wait = 20;
        });
        PLAN.add(() -> {
            net.minecraft.client.server.IntegratedServer server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                net.minecraft.server.level.ServerPlayer sp =
                        server.getPlayerList().getPlayers().get(0);
                // The chronicle is loaded from null first, the same call later used to empty it,
                // and the ally-event tick is set to -1 before any trigger.
                com.beltatix.zenkai.feature.rage.RageChronicle.get(sp).load(null);
                com.beltatix.zenkai.feature.player.PlayerStatsAttachment.get(sp)
                        .flags().setRageAllyEventTick(-1L);
                // The configured cooldown is saved and set to 0, and the finally block restores it
                // even when a handle call throws.
                int prev = com.beltatix.zenkai.config.ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.get();
                com.beltatix.zenkai.config.ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(0);
                try {
                    com.beltatix.zenkai.feature.rage.RageSystem.handle(sp,
                            com.beltatix.zenkai.feature.rage.RageTrigger.ALLY_DEATH,
                            "dev-1", "Krillin");
                    com.beltatix.zenkai.feature.rage.RageSystem.handle(sp,
                            com.beltatix.zenkai.feature.rage.RageTrigger.ALLY_DOWNED,
                            "dev-2", "Yamcha");
                    com.beltatix.zenkai.feature.rage.RageSystem.handle(sp,
                            com.beltatix.zenkai.feature.rage.RageTrigger.ALLY_RESCUED,
                            "dev-3", "Piccolo");
                    // Varias mascotas, para que la lista tenga que desplazarse.
                    for (int i = 0; i < 9; i++) {
                        // Nine pet deaths with ids dev-pet-0 to dev-pet-8 bring the events handled
                        // in this block to twelve.
                        com.beltatix.zenkai.feature.rage.RageSystem.handle(sp,
                                com.beltatix.zenkai.feature.rage.RageTrigger.PET_DEATH,
                                "dev-pet-" + i, "Rex " + i);
                    }
                } finally {
                    com.beltatix.zenkai.config.ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(prev);
                }
                // Una muerte más con un tiempo de espera largo.
                com.beltatix.zenkai.config.ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(36_000);
                // One more ally death is handled under a cooldown of 36,000, then the saved value
                // is set again.
                com.beltatix.zenkai.feature.rage.RageSystem.handle(sp,
                        com.beltatix.zenkai.feature.rage.RageTrigger.ALLY_DEATH, "dev-late", "Gohan");
                com.beltatix.zenkai.config.ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(prev);
            });
            wait = 20;
        });
        PLAN.add(() -> {
            // Open with tutorials reset, then Esc and a fresh tree, each with a 40-tick wait.
            forgetTutorial();
            mc.setScreen(new SkillTreeScreen());
            wait = 40;
        });
        PLAN.add(() -> {
            if (mc.screen != null) mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            mc.setScreen(new SkillTreeScreen());
            wait = 40;
        });
        // El ratón en una esquina, lejos de los nodos.
        PLAN.add(() -> {
            // devMouse at 5,5 keeps the pointer in a corner for the plain tree capture.
            SkillTreeScreen.devMouse = new int[]{5, 5};
            wait = 5;
        });
        PLAN.add(() -> capture(mc, "chronicle_0_tree"));
        PLAN.add(() -> {
            // devOpenChronicle opens the list; the pointer is put back at 5,5 so no row is
            // hovered.
            if (mc.screen instanceof SkillTreeScreen s) s.devOpenChronicle();
            SkillTreeScreen.devMouse = new int[]{5, 5};
            wait = 30;
        });
        PLAN.add(() -> capture(mc, "chronicle_1_list"));
        // El tooltip de una fila.
        PLAN.add(() -> {
            // devChronicleRow returns a point for a row that is used directly as the simulated
            // mouse, here row 1.
            if (mc.screen instanceof SkillTreeScreen s) SkillTreeScreen.devMouse = s.devChronicleRow(1);
            wait = 5;
        });
        PLAN.add(() -> capture(mc, "chronicle_2_tooltip"));
        // Scroll sobre la lista.
        PLAN.add(() -> {
            SkillTreeScreen.devMouse = null;
            if (mc.screen instanceof SkillTreeScreen s) {
                // The scroll of -4 is sent at row 2's point, then the pointer is set to row 1
                // again, so the capture shows whichever entry is in that slot after scrolling.
                int[] c = s.devChronicleRow(2);
                s.mouseScrolled(c[0], c[1], 0, -4);
                SkillTreeScreen.devMouse = s.devChronicleRow(1);
            }
            wait = 5;
        });
        PLAN.add(() -> capture(mc, "chronicle_3_scrolled"));
        // Se vacía la crónica y se vuelve al árbol con Esc.
        PLAN.add(() -> {
            SkillTreeScreen.devMouse = null;
            net.minecraft.client.server.IntegratedServer server = mc.getSingleplayerServer();
            // The chronicle is emptied on the server thread while Esc goes to the open screen on
            // the client at once; the 10-tick wait covers both.
            if (server != null) server.execute(() -> com.beltatix.zenkai.feature.rage.RageChronicle
                    .get(server.getPlayerList().getPlayers().get(0)).load(null));
            if (mc.screen != null) mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            wait = 10;
        });
        PLAN.add(() -> {
            SkillTreeScreen.devMouse = new int[]{5, 5};
            wait = 5;
        });
        PLAN.add(() -> capture(mc, "chronicle_4_back_to_tree"));
        PLAN.add(() -> {
            // Reopening the chronicle after emptying it gives the empty-list capture.
            if (mc.screen instanceof SkillTreeScreen s) s.devOpenChronicle();
            wait = 30;
        });
        PLAN.add(() -> capture(mc, "chronicle_5_empty"));
        PLAN.add(() -> SkillTreeScreen.devMouse = null);
    }

    /** La transformación larga disparada por la muerte de un aliado, y la corta a SSJ1 para comparar. */
    private static void longPlan(Minecraft mc) {
        PLAN.add(() -> {
            // The long-transformation test starts from a Saiyan at level 1.
            setup(mc, Race.SAIYAN, 1, false, false, false, sp -> {});
            wait = 20;
        });
        PLAN.add(() -> {
            mc.setScreen(null);
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            IntegratedServer server = mc.getSingleplayerServer();
            if (server != null) {
                server.execute(() -> {
                    ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                    PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
                    // The ally-event tick is reset, the long cinematic for ssj1 is marked unseen,
                    // all attributes are set to 3000, energy is filled, and the player is synced
                    // and set to the base form.
                    att.flags().setRageAllyEventTick(-1L);
                    att.flags().forgetLongCinematicSeen("zenkai:ssj1");
                    for (ZenkaiAttributes a : ZenkaiAttributes.values()) att.setAttribute(a, 3000);
                    att.addEnergy(att.getEnergyMax());
                    PlayerLifeCycle.sync(sp);
                    PlayerFormAttachment forms = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
                    forms.setFormId(sp, FormIds.BASE);
                });
            }
            // The camera faces the player before the 60-tick wait and the long_before capture.
            mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            wait = 60;
        });
        PLAN.add(() -> capture(mc, "long_before"));
        PLAN.add(() -> {
            IntegratedServer server = mc.getSingleplayerServer();
            if (server != null) {
                server.execute(() -> {
                    ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                    // One ally death starts the rage path that the captures then follow.
                    RageSystem.handle(sp, RageTrigger.ALLY_DEATH, "long-1", "Krillin");
                });
            }
            wait = 4;
        });
        // 26 captures, long_00 to long_25 via %02d; each waits 2 ticks, so frames are 3 ticks
        // apart: with the trigger on tick T, capture k runs at T + 5 + 3k and the last at T + 80.
        for (int i = 0; i < 26; i++) {
            int k = i;
            PLAN.add(() -> {
                capture(mc, String.format("long_%02d", k));
                wait = 2;
            });
        }
        PLAN.add(() -> {
            IntegratedServer server = mc.getSingleplayerServer();
            if (server != null) {
                server.execute(() -> {
                    ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                    PlayerFormAttachment forms = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
                    // The player is returned to base and synced, and 60 ticks pass before the
                    // short comparison.
                    forms.setFormId(sp, FormIds.BASE);
                    PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
                });
            }
            wait = 60;
        });
        PLAN.add(() -> {
            IntegratedServer server = mc.getSingleplayerServer();
            if (server != null) {
                server.execute(() -> {
                    ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                    PlayerFormAttachment forms = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
                    // The second run sets ssj1 directly through setFormId, without a rage trigger,
                    // for comparison.
                    forms.setFormId(sp, FormIds.SSJ1);
                    PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
                });
            }
            wait = 4;
        });
        // Six captures short_00 to short_05 with 5 ticks of wait each, so 6 ticks apart: capture k
        // at T + 5 + 6k after the form step on tick T.
        for (int i = 0; i < 6; i++) {
            int k = i;
            PLAN.add(() -> {
                capture(mc, String.format("short_%02d", k));
                wait = 5;
            });
        }
    }

    /** Olvida los tutoriales vistos para que vuelvan a salir. */
    private static void forgetTutorial() {
        // Clears the client's record of seen tutorials through ClientConfig, so the next opened
        // screen shows its tutorial again.
        com.beltatix.zenkai.config.ClientConfig.resetSeenForDev();
    }

    /**
     * Deja al jugador del servidor integrado en un estado conocido: raza, nivel de formas,
     * ritual, audiencia y ki divino, más lo que añada {@code extra}.
     */
    private static void setup(Minecraft mc, Race race, int superForms, boolean ritual,
            boolean audience, boolean godKi, Consumer<ServerPlayer> extra) {
        // The screen is closed at once on the client; when there is no integrated server nothing
        // else changes.
        mc.setScreen(null);
        net.minecraft.client.server.IntegratedServer server = mc.getSingleplayerServer();
        if (server == null) return;
        // The whole reset runs as one task on the server thread, queued ahead of any server task a
        // later step adds, so those tasks see it complete.
        server.execute(() -> {
            net.minecraft.server.level.ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            att.setRace(race);
            att.setRaceChosen(true);
            // Skills and tree are cleared before any level is set, so skill levels and owned nodes
            // from an earlier scene do not carry over.
            att.skills().clear();
            att.skillTree().clear();
            att.skills().setLevel("super_forms", superForms);
            if (godKi) att.skills().setLevel("god_ki", 1);
            // The ritual flag also drives setReachedSuperOozaru, and divine is set to false in
            // every case.
            att.setHasSsj4Ritual(ritual);
            att.setReachedSuperOozaru(ritual);
            att.setGodKiAudience(audience);
            att.setDivine(false);
            // Arcosians get arcosian_power 1, and god ki also sets ultra_instinct to 9.
            if (race == Race.ARCOSIAN) att.skills().setLevel("arcosian_power", 1);
            if (godKi) att.skills().setLevel("ultra_instinct", 9);
            // Atributos y TP de sobra para poder comprar los nodos.
            att.setAttribute(com.beltatix.zenkai.feature.ZenkaiAttributes.MIND, 3000);
            att.setAttribute(com.beltatix.zenkai.feature.ZenkaiAttributes.SPIRIT, 400);
            // TP is brought to exactly 400,000 by adding the difference: at 150,000 it adds
            // 250,000, at 500,000 it adds -100,000.
            att.addTP(400_000 - att.getTP());
            // The form is forced to base and the tree refreshed before extra runs, so extra's
            // grants and ownership are applied on top of the reset state.
            sp.getData(com.beltatix.zenkai.registry.ZenkaiDataAttachments.PLAYER_FORM.get()).forceBase();
            att.refreshSkillTree();
            extra.accept(sp);
            // extra runs before the syncs, so whatever it changes reaches the client and tracking
            // players in the same update.
            PlayerLifeCycle.sync(sp);
            // La forma también se envía a quienes miran al jugador.
            PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
        });
    }

    /**
     * Un escenario: prepara al jugador, abre el árbol, pasa el ratón por {@code hovers}, marca
     * con clic derecho la ruta a {@code route} si la hay, hace zoom y compra {@code buy}.
     */
    private static void scene(Minecraft mc, Race race, int superForms, boolean ritual,
            boolean audience, boolean godKi, Consumer<ServerPlayer> extra,
            String buy, String tag, String route, String[] hovers) {
        // The scene's reset step; the steps that follow open the tree and rely on this 20-tick
        // wait for the synced state.
        PLAN.add(() -> {
            setup(mc, race, superForms, ritual, audience, godKi, extra);
            wait = 20;
        });
        PLAN.add(() -> {
            mc.setScreen(new SkillTreeScreen());
            wait = 6; // captura con la animación de apertura aún en curso
        });
        // tag_1_open is captured 6 ticks after opening; a separate step then adds 40 ticks before
        // the hovers.
        PLAN.add(() -> capture(mc, tag + "_1_open"));
        PLAN.add(() -> wait = 40);

        // Ratón sobre cada nodo para capturar su tooltip.
        for (String h : hovers) {
            // Hover captures are named from the node path with slashes replaced:
            // zenkai:node/race_saiyan under tag saiyan gives saiyan_hover_node_race_saiyan.
            PLAN.add(() -> {
                if (mc.screen instanceof SkillTreeScreen s) {
                    int[] p = s.devFocus(ResourceLocation.parse(h));
                    SkillTreeScreen.devMouse = (p == null) ? null : new int[]{p[0] + 3, p[1] + 3};
                }
                wait = 30; // tooltip estable
            });
            PLAN.add(() -> capture(mc, tag + "_hover_"
                    + ResourceLocation.parse(h).getPath().replace('/', '_')));
        }

        // Ruta: clic derecho sobre el nodo para marcarla, captura, y otro clic derecho para quitarla.
        if (route != null) {
            // A right click, button 1, on the route node marks the route, and devMouse stays on it
            // for tag_route; a second right click on the same node removes it.
            PLAN.add(() -> {
                if (mc.screen instanceof SkillTreeScreen s) {
                    int[] p = s.devFocus(ResourceLocation.parse(route));
                    if (p != null) {
                        s.mouseClicked(p[0] + 3, p[1] + 3, 1);
                        SkillTreeScreen.devMouse = new int[]{p[0] + 3, p[1] + 3};
                    }
                }
                wait = 20;
            });
            PLAN.add(() -> capture(mc, tag + "_route"));
            PLAN.add(() -> {
                if (mc.screen instanceof SkillTreeScreen s) {
                    int[] p = s.devFocus(ResourceLocation.parse(route));
                    if (p != null) s.mouseClicked(p[0] + 3, p[1] + 3, 1);
                }
                wait = 2;
            });
        }
        // The pointer is cleared so the zoom capture has no simulated pointer.
        PLAN.add(() -> {
            SkillTreeScreen.devMouse = null;
            wait = 2;
        });
        // Un paso de zoom un poco por encima del centro de la pantalla.
        PLAN.add(() -> {
            if (mc.screen != null) {
                var w = mc.getWindow();
                double cx = w.getGuiScaledWidth() / 2.0;
                // The zoom point is 20 units above the centre of the GUI-scaled window; one scroll
                // up gives the tag_2_zoom capture.
                double cy = w.getGuiScaledHeight() / 2.0 - 20;
                mc.screen.mouseScrolled(cx, cy, 0, 1);
            }
            wait = 10;
        });
        PLAN.add(() -> capture(mc, tag + "_2_zoom"));

        // Se compra el nodo, se espera al servidor y se reabre el árbol.
        PLAN.add(() -> {
            // Same packet as buy(); after 20 ticks the tree is reopened and the bought node
            // focused, so tag_3_bought reflects the server's answer.
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.beltatix.zenkai.feature.skilltree.SkillTreeBuyPacket(ResourceLocation.parse(buy)));
            wait = 20;
        });
        PLAN.add(() -> {
            mc.setScreen(new SkillTreeScreen());
            wait = 20;
        });
        PLAN.add(() -> {
            if (mc.screen instanceof SkillTreeScreen s) {
                int[] p = s.devFocus(ResourceLocation.parse(buy));
                SkillTreeScreen.devMouse = (p == null) ? null : new int[]{p[0] + 3, p[1] + 3};
            }
            wait = 10;
        });
        PLAN.add(() -> capture(mc, tag + "_3_bought"));
        // devMouse is cleared so the pointer does not carry into the next scene.
        PLAN.add(() -> SkillTreeScreen.devMouse = null);
    }

    /**
     * Keeps an open SkillsTreeScreen and its state; any other screen, or none, is replaced by a
     * new one.
     */
    private static void reopenSkills(Minecraft mc) {
        if (!(mc.screen instanceof SkillsTreeScreen)) mc.setScreen(new SkillsTreeScreen());
    }

    /**
     * Logs the client player's form, TP and owned nodes under the capture name, then saves the
     * main render target as name.png in the output folder.
     */
    private static void capture(Minecraft mc, String name) {
        if (mc.player != null) {
            PlayerStatsAttachment a = PlayerStatsAttachment.get(mc.player);
            Zenkai.LOGGER.info("[TREESHOTS] {} form={} tp={} nodes={}", name,
                    mc.player.getData(com.beltatix.zenkai.registry.ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId(),
                    a.getTP(), a.skillTree().all());
        }
        // The screenshot is read from the main render target, so it holds the last rendered frame;
        // try-with-resources closes the native image, and any failure is logged while the plan
        // goes on.
        try (NativeImage shot = Screenshot.takeScreenshot(mc.getMainRenderTarget())) {
            shot.writeToFile(new java.io.File(out(mc), name + ".png"));
        } catch (Exception ex) {
            Zenkai.LOGGER.warn("SkillTreeShots: no se pudo capturar {}", name, ex);
        }
    }
}

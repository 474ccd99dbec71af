package com.beltatix.zenkai.client.dev;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * TOMA DE EVIDENCIA PARA EL CUERPO DEL JUGADOR — solo dev, controlada por un
 * archivo. Crea el archivo {@code <gameDir>/zenkai_bodyshots.txt} con una línea:
 * el nombre del mundo. Una segunda línea opcional "ear" o "visit" elige otro
 * plan de fotos. Abre solo ese mundo en 1600×900, monta la escena paso a paso y
 * guarda las fotos en {@code <gameDir>/zenkai_bodyshots/}. El plan principal saca:
 *
 *  top_down          cuerpo recién creado, vista cenital
 *  carry_front       el mismo cuerpo cargado, vista frontal
 *  carry_back        cargado, vista trasera
 *  fp_pitch0         1a persona mirando al horizonte
 *  fp_pitch45        1a persona mirando hacia abajo 45°
 *  fp_pitch_up30_yaw90  1a persona con pitch -30° y girada 90°
 *  placed_again      recién soltado
 *  namek_no_scouter  namek sin scouter
 *  front_curios      de frente, scouter en Curios
 *  front_head        de frente, scouter en la cabeza
 *  front_none        de frente, sin scouter
 *
 * Inerte sin el archivo. En salida escribe {@code <gameDir>/zenkai_bodyshots/done.txt}.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class BodyShots {

    private static final int WAIT_LOAD = 160;

    private BodyShots() {}

    /**
     * Three states: null means the trigger file has not been read yet, and any later value is
     * cached. onTick sets it to false after the last step so that every later tick returns at
     * once.
     */
    private static Boolean enabled;
    private static String world;
    private static boolean opened;
    private static boolean earOnly;
    private static int ticks;
    private static int step;
    private static int wait;

    /**
     * The trigger file is read only once. A file with no lines throws on lines.get(0), which is
     * caught, so the run stays off. A blank first line also keeps it off. A second line of "ear"
     * or "visit" picks that plan, and any other text uses the main plan.
     */
    private static boolean enabled(Minecraft mc) {
        if (enabled == null) {
            // This is set to false before any check, so the early production return is also cached
            // and the file is never read there.
            enabled = false;
            if (net.neoforged.fml.loading.FMLEnvironment.production) return false;  // nunca en el jar real
            File trigger = new File(mc.gameDirectory, "zenkai_bodyshots.txt");
            if (trigger.isFile()) try {
                var lines = Files.readAllLines(trigger.toPath());
                world = lines.get(0).trim();
                earOnly = lines.size() > 1 && "ear".equals(lines.get(1).trim());
                visitOnly = lines.size() > 1 && "visit".equals(lines.get(1).trim());
                enabled = !world.isEmpty();
            } catch (Exception ignored) {
                enabled = false;
            }
        }
        return enabled;
    }

    private static boolean visitOnly;

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (!enabled(mc)) return;

        if (mc.level != null && mc.player != null) {
            // El menú de pausa sale al perder el foco de la ventana; se
            // desactiva y se cierra para que las fotos muestren el mundo.
            mc.options.pauseOnLostFocus = false;
            // This runs every tick, so a pause screen that opens on focus loss is closed before
            // the next capture.
            if (mc.screen instanceof net.minecraft.client.gui.screens.PauseScreen) mc.setScreen(null);

            // Ticks are counted only while a level and a player exist. 160 ticks is 8 seconds at
            // 20 ticks per second.
            if (++ticks < WAIT_LOAD) return;                // que carguen cliente y servidor

            // The plan is built only once, on the first tick after loading. It is never cleared,
            // and step walks through it.
            if (PLAN.isEmpty() && step == 0) {
                if (earOnly) buildEarPlan(mc); else if (visitOnly) buildVisitPlan(mc); else buildPlan(mc);
            }
            // Each step can set wait to hold the next step back. With wait = 40, the next 40 ticks
            // only count down, and the next step runs on the 41st.
            if (wait > 0) { wait--; return; }
            if (step < PLAN.size()) {
                // The step index goes up before run(), so a step that throws is logged under its
                // own index (step - 1) and is never retried. Only exceptions thrown on the client
                // thread land here. Work queued with server.execute runs later, outside this try.
                try { PLAN.get(step++).run(); }
                catch (Exception ex) { Zenkai.LOGGER.warn("BodyShots: paso {} falló", step - 1, ex); }
                return;
            }
            // done.txt is written only after the last step. If the write fails, the game still
            // stops.
            try { Files.writeString(out(mc).toPath().resolve("done.txt"), "ok"); } catch (Exception ignored) {}
            enabled = false;                    // una sola pasada y se apaga
            mc.stop();
            return;

        } else if (!opened && mc.screen instanceof TitleScreen) {
            // opened makes the world open only once, even if the title screen comes back.
            opened = true;
            // Ventana fija de 1600×900 para todas las fotos.
            mc.getWindow().setWindowed(1600, 900);
            // The first line of the trigger file is passed to openWorld as the level id.
            mc.createWorldOpenFlows().openWorld(world, () -> {});
        }
    }

    /**
     * This creates the output folder on every call. The result of mkdirs is not checked.
     */
    private static File out(Minecraft mc) {
        File d = new File(mc.gameDirectory, "zenkai_bodyshots");
        d.mkdirs();
        return d;
    }

    // Pasos de la toma; se ejecutan de uno en uno.
    private static final java.util.List<Runnable> PLAN = new java.util.ArrayList<>();

    private static void buildVisitPlan(Minecraft mc) {
        // 1) visita a la Tierra de 7 días (168000 ticks) con raza humana.
        PLAN.add(() -> {
            var server = mc.getSingleplayerServer();
            if (server == null) return;
            // The server task only runs later, on the server thread. The wait set in this step
            // gives it time to apply and to reach the client before the capture.
            server.execute(() -> {
                // In a singleplayer world the first listed player is the local one.
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                server.getCommands().performPrefixedCommand(sp.createCommandSourceStack().withPermission(4),
                        "zenkai race set human");
                // 168000 is 7 × 24000, the number of ticks in 7 in-game days.
                com.beltatix.zenkai.feature.player.EarthVisit.forceStart(sp, 168_000L);
            });
            mc.options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON);
            wait = 60;
        });
        PLAN.add(() -> capture(mc, "visit_days"));
        // 2) quedan 12000 ticks.
        PLAN.add(() -> { visitTicks(mc, 12_000); wait = 40; });
        PLAN.add(() -> capture(mc, "visit_hours"));
        // 3) quedan 1500 ticks: aviso de salida.
        PLAN.add(() -> { visitTicks(mc, 1_500); wait = 40; });
        PLAN.add(() -> capture(mc, "visit_warn_a"));
        // 4) segunda foto del aviso, 9 ticks después.
        PLAN.add(() -> wait = 9);
        PLAN.add(() -> capture(mc, "visit_warn_b"));
    }

    /**
     * The parameter ticks hides the static load counter of the same name. Inside this method it
     * means the visit time left.
     */
    private static void visitTicks(Minecraft mc, long ticks) {
        var server = mc.getSingleplayerServer();
        if (server == null) return;
        server.execute(() -> {
            ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
            // Solo se ajusta el tiempo restante de la visita y se sincroniza.
            com.beltatix.zenkai.feature.player.PlayerStatsAttachment.get(sp).flags().setEarthVisitTicksLeft(ticks);
            // The time left is changed on the server and then synced, so the client shows the new
            // value.
            com.beltatix.zenkai.feature.player.PlayerLifeCycle.sync(sp);
        });
    }

    private static void buildEarPlan(Minecraft mc) {
        // Jugador namek, sin nada en la cabeza, visto de frente.
        PLAN.add(() -> {
            var server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {          // comandos en el server thread
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                server.getCommands().performPrefixedCommand(sp.createCommandSourceStack().withPermission(4),
                        "zenkai race set namekian");
                sp.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, ItemStack.EMPTY);
            });
            mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_FRONT);
            // The previous-tick rotation (xRotO) is set to the same value, so the renderer has
            // nothing to interpolate between and the frame shows the target pitch, not a blend.
            mc.player.setXRot(0f); mc.player.xRotO = 0f;
            wait = 40;
        });
        // sin scouter
        PLAN.add(() -> { Zenkai.LOGGER.info("[EAR] sin scouter"); wait = 5; });
        PLAN.add(() -> capture(mc, "ear_none"));
        // 1) scouter en la ranura de la cabeza.
        PLAN.add(() -> {
            var server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> server.getPlayerList().getPlayers().get(0)
                    .setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
                        new ItemStack(com.beltatix.zenkai.registry.ModItems.SCOUTER.get())));
            wait = 30;
        });
        PLAN.add(() -> { Zenkai.LOGGER.info("[EAR] scouter en casco"); wait = 5; });
        PLAN.add(() -> capture(mc, "ear_head"));
        // 2) el mismo, visto de lado (girado 90°).
        PLAN.add(() -> { mc.player.setYRot(mc.player.getYRot() + 90f); mc.player.yRotO = mc.player.getYRot(); wait = 15; });
        PLAN.add(() -> capture(mc, "ear_head_side"));
        PLAN.add(() -> {
            var server = mc.getSingleplayerServer();
            if (server == null) return;
            // 3) scouter en la ranura "scouter" de Curios, de frente otra vez.
            server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                sp.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, ItemStack.EMPTY);
                // If the player has no Curios inventory or no "scouter" handler, nothing is
                // placed, and the capture still runs.
                top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(sp)
                        .flatMap(i -> i.getStacksHandler("scouter"))
                        .ifPresent(h -> h.getStacks().setStackInSlot(0,
                                new ItemStack(com.beltatix.zenkai.registry.ModItems.SCOUTER.get())));
            });
            mc.player.setYRot(mc.player.getYRot() - 90f); mc.player.yRotO = mc.player.getYRot();
            wait = 30;
        });
        PLAN.add(() -> capture(mc, "ear_curios"));
        // 4) fuera de Curios y casco de hierro en la cabeza.
        PLAN.add(() -> {
            var server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                // The Curios scouter is cleared before the iron helmet goes on, so ear_helmet
                // shows only the helmet.
                top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(sp)
                        .flatMap(i -> i.getStacksHandler("scouter"))
                        .ifPresent(h -> h.getStacks().setStackInSlot(0, ItemStack.EMPTY));
                sp.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
                    new ItemStack(net.minecraft.world.item.Items.IRON_HELMET));
            });
            wait = 30;
        });
        PLAN.add(() -> capture(mc, "ear_helmet"));
    }

    private static void buildPlan(Minecraft mc) {
        // -- Paso 1: preparar el mundo y al jugador (en el server thread) ----
        PLAN.add(() -> {
            var server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                net.minecraft.server.level.ServerLevel level = sp.serverLevel();
                // bloques de oro junto al jugador como referencia.
                net.minecraft.world.level.block.state.BlockState gold =
                        net.minecraft.world.level.block.Blocks.GOLD_BLOCK.defaultBlockState();
                // base is the block under the player's feet. The loop places gold at offsets
                // (-1,0,3), (0,0,3), (3,0,0) and (3,0,1), two pairs at floor level used as
                // reference in the top-down shot.
                var base = sp.blockPosition().below();
                for (int i = 0; i < 2; i++) {
                    level.setBlockAndUpdate(base.offset(-1 + i, 0, 3), gold);
                    level.setBlockAndUpdate(base.offset(3, 0, i), gold);
                }

                ItemStack dyedScouter = new ItemStack(com.beltatix.zenkai.registry.ModItems.SCOUTER.get());
                dyedScouter.set(net.minecraft.core.component.DataComponents.DYED_COLOR,
                        new net.minecraft.world.item.component.DyedItemColor(0xFF2020, false));
                sp.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, dyedScouter);
                sp.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST,
                        new ItemStack(com.beltatix.zenkai.registry.ModItems.WEIGHTED_STRAPS.get()));
                sp.setItemSlot(net.minecraft.world.entity.EquipmentSlot.LEGS,
                        new ItemStack(net.minecraft.world.item.Items.DIAMOND_LEGGINGS));
                sp.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET,
                        new ItemStack(net.minecraft.world.item.Items.DIAMOND_BOOTS));
                // inventario con una espada y un casco de diamante.
                sp.getInventory().setItem(0, new ItemStack(net.minecraft.world.item.Items.DIAMOND_SWORD));
                sp.getInventory().setItem(5, new ItemStack(net.minecraft.world.item.Items.DIAMOND_HELMET));
                sp.getInventory().selected = 0;     // la espada en la mano

                // held is built after the equipment and items are set. getContainerSize() covers
                // every slot, so worn armour is copied too. Each stack is a copy, so later changes
                // to the player do not change the list.
                java.util.List<ItemStack> held = new java.util.ArrayList<>();
                for (int i = 0; i < sp.getInventory().getContainerSize(); i++)
                    if (!sp.getInventory().getItem(i).isEmpty()) held.add(sp.getInventory().getItem(i).copy());
                // la raza se cambia por comando.
                server.getCommands().performPrefixedCommand(sp.createCommandSourceStack().withPermission(4), "zenkai race set namekian");
                Zenkai.LOGGER.info("[BODYSHOTS] raza ahora = {}",
                        com.beltatix.zenkai.feature.player.PlayerStatsAttachment.get(sp).getRace());
                // se crea el cuerpo a partir de una foto del jugador y de lo que lleva.
                com.beltatix.zenkai.feature.player.death.PlayerBodyManager.Snapshot snap =
                        com.beltatix.zenkai.feature.player.death.PlayerBodyManager.Snapshot.capture(sp);
                PlayerBodyEntity body = com.beltatix.zenkai.feature.player.death.PlayerBodyManager
                        .spawnFor(sp, level, held, snap);
                logSlots("tras crear", body);
                if (body != null) auditCurios(sp, body);    // ¿se copian TODOS los slots?
                // This offset (+1.6, +1.4) is the same one step 4 passes to PlayerBodyCarry.place(),
                // so top_down and placed_again frame the body in the same spot, about 2.1 blocks away.
                if (body != null) body.moveTo(sp.getX() + 1.6, sp.getY(), sp.getZ() + 1.4, 0f, 0f);
                // -1 stands in for every value when spawnFor returned no body.
                Zenkai.LOGGER.info("[BODYSHOTS] player scale={} bbH={} | body scale={} bb={}x{}",
                        sp.getScale(), sp.getBbHeight(),
                        body == null ? -1f : body.scale(),
                        body == null ? -1.0 : body.getBoundingBox().getXsize(),
                        body == null ? -1.0 : body.getBoundingBox().getYsize());
            });
            // tercera persona desde detrás, pitch 90: mirando hacia abajo.
            mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
            mc.player.setYRot(0f); mc.player.yRotO = 0f;
            // Yaw 0 and pitch 90 with the rear camera look straight down on the player and the
            // body.
            mc.player.setXRot(90f); mc.player.xRotO = 90f;
            wait = 40;
        });
        PLAN.add(() -> capture(mc, "top_down"));

        // -- Paso 2: levantarlo y mostrarlo de frente y de espalda ----------
        PLAN.add(() -> {
            var server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                // The search reaches 6 blocks. Only the first body found is picked up.
                for (PlayerBodyEntity b : sp.serverLevel().getEntitiesOfClass(PlayerBodyEntity.class, sp.getBoundingBox().inflate(6.0))) {
                    com.beltatix.zenkai.feature.player.death.PlayerBodyCarry.pickUp(sp, b);
                    break;                          // solo el primero
                }
            });
            mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_FRONT);
            mc.player.setXRot(10f); mc.player.xRotO = 10f;
            wait = 40;
        });
        PLAN.add(() -> capture(mc, "carry_front"));
        PLAN.add(() -> { mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK); wait = 20; });
        PLAN.add(() -> capture(mc, "carry_back"));

        // -- Paso 3: primera persona --------------------------------------
        PLAN.add(() -> { mc.options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON); mc.player.setXRot(0f); mc.player.xRotO = 0f; wait = 20; });
        PLAN.add(() -> capture(mc, "fp_pitch0"));
        PLAN.add(() -> { mc.player.setXRot(45f); mc.player.xRotO = 45f; wait = 15; });
        PLAN.add(() -> capture(mc, "fp_pitch45"));
        PLAN.add(() -> { mc.player.setXRot(-30f); mc.player.xRotO = -30f; mc.player.setYRot(90f); mc.player.yRotO = 90f; wait = 15; });
        PLAN.add(() -> capture(mc, "fp_pitch_up30_yaw90"));

        // -- Paso 4: soltarlo de nuevo y fotografiarlo de lejos -----------
        PLAN.add(() -> {
            var server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                com.beltatix.zenkai.feature.player.death.PlayerBodyCarry.place(sp, sp.getX() + 1.6, sp.getY(), sp.getZ() + 1.4, true);
                for (PlayerBodyEntity b : sp.serverLevel().getEntitiesOfClass(PlayerBodyEntity.class, sp.getBoundingBox().inflate(6.0))) {
                    logSlots("tras soltarlo", b);
                }
            });
            mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
            mc.player.setXRot(35f); mc.player.xRotO = 35f;
            mc.player.setYRot(0f); mc.player.yRotO = 0f;
            wait = 40;
        });
        PLAN.add(() -> capture(mc, "placed_again"));

        // -- Paso 5: equipo nuevo y se saca todo del cuerpo -----------------
        // Se registra qué lleva puesto el jugador, qué tiene en el inventario
        // y qué queda todavía en el cuerpo.
        PLAN.add(() -> {
            var server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                sp.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, new ItemStack(com.beltatix.zenkai.registry.ModItems.SCOUTER.get()));
                sp.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, new ItemStack(net.minecraft.world.item.Items.IRON_CHESTPLATE));
                sp.setItemSlot(net.minecraft.world.entity.EquipmentSlot.LEGS, ItemStack.EMPTY);
                sp.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET, new ItemStack(net.minecraft.world.item.Items.NETHERITE_BOOTS));
                // Only the 36 main inventory slots are cleared. The armour slots were set just
                // above, so the log after takeAll shows where the body's items ended up.
                for (int i = 0; i < 36; i++) sp.getInventory().setItem(i, ItemStack.EMPTY);
                // This step searches up to 8 blocks and takes no screenshot. It only logs.
                for (PlayerBodyEntity b : sp.serverLevel().getEntitiesOfClass(PlayerBodyEntity.class, sp.getBoundingBox().inflate(8.0))) {
                    com.beltatix.zenkai.feature.player.death.PlayerBodyLoot.takeAll(sp, b);
                    // en el server thread: inventario y ranuras del cuerpo
                    // son los de este tick.
                    StringBuilder rob = new StringBuilder("[BODYSHOTS][SWAP] llevas: ");
                    for (var s : new net.minecraft.world.entity.EquipmentSlot[] {
                            net.minecraft.world.entity.EquipmentSlot.HEAD,
                            net.minecraft.world.entity.EquipmentSlot.CHEST,
                            net.minecraft.world.entity.EquipmentSlot.LEGS,
                            net.minecraft.world.entity.EquipmentSlot.FEET})
                        rob.append(s.getName()).append('=').append(sp.getItemBySlot(s).getItem()).append(' ');
                    rob.append("| inventario: ");
                    for (int i = 0; i < 36; i++)
                        if (!sp.getInventory().getItem(i).isEmpty())
                            rob.append(sp.getInventory().getItem(i).getItem()).append(' ');
                    rob.append("| cuerpo aún tiene: ");
                    for (int i = 0; i < PlayerBodyEntity.SLOTS; i++)
                        if (!b.inventory().getItem(i).isEmpty())
                            rob.append(i).append('=').append(b.inventory().getItem(i).getItem()).append(' ');
                    Zenkai.LOGGER.info(rob.toString());
                    break;                          // solo el primero
                }
            });
            wait = 20;
        });

        // -- Paso 6: namek sin scouter -------------------------------------
        PLAN.add(() -> {                            // quitarle el scouter
            var server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> server.getPlayerList().getPlayers().get(0)
                    .setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, ItemStack.EMPTY));
            wait = 25;
        });
        PLAN.add(() -> capture(mc, "namek_no_scouter"));

        // -- Paso 7: scouter en Curios, en la cabeza y sin él, de frente ----
        PLAN.add(() -> {
            var server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                sp.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, ItemStack.EMPTY);
                // scouter en la ranura "scouter" de Curios.
                java.util.Optional<top.theillusivec4.curios.api.type.capability.ICuriosItemHandler> inv =
                        top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(sp);
                inv.flatMap(i -> i.getStacksHandler("scouter"))
                        .ifPresent(h -> h.getStacks().setStackInSlot(0, new ItemStack(
                                com.beltatix.zenkai.registry.ModItems.SCOUTER.get())));
                Zenkai.LOGGER.info("[BODYSHOTS][EAR] scouter en Curios = {}",
                        com.beltatix.zenkai.compat.CuriosCompat.findEquipped(sp, "scouter").getItem());
            });
            mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_FRONT);
            mc.player.setXRot(0f); mc.player.xRotO = 0f;
            wait = 30;
        });
        PLAN.add(() -> capture(mc, "front_curios"));
        PLAN.add(() -> {                        // mismo modelo en el slot HEAD
            var server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> {
                ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                java.util.Optional<top.theillusivec4.curios.api.type.capability.ICuriosItemHandler> inv =
                        top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(sp);
                inv.flatMap(i -> i.getStacksHandler("scouter"))
                        .ifPresent(h -> h.getStacks().setStackInSlot(0, ItemStack.EMPTY));
                sp.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
                    new ItemStack(com.beltatix.zenkai.registry.ModItems.SCOUTER.get()));
            });
            wait = 30;
        });
        PLAN.add(() -> capture(mc, "front_head"));
        PLAN.add(() -> {
            var server = mc.getSingleplayerServer();
            if (server == null) return;
            server.execute(() -> server.getPlayerList().getPlayers().get(0)
                    .setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, ItemStack.EMPTY));
            wait = 30;
        });
        PLAN.add(() -> capture(mc, "front_none"));
    }

    /**
     * This line separator splits the audit into several lines inside one log entry.
     */
    private static final String NL = System.lineSeparator();

    /** Diagnóstico server-side: registra qué guarda el cuerpo en la mano y en
     *  algunas ranuras de su inventario. */
    private static void logSlots(String when, PlayerBodyEntity b) {
        if (b == null) return;
        StringBuilder sb = new StringBuilder("[BODYSHOTS][SLOTS] ").append(when).append(" | mano=").append(b.handSlot()).append(' ');
        // 0 and 5 are the slots where the sword and helmet were put in the player's inventory.
        // 36–40 are the armour and offhand indices of a vanilla player inventory.
        for (int i : new int[] {0, 5, 36, 37, 38, 39, 40})
            sb.append(i).append('=').append(b.inventory().getItem(i).getItem()).append(' ');
        Zenkai.LOGGER.info(sb.toString());
    }

    /** Auditoría Curios: ¿se copian TODOS los slots? Lista los tipos que VE el
     *  jugador, cuántas ranuras hay y cuántas quedaron reservadas en el cuerpo;
     *  avisa de los tipos que vienen sin ranuras en el jugador. */
    private static void auditCurios(ServerPlayer sp, PlayerBodyEntity b) {
        // This compares the slot types the player has, the slots in the Curios inventory, the
        // entries in the snapshot and the entries reserved on the body. It flags types that have
        // no handler in the inventory.
        java.util.Map<String, top.theillusivec4.curios.api.type.ISlotType> types = top.theillusivec4.curios.api.CuriosApi.getPlayerSlots(sp);
        StringBuilder sb = new StringBuilder("[BODYSHOTS][CURIOS] tipos de jugador=").append(types.size()).append(' ').append(types.keySet());
        java.util.Optional<top.theillusivec4.curios.api.type.capability.ICuriosItemHandler> inv = top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(sp);
        int total = 0;
        if (inv.isPresent())
            for (java.util.Map.Entry<String, top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler> s : inv.get().getCurios().entrySet()) {
                int n = s.getValue().getSlots();
                total += n;
                sb.append(NL).append("   inv ").append(s.getKey()).append(" slots=").append(n)
                        .append(" visible=").append(s.getValue().isVisible());
            }
        java.util.List<com.beltatix.zenkai.compat.CuriosCompat.Equipped> all = com.beltatix.zenkai.compat.CuriosCompat.allSlots(sp);
        sb.append(NL).append("   ranuras totales del jugador=").append(total).append(" | en la foto=")
                .append(all.size()).append(" | reservadas en el cuerpo=").append(b.curioCount());
        for (String t : types.keySet())
            if (!(inv.isPresent() && inv.get().getStacksHandler(t).isPresent()))
                sb.append(NL).append("   TIPO SIN RANURAS EN EL JUGADOR (no aparece): ").append(t);
        for (int i = 0; i < b.curioCount(); i++) sb.append(NL).append("   cuerpo[").append(i).append("]=").append(b.curioId(i));
        Zenkai.LOGGER.info(sb.toString());
    }

    /**
     * This reads the main render target as it stands at this step. The image is closed by
     * try-with-resources, and a file with the same name is overwritten. If it fails, the error is
     * logged and the plan goes on.
     */
    private static void capture(Minecraft mc, String name) {
        try (NativeImage shot = Screenshot.takeScreenshot(mc.getMainRenderTarget())) {
            shot.writeToFile(new File(out(mc), name + ".png"));
        } catch (Exception ex) {
            Zenkai.LOGGER.warn("BodyShots: no se pudo capturar {}", name, ex);
        }
    }

}

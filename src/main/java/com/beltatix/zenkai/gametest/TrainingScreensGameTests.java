/*
 * Drives the training, party, Instant Transmission and master screens through their real buttons
 * on the in-process client, then checks the result on the matching server player. Each test calls
 * freshDev first, which swaps in new stats and training data and fills a one-slot array with a
 * restore action. That action must run at the end, either in a finally block or inside the last
 * delayed callback, because all tests share the one client player. Timed tests schedule one
 * callback per level tick with runAfterDelay and then assert a couple of ticks after the
 * training's duration.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.api.master.MasterServiceRegistry;
import com.beltatix.zenkai.client.gui.screens.InstantTransmissionMenuScreen;
import com.beltatix.zenkai.client.gui.screens.MasterScreen;
import com.beltatix.zenkai.client.gui.screens.MeditationScreen;
import com.beltatix.zenkai.client.gui.screens.PartyScreen;
import com.beltatix.zenkai.client.gui.screens.ShadowResultScreen;
import com.beltatix.zenkai.client.gui.screens.ShadowTrainingScreen;
import com.beltatix.zenkai.client.gui.screens.TargetPracticeScreen;
import com.beltatix.zenkai.client.gui.screens.TechniqueEditScreen;
import com.beltatix.zenkai.client.gui.screens.TechniquesScreen;
import com.beltatix.zenkai.client.input.KeyBindings;
import com.beltatix.zenkai.content.entity.misc.ShadowCloneEntity;
import com.beltatix.zenkai.content.entity.technique.KiProjectileEntity;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.master.MasterService;
import com.beltatix.zenkai.feature.party.PartyManager;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.stats.ChooseRacePacket;
import com.beltatix.zenkai.feature.technique.KiCombatServer;
import com.beltatix.zenkai.feature.technique.KiTechnique;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.feature.training.TrainingData;
import com.beltatix.zenkai.feature.training.TrainingPacket;
import com.beltatix.zenkai.network.OpenMasterPayload;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.clientTick;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.labelled;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.press;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Lo que el jugador hace desde las pantallas de técnicas, entrenamiento, grupo, Transmisión
 * Instantánea y maestros: cada prueba pulsa los controles del cliente y mira el efecto en el servidor.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class TrainingScreensGameTests {

    private TrainingScreensGameTests() {}

    /** El jugador del cliente, en el servidor, con estado de jugador y de entrenamiento nuevos (humano, lleno). */
    private static ServerPlayer freshDev(GameTestHelper helper, Runnable[] restore) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        PlayerStatsAttachment stats = sp.getData(ZenkaiDataAttachments.PLAYER_STATS.get());
        TrainingData training = sp.getData(ZenkaiDataAttachments.TRAINING.get());
        double x = sp.getX(), y = sp.getY(), z = sp.getZ();
        restore[0] = () -> {
            leaveParty(sp.getServer(), sp.getUUID());
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), stats);
            sp.setData(ZenkaiDataAttachments.TRAINING.get(), training);
            sp.teleportTo(x, y, z);
            com.beltatix.zenkai.feature.player.PlayerLifeCycle.syncIfServer(sp);
            mc.setScreen(null);
        };
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), new PlayerStatsAttachment());
        sp.setData(ZenkaiDataAttachments.TRAINING.get(), new TrainingData());
        ChooseRacePacket.handle(new ChooseRacePacket(Race.HUMAN), ZenkaiGameTestHelpers.fakeCtx(sp));
        PlayerStatsAttachment.get(sp).refillOnRespawn();
        return sp;
    }

    /** El TP de entrenamiento de un humano: su pasiva de raza suma un 15 %. */
    private static int human(int tp) {
        // Worked example: human(60) is round(60 × 1.15), which is 69, and that is the value the
        // shadow test expects.
        return (int) Math.round(tp * 1.15);
    }

    /**
     * Does nothing when the player is in no party, so restore can call it in every case.
     */
    private static void leaveParty(net.minecraft.server.MinecraftServer server, java.util.UUID id) {
        PartyManager pm = PartyManager.get(server);
        PartyManager.Party party = pm.partyOf(id);
        if (party != null) pm.removeMember(party, id);
    }

    /**
     * Button labels are matched against the raw translation key text, as the tests compare them
     * with strings such as "screen.zenkai.confirm".
     */
    private static Predicate<AbstractButton> startsWith(String prefix) {
        return b -> b.getMessage().getString().startsWith(prefix);
    }

    /** El texto que la pantalla abierta dibuja ahora. */
    private static List<String> drawn() {
        // Renders the open screen into a new GuiGraphics, with the mouse at 0,0, and returns the
        // strings recorded by drawnText(). It needs mc.screen to be non-null.
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = new GuiGraphics(mc);
        mc.screen.render(g, 0, 0, 0f);
        return g.drawnText();
    }

    /** Se edita la ranura 1 (nombre, familia y tamaño), se guarda, y al cargar y soltar sale esa técnica. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void techniqueBuiltInTheEditorIsFired(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        Runnable[] restore = new Runnable[1];
        // Restore runs in the finally block, so a failed assertion still puts back the player's
        // state.
        ServerPlayer sp = freshDev(helper, restore);
        try {
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            // Both types are unlocked so that the editor's family button can switch the slot to
            // BEAM.
            att.techniques().unlock(KiTechniqueType.BLAST);
            att.techniques().unlock(KiTechniqueType.BEAM);
            com.beltatix.zenkai.feature.player.PlayerLifeCycle.syncIfServer(sp);
            mc.setScreen(new TechniquesScreen());
            // The first slot is labelled "1: " and corresponds to slot(0) on the server.
            press(startsWith("1: "));
            helper.assertTrue(mc.screen instanceof TechniqueEditScreen, "La ranura abre el editor: " + mc.screen);
            for (GuiEventListener w : mc.screen.children()) {
                // Only the focused EditBox is the name field. It is cleared first so the name is
                // not appended to the existing text.
                if (w instanceof EditBox box && box.isFocused()) { box.setValue(""); box.insertText("Kamehameha"); }
            }
            press(startsWith("screen.zenkai.technique.family"));
            // Size is pressed twice; the assertion below expects the saved size to be 3 after
            // these presses.
            press(startsWith("screen.zenkai.technique.size"));
            press(startsWith("screen.zenkai.technique.size"));
            press(labelled("screen.zenkai.confirm"));
            KiTechnique t = att.techniques().slot(0);
            helper.assertTrue(t != null && t.name().equals("Kamehameha") && t.type() == KiTechniqueType.BEAM && t.size() == 3,
                    "El servidor guardó la técnica editada: " + t);
            helper.assertTrue(mc.screen instanceof TechniquesScreen, "Y vuelve a la lista: " + mc.screen);
            int ki = att.getEnergy();
            // A charge start followed by a release on slot 0 fires the technique saved in that
            // slot.
            PacketDistributor.sendToServer(new KiCombatServer.ChargePacket(0, true));
            PacketDistributor.sendToServer(new KiCombatServer.ChargePacket(0, false));
            // Counts only projectiles owned by this player within 8 blocks, so shots from other
            // tests or entities are not counted.
            List<KiProjectileEntity> shots = sp.serverLevel().getEntitiesOfClass(KiProjectileEntity.class,
                    sp.getBoundingBox().inflate(8), k -> k.getOwner() == sp);
            helper.assertTrue(shots.size() == 1 && shots.get(0).techniqueType() == KiTechniqueType.BEAM && shots.get(0).size() == 3,
                    "Sale la ráfaga editada: " + shots.size());
            helper.assertTrue(att.getEnergy() < ki, "Y gasta ki");
            // The shots are removed so they do not outlive the test.
            shots.forEach(KiProjectileEntity::discard);
        } finally {
            restore[0].run();
        }
        helper.succeed();
    }

    /** Meditación: se leen las notas que enseña la pantalla y se pulsa su carril a tiempo; al acabar, el TP entra. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 600)
    public static void meditationHitsBecomeTp(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        Runnable[] restore = new Runnable[1];
        ServerPlayer sp = freshDev(helper, restore);
        int tp0 = PlayerStatsAttachment.get(sp).getTP();
        MeditationScreen screen = new MeditationScreen();
        // Only setup is guarded here. If it throws, state is restored at once and the error is
        // rethrown, because afterwards restore runs in the final delayed callback.
        try {
            mc.setScreen(screen);
            press(labelled("screen.zenkai.confirm"));
        } catch (RuntimeException | Error e) {
            restore[0].run();
            throw e;
        }
        int total = TrainingPacket.durationTicks(TrainingPacket.MEDITATION);
        String prefix = "screen.zenkai.training.next_note: ";
        // El host hace avanzar la pantalla abierta un tick por cada tick del nivel.
        for (int i = 1; i <= total; i++) {
            helper.runAfterDelay(i, () -> {
                for (String line : drawn()) {
                    // "next_note: <carril> (<ticks que faltan>)": se pulsa cuando llega.
                    if (line.startsWith(prefix) && line.endsWith("(0)")) press(labelled(line.substring(prefix.length(), prefix.length() + 1)));
                }
            });
        }
        // Runs two ticks after the last scheduled press. Here the test expects that every note,
        // out of NOTES, gave TP_PER_NOTE before the human bonus, and that the gain also became the
        // meditation record.
        helper.runAfterDelay(total + 2, () -> {
            try {
                int gained = PlayerStatsAttachment.get(sp).getTP() - tp0;
                helper.assertTrue(gained == human(TrainingPacket.NOTES * TrainingPacket.TP_PER_NOTE), "Todas las notas acertadas dan su TP: " + gained);
                helper.assertTrue(sp.getData(ZenkaiDataAttachments.TRAINING.get()).record(TrainingPacket.MEDITATION) == gained,
                        "Y quedan como récord");
                helper.assertTrue(drawn().contains("screen.zenkai.training.hits: 24 / 24"), "La pantalla enseña el resultado: " + drawn());
            } finally {
                restore[0].run();
            }
            helper.succeed();
        });
    }

    /** Tiro al blanco: cada blanco que aparece se pulsa; canjear antes de tiempo no vale. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 600)
    public static void targetPracticeHitsBecomeTp(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        Runnable[] restore = new Runnable[1];
        ServerPlayer sp = freshDev(helper, restore);
        int tp0 = PlayerStatsAttachment.get(sp).getTP();
        TargetPracticeScreen screen = new TargetPracticeScreen();
        try {
            mc.setScreen(screen);
            press(labelled("screen.zenkai.confirm"));
            // A redeem claiming every target, sent right after the start, must grant nothing; this
            // guards against early redemption.
            PacketDistributor.sendToServer(new TrainingPacket(TrainingPacket.TARGET, TrainingPacket.Action.REDEEM, TrainingPacket.TARGETS));
            helper.assertTrue(PlayerStatsAttachment.get(sp).getTP() == tp0, "Canjear al empezar no da nada");
        } catch (RuntimeException | Error e) {
            restore[0].run();
            throw e;
        }
        int total = TrainingPacket.durationTicks(TrainingPacket.TARGET);
        for (int i = 1; i <= total; i++) {
            helper.runAfterDelay(i, () -> {
                for (GuiEventListener w : screen.children()) {
                    // Only a visible target button counts, and the break presses at most one per
                    // tick.
                    if (w instanceof Button b && b.visible && b.getMessage().getString().equals("screen.zenkai.training.target_hit")) {
                        b.onPress();
                        break;
                    }
                }
            });
        }
        helper.runAfterDelay(total + 2, () -> {
            try {
                int gained = PlayerStatsAttachment.get(sp).getTP() - tp0;
                helper.assertTrue(gained == human(TrainingPacket.TARGETS * TrainingPacket.TP_PER_TARGET), "Cada blanco da su TP: " + gained);
            } finally {
                restore[0].run();
            }
            helper.succeed();
        });
    }

    /** Sombra: se sube su fuerza al 60 %, sale a pelear; vencida, el TP entra y se abre el resultado. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void shadowTrainingFromItsScreen(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        Runnable[] restore = new Runnable[1];
        ServerPlayer sp = freshDev(helper, restore);
        try {
            int tp0 = PlayerStatsAttachment.get(sp).getTP();
            mc.setScreen(new ShadowTrainingScreen());
            press(startsWith("screen.zenkai.training.shadow_strength"));
            press(labelled("screen.zenkai.confirm"));
            List<ShadowCloneEntity> shadows = sp.serverLevel().getEntitiesOfClass(ShadowCloneEntity.class,
                    sp.getBoundingBox().inflate(8), e -> e.isAlive());
            helper.assertTrue(shadows.size() == 1, "Sale una sombra: " + shadows.size());
            // The shadow is killed directly, then one player tick runs, after which the reward and
            // the result screen are expected.
            shadows.get(0).setHealth(0f);
            sp.doTick();
            int gained = PlayerStatsAttachment.get(sp).getTP() - tp0;
            helper.assertTrue(gained == human(60), "La sombra al 60 % da 60 TP (más la pasiva): " + gained);
            helper.assertTrue(mc.screen instanceof ShadowResultScreen, "Se abre el resultado: " + mc.screen);
            helper.assertTrue(sp.getData(ZenkaiDataAttachments.TRAINING.get()).record(TrainingPacket.SHADOW) == gained, "Y es el récord");
        } finally {
            restore[0].run();
        }
        helper.succeed();
    }

    /** Grupo: crear uno, meter a otro jugador escribiendo su nombre, y salir. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void partyMadeFromItsScreen(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        Runnable[] restore = new Runnable[1];
        ServerPlayer sp = freshDev(helper, restore);
        // The mock player is the one invited by name.
        ServerPlayer friend = helper.makeMockServerPlayerInLevel();
        PartyManager pm = PartyManager.get(sp.getServer());
        try {
            PartyScreen screen = new PartyScreen();
            mc.setScreen(screen);
            press(labelled("screen.zenkai.party.create"));
            helper.assertTrue(pm.partyOf(sp.getUUID()) != null, "El servidor creó el grupo");
            // The screen is ticked once after the party is created, and then the name is typed
            // into whichever EditBox is focused.
            screen.tick();
            for (GuiEventListener w : screen.children()) {
                if (w instanceof EditBox box && box.isFocused()) box.insertText(friend.getScoreboardName());
            }
            press(labelled("screen.zenkai.party.invite"));
            // The invitee is looked up again by name, which checks that the typed name resolved to
            // this player.
            ServerPlayer invited = sp.getServer().getPlayerList().getPlayerByName(friend.getScoreboardName());
            PartyManager.Party party = pm.partyOf(sp.getUUID());
            helper.assertTrue(party != null && party.members.size() == 2 && party.members.contains(invited.getUUID()),
                    "El invitado entra en el grupo");
            press(labelled("screen.zenkai.party.leave"));
            helper.assertTrue(pm.partyOf(sp.getUUID()) == null && pm.partyOf(invited.getUUID()) != null,
                    "Quien sale queda sin grupo y el otro sigue en el suyo");
            // Only sp is removed by restore, so the invitee leaves its party here.
            leaveParty(sp.getServer(), invited.getUUID());
        } finally {
            restore[0].run();
        }
        helper.succeed();
    }

    /** Transmisión Instantánea: la tecla, quieto 2 s, abre el menú; elegir al compañero lleva a su lado. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void instantTransmissionToAPartyMember(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        Runnable[] restore = new Runnable[1];
        ServerPlayer sp = freshDev(helper, restore);
        ServerPlayer friend = helper.makeMockServerPlayerInLevel();
        // Places the friend 40 blocks away, so ending up under 2 blocks (a squared distance below
        // 4) can only come from the teleport.
        friend.teleportTo(sp.getX() + 40, sp.getY(), sp.getZ());
        PartyManager pm = PartyManager.get(sp.getServer());
        try {
            PlayerStatsAttachment.get(sp).skills().setLevel("instant_transmission", 2);
            com.beltatix.zenkai.feature.player.PlayerLifeCycle.syncIfServer(sp);
            // The party is built directly on the server; only the key and the menu are exercised
            // through the client.
            pm.addMember(pm.createFor(sp.getUUID()), friend.getUUID());
            KeyBindings.INSTANT_TRANSMISSION.setDown(true);
            try {
                // 41 client ticks at 20 ticks per second cover the 2-second still hold with one
                // tick to spare. The finally releases the key so it is not left held if a tick
                // throws.
                for (int i = 0; i < 41; i++) clientTick(null);
            } finally {
                KeyBindings.INSTANT_TRANSMISSION.setDown(false);
            }
            helper.assertTrue(mc.screen instanceof InstantTransmissionMenuScreen, "Quieto 2 s con la tecla se abre el menú: " + mc.screen);
            // Presses the first Button in the menu; the friend is the only other party member.
            press(b -> b instanceof Button);
            helper.assertTrue(sp.distanceToSqr(friend) < 4.0, "Aparece junto al compañero: " + Math.sqrt(sp.distanceToSqr(friend)));
            leaveParty(sp.getServer(), friend.getUUID());
        } finally {
            restore[0].run();
        }
        helper.succeed();
    }

    /** Maestro: su paquete abre el menú; elegir la opción la compra en el servidor. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void buyingFromAMaster(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        Runnable[] restore = new Runnable[1];
        ServerPlayer sp = freshDev(helper, restore);
        // Game time makes the master id unique for each run, so a registration from an earlier run
        // is not reused.
        String master = "w5_master_" + helper.getLevel().getGameTime();
        // A one-element array lets the anonymous service count its claims.
        int[] claimed = {0};
        MasterServiceRegistry.register(master, new MasterService() {
            @Override public String id() { return "t:lesson"; }
            @Override public Component label(ServerPlayer p) { return Component.literal("lesson"); }
            @Override public boolean claim(ServerPlayer p) { claimed[0]++; return true; }
        });
        try {
            PacketDistributor.sendToPlayer(sp, OpenMasterPayload.of(sp, master, -1));
            // Asserts right after sending, so the test expects the payload to be handled on the
            // same client before the call returns.
            helper.assertTrue(mc.screen instanceof MasterScreen, "El paquete abre el menú del maestro: " + mc.screen);
            press(labelled("lesson"));
            helper.assertTrue(claimed[0] == 1, "El servidor reclamó el servicio");
            helper.assertTrue(mc.screen == null, "Y el menú se cierra");
        } finally {
            restore[0].run();
        }
        helper.succeed();
    }
}

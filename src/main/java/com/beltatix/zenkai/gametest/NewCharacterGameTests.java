/*
 * Game tests for a new character: the race choice when joining, the screens from race through
 * appearance to style, the race defaults filled in by the server, race-innate techniques, and the
 * human TP passive on training point grants. Tests that touch screens drive the live client
 * against the server player found by the client's UUID. They replace that player's stats or visual
 * attachments and restore and sync them in finally. Server-only tests use mock players or a helper
 * that returns a player with a chosen race. They call packet handlers with a fake context, or post
 * bus events directly.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.api.event.TPGainedEvent;
import com.beltatix.zenkai.client.gui.buttons.ArrowIconButton;
import com.beltatix.zenkai.client.gui.screens.AppearanceScreen;
import com.beltatix.zenkai.client.gui.screens.HeadAppearanceScreen;
import com.beltatix.zenkai.client.gui.screens.RaceSelectionScreen;
import com.beltatix.zenkai.client.gui.screens.StyleSelectionScreen;
import com.beltatix.zenkai.client.gui.widgets.FacePartTile;
import com.beltatix.zenkai.content.entity.overworld.ShenLongEntity;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.player.VisualCosmeticPacket;
import com.beltatix.zenkai.feature.race.face.FaceCategory;
import com.beltatix.zenkai.feature.race.hair.HairCatalog;
import com.beltatix.zenkai.feature.stats.ChooseRacePacket;
import com.beltatix.zenkai.feature.technique.PhysicalTechnique;
import com.beltatix.zenkai.feature.training.TrainingHooks;
import com.beltatix.zenkai.feature.wishes.WishSessions;
import com.beltatix.zenkai.feature.wishes.WishTrainingPointsPayload;
import com.beltatix.zenkai.network.OpenRaceSelectionPayload;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Un personaje nuevo: la elección de raza al entrar por primera vez, las técnicas innatas de su raza
 * y la pasiva de TP.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class NewCharacterGameTests {

    private NewCharacterGameTests() {}

    /** Quien entra sin raza recibe la elección, y el gate la reabre si se cierra; con raza, nada se abre. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void joiningWithoutRaceOpensTheRaceChoice(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        // The server-side twin of the client player, whose attachments the test swaps.
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        // The original attachment, restored in finally.
        PlayerStatsAttachment before = PlayerStatsAttachment.get(sp);
        try {
            // A stats attachment that already has a race, so logging in must open nothing.
            PlayerStatsAttachment chosen = new PlayerStatsAttachment();
            chosen.setRace(Race.SAIYAN);
            chosen.setRaceChosen(true);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), chosen);
            // Clears any open screen so an earlier screen cannot be mistaken for one opened by the
            // login.
            mc.setScreen(null);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(sp));
            helper.assertTrue(mc.screen == null, "Con raza no se abre nada: " + mc.screen);

            // A fresh attachment has no race chosen, which should trigger the choice on login.
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), new PlayerStatsAttachment());
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(sp));
            helper.assertTrue(mc.screen instanceof RaceSelectionScreen, "Sin raza, la elección al entrar: " + mc.screen);
            // Reads the client's own attachment, so this also checks that the reincarnating state
            // was synced.
            helper.assertTrue(PlayerStatsAttachment.get(mc.player).isReincarnating(), "El cliente sabe que elige personaje");
            mc.setScreen(null);
            // Runs up to 60 client ticks, stopping as soon as the gate reopens a screen.
            for (int i = 0; i < 60 && mc.screen == null; i++) ZenkaiGameTestHelpers.clientTick(null);
            helper.assertTrue(mc.screen instanceof RaceSelectionScreen, "Cerrada, el gate la reabre: " + mc.screen);
        } finally {
            // Puts the original stats back and syncs them, so the client leaves race selection.
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), before);
            PlayerLifeCycle.sync(sp);
            mc.setScreen(null);
        }
        helper.succeed();
    }

    /**
     * La raza lleva por la apariencia (cabeza, colores) al estilo; una loseta de ojos elige en el
     * borrador y el servidor guarda el aspecto con el pelo y la boca por defecto de la raza.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void raceConfirmLeadsThroughTheAppearanceToTheStyle(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        PlayerStatsAttachment stats = PlayerStatsAttachment.get(sp);
        PlayerVisualAttachment visual = PlayerVisualAttachment.get(sp);
        // Both original attachments are kept so they can be restored in finally.
        try {
            PlayerVisualAttachment.get(mc.player).setHairStyle(null);   // el cliente aún ve al calvo de antes (un Arcosiano)
            // Blank stats and visuals on the server, synced so the client starts from an empty
            // look.
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), new PlayerStatsAttachment());
            sp.setData(ZenkaiDataAttachments.PLAYER_VISUAL.get(), new PlayerVisualAttachment());
            PlayerLifeCycle.syncVisual(sp);
            // The server asks the client to open race selection, as a login without a race would.
            PacketDistributor.sendToPlayer(sp, new OpenRaceSelectionPayload());
            ZenkaiGameTestHelpers.press(w -> w instanceof ArrowIconButton && w.getMessage().getString().equals("<"));   // ARCOSIAN → SAIYAN
            ZenkaiGameTestHelpers.press(ZenkaiGameTestHelpers.labelled("screen.zenkai.confirm"));
            helper.assertTrue(mc.screen instanceof AppearanceScreen, "Tras la raza, la apariencia: " + mc.screen);
            ZenkaiGameTestHelpers.press(ZenkaiGameTestHelpers.labelled("screen.zenkai.next"));
            helper.assertTrue(mc.screen instanceof HeadAppearanceScreen, "Después la cabeza: " + mc.screen);
            // The eye part the tile click should pick, checked on the server at the end.
            ResourceLocation expressive = ResourceLocation.fromNamespaceAndPath("zenkai", "eyes/expressive");
            ZenkaiGameTestHelpers.press(ZenkaiGameTestHelpers.labelled("eyes <"));   // por nombre: lidded, con expressive en su página
            // Clicks the tile for the expressive eyes, one pixel inside its corner. The visible
            // check skips tiles from other pages that share the label.
            for (GuiEventListener w : mc.screen.children()) {
                if (w instanceof FacePartTile t && t.visible && t.getMessage().getString().equals("eyes: eyes/expressive")) {
                    t.mouseClicked(t.getX() + 1, t.getY() + 1, 0);
                }
            }
            // Two more Next presses take the flow from the head screen to the style screen.
            ZenkaiGameTestHelpers.press(ZenkaiGameTestHelpers.labelled("screen.zenkai.next"));
            ZenkaiGameTestHelpers.press(ZenkaiGameTestHelpers.labelled("screen.zenkai.next"));
            helper.assertTrue(mc.screen instanceof StyleSelectionScreen, "Y el estilo: " + mc.screen);
            // Until the style is confirmed, choices stay in the client's draft, so the server must
            // still have no eyes.
            helper.assertTrue(PlayerVisualAttachment.get(sp).getFacePart(FaceCategory.EYES) == null,
                    "Nada llega al servidor antes de confirmar el estilo");
            ZenkaiGameTestHelpers.press(ZenkaiGameTestHelpers.labelled("screen.zenkai.confirm"));
            PlayerVisualAttachment now = PlayerVisualAttachment.get(sp);
            helper.assertTrue(PlayerStatsAttachment.get(sp).getRace() == Race.SAIYAN && PlayerStatsAttachment.get(sp).isStyleChosen()
                    && mc.screen == null, "Saiyan con estilo y pantalla cerrada: " + mc.screen);
            // The hair comes from the race default because the test never picks one.
            helper.assertTrue(HairCatalog.defaultFor(Race.SAIYAN).equals(now.getHairStyle()), "Pelo de la raza: " + now.getHairStyleId());
            // The chosen eyes must survive, while the untouched mouth is filled with a default.
            helper.assertTrue(expressive.equals(now.getFacePart(FaceCategory.EYES)) && now.getFacePart(FaceCategory.MOUTH) != null,
                    "Los ojos elegidos y la boca por defecto: " + now.save().getCompound("faceParts"));
        } finally {
            // Both attachments are restored and synced even if an assertion failed partway
            // through.
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), stats);
            sp.setData(ZenkaiDataAttachments.PLAYER_VISUAL.get(), visual);
            PlayerLifeCycle.sync(sp);
            PlayerLifeCycle.syncVisual(sp);
            mc.setScreen(null);
        }
        helper.succeed();
    }

    /** Un aspecto sin ojos ni boca no deja así al personaje: el servidor repone los de la raza. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void cosmeticWithoutEyesGetsTheRaceDefaults(GameTestHelper helper) {
        // The helper returns a player who has already chosen a race; the later tests treat that
        // player as human.
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        // A default look serialized, then with its face parts replaced by an empty compound, so it
        // has no eyes or mouth.
        CompoundTag tag = new PlayerVisualAttachment().save();
        tag.put("faceParts", new CompoundTag());
        // The handler runs as if the client had sent this look.
        VisualCosmeticPacket.handle(new VisualCosmeticPacket(tag), ZenkaiGameTestHelpers.fakeCtx(sp));
        PlayerVisualAttachment v = PlayerVisualAttachment.get(sp);
        helper.assertTrue(v.getFacePart(FaceCategory.EYES) != null && v.getFacePart(FaceCategory.MOUTH) != null,
                "Ojos y boca de la raza: " + v.save().getCompound("faceParts"));
        helper.succeed();
    }

    /** Elegir Majin desbloquea su técnica innata (no la de otra raza); entrar como Majin sin ella también. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void innateTechniquesOnRaceChoiceAndJoin(GameTestHelper helper) {
        ServerPlayer majin = helper.makeMockServerPlayerInLevel();
        // Choosing Majin through the packet handler must unlock ABSORB.
        ChooseRacePacket.handle(new ChooseRacePacket(Race.MAJIN), ZenkaiGameTestHelpers.fakeCtx(majin));
        helper.assertTrue(PlayerStatsAttachment.get(majin).techniques().isUnlocked(PhysicalTechnique.ABSORB),
                "Elegir Majin desbloquea ABSORB");
        // A player of another race is the negative case for the same technique.
        ServerPlayer human = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        helper.assertTrue(!PlayerStatsAttachment.get(human).techniques().isUnlocked(PhysicalTechnique.ABSORB),
                "Un humano no la tiene");

        // Here the race is set directly on the attachment, with no packet, so only the login
        // handler can unlock the technique.
        ServerPlayer joining = helper.makeMockServerPlayerInLevel();
        PlayerStatsAttachment att = PlayerStatsAttachment.get(joining);
        att.setRace(Race.MAJIN);
        att.setRaceChosen(true);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joining));
        helper.assertTrue(att.techniques().isUnlocked(PhysicalTechnique.ABSORB), "Al entrar como Majin se desbloquea");
        helper.succeed();
    }

    /** La pasiva humana sube el TP de la entrada única; otra raza recibe lo mismo que entrena. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void humanPassiveRaisesGrantedTp(GameTestHelper helper) {
        ServerPlayer human = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        int tp0 = PlayerStatsAttachment.get(human).getTP();
        // grant returns the amount actually given. For a human, 100 becomes 115, a 15% bonus, and
        // the TP total rises by the same amount.
        helper.assertTrue(TrainingHooks.grant(human, "shadow", 100) == 115
                && PlayerStatsAttachment.get(human).getTP() - tp0 == 115, "Humano: 100 TP entran como 115");

        ServerPlayer arcosian = helper.makeMockServerPlayerInLevel();
        // An Arcosian is chosen through the real packet handler, as a player would choose it.
        ChooseRacePacket.handle(new ChooseRacePacket(Race.ARCOSIAN), ZenkaiGameTestHelpers.fakeCtx(arcosian));
        int a0 = PlayerStatsAttachment.get(arcosian).getTP();
        // With no passive, the same grant of 100 adds exactly 100.
        TrainingHooks.grant(arcosian, "shadow", 100);
        helper.assertTrue(PlayerStatsAttachment.get(arcosian).getTP() - a0 == 100, "Arcosiano: 100 TP son 100");
        helper.succeed();
    }

    /** El deseo de puntos de entrenamiento pasa por la misma entrada: su evento y la pasiva. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void trainingPointsWishGrantsThroughTheGrantPath(GameTestHelper helper) {
        ServerPlayer human = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        // The dragon is built with the plain constructor, so the session is opened explicitly with
        // tryOpen instead of through offerWishes.
        ShenLongEntity dragon = new ShenLongEntity(ModEntities.SHENLONG.get(), helper.getLevel());
        dragon.setPos(human.getX() + 2, human.getY(), human.getZ());
        helper.getLevel().addFreshEntity(dragon);
        helper.assertTrue(WishSessions.tryOpen(human, dragon), "Sesión de deseo abierta");
        int tp0 = PlayerStatsAttachment.get(human).getTP();
        List<String> seen = new ArrayList<>();
        // Records the category of every TP gain event posted while the listener is registered.
        Consumer<TPGainedEvent> listener = e -> seen.add(e.category());
        NeoForge.EVENT_BUS.addListener(TPGainedEvent.class, listener);
        try {
            WishTrainingPointsPayload.handle(new WishTrainingPointsPayload(), ZenkaiGameTestHelpers.fakeCtx(human));
        } finally {
            // The listener is removed and the session closed even if the handler throws, so later
            // tests see neither.
            NeoForge.EVENT_BUS.unregister(listener);
            WishSessions.close(human);
        }
        // Exactly one event, in the "wish" category, shows the wish went through the shared grant
        // path.
        helper.assertTrue(seen.equals(List.of("wish")), "Un TPGainedEvent del deseo: " + seen);
        int gained = PlayerStatsAttachment.get(human).getTP() - tp0;
        // The gain must include the human bonus. If AMOUNT were 100, the expected gain would be
        // Math.round(115.0), which is 115.
        helper.assertTrue(gained == Math.round(WishTrainingPointsPayload.AMOUNT * 1.15),
                "El deseo da sus TP con la pasiva humana: " + gained);
        helper.succeed();
    }
}

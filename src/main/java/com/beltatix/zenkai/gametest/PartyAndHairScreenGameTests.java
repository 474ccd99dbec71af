/*
 * Two client-driven screen tests run in one method. First, clicking a party member's diamond in
 * the Party tab puts that member on the HUD and makes the server send their vitals. Second, the
 * Appearance head screen imports a pasted hair code into the player's library, can wear it after
 * confirming, and removes it. The test saves the player's stats and full look as NBT, and a shared
 * restore routine undoes the party, the HUD selection, the screen and the attachments. That
 * routine runs right away when a runtime exception escapes, or after the delayed vitals check, so
 * the player is restored either way.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.gui.screens.AppearanceScreen;
import com.beltatix.zenkai.client.gui.screens.HeadAppearanceScreen;
import com.beltatix.zenkai.client.gui.screens.PartyScreen;
import com.beltatix.zenkai.client.party.ClientPartyState;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.party.PartyHudSelectionPacket;
import com.beltatix.zenkai.feature.party.PartyManager;
import com.beltatix.zenkai.feature.party.PartyService;
import com.beltatix.zenkai.feature.party.PartySyncPacket;
import com.beltatix.zenkai.feature.party.PartyVitalsServer;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.hair.CustomHairLibrary;
import com.beltatix.zenkai.feature.race.hair.strand.DmzHairCodec;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.labelled;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.press;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.network.PacketDistributor;

/** El diamante de la pestaña Party elige quién sale en el HUD; la cabeza de Apariencia importa, lleva y quita pelos propios. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class PartyAndHairScreenGameTests {

    private PartyAndHairScreenGameTests() {}

    /**
     * Renders the current screen into a new GuiGraphics with the mouse at 0,0 and returns the text
     * it recorded. It needs a screen to be open.
     */
    private static List<String> drawn() {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = new GuiGraphics(mc);
        mc.screen.render(g, 0, 0, 0f);
        return g.drawnText();
    }

    /** Diamante de un compañero falso: sale en el HUD y el servidor manda sus vitals; pegar un código lo guarda, se lleva puesto y se quita. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void hudMemberChosenAndHairImportedFromTheScreens(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        // The full look is saved, so the restore brings back the custom hair library as well as
        // the visible parts.
        CompoundTag oldStats = PlayerStatsAttachment.get(sp).save();
        CompoundTag oldLook = PlayerVisualAttachment.get(sp).saveFull();
        PartyManager pm = PartyManager.get(sp.getServer());
        // The id of the first fake member that debugFill is expected to create.
        UUID fake = PartyVitalsServer.fakeId(1);
        Runnable restore = () -> {
            // Toggled only when selected, since toggling an unselected member would add it
            // instead.
            if (ClientPartyState.isSelected(fake)) ClientPartyState.toggleSelected(fake);
            // An empty selection tells the server that no member is shown.
            PacketDistributor.sendToServer(new PartyHudSelectionPacket(List.of()));
            PartyManager.Party party = pm.partyOf(sp.getUUID());
            // Disbanding the party also removes the fake members added by debugFill.
            if (party != null) pm.disband(party);
            mc.setScreen(null);
            // Rebuilds fresh attachments from the saved NBT and syncs both, so the client sees the
            // original player.
            PlayerStatsAttachment back = new PlayerStatsAttachment();
            back.load(oldStats);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), back);
            PlayerVisualAttachment look = new PlayerVisualAttachment();
            look.load(oldLook);
            sp.setData(ZenkaiDataAttachments.PLAYER_VISUAL.get(), look);
            PlayerLifeCycle.sync(sp);
            PlayerLifeCycle.syncVisual(sp);
        };
        try {
            PartyManager.Party old = pm.partyOf(sp.getUUID());
            // Any existing party is disbanded first so debugFill starts from a clean party.
            if (old != null) pm.disband(old);
            // Fills the player's party with two fake members.
            PartyService.debugFill(sp.getServer(), sp, 2);
            mc.setScreen(new PartyScreen());
            // Before any diamond is pressed, the HUD shows no one.
            helper.assertTrue(ClientPartyState.shownMembers().isEmpty(), "Sin diamante nadie sale en el HUD");
            // The diamond is found by its label, the first eight characters of the fake member's
            // UUID.
            press(labelled(fake.toString().substring(0, 8)));
            helper.assertTrue(ClientPartyState.shownMembers().equals(List.of(new PartySyncPacket.Member(fake))),
                    "El elegido sale en el HUD: " + ClientPartyState.shownMembers());

            // A Saiyan with a chosen race, so the appearance screens apply.
            PlayerStatsAttachment att = new PlayerStatsAttachment();
            att.setRace(Race.SAIYAN);
            att.setRaceChosen(true);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
            PlayerLifeCycle.sync(sp);
            // Empties the custom hair library, so the single-entry check below is exact.
            PlayerVisualAttachment.get(sp).setCustomHairs(List.of());
            PlayerLifeCycle.syncVisual(sp);
            // A small hair compound with a name and a single strand. It is encoded with version 5
            // and the flag off, to make the code that gets pasted.
            CompoundTag hair = new CompoundTag();
            hair.putInt("v", 5);
            hair.putString("n", "Pincho");
            ListTag top = new ListTag();
            CompoundTag strand = new CompoundTag();
            strand.putInt("i", 400);
            strand.putInt("l", 3);
            top.add(strand);
            hair.put("T", top);
            String code = DmzHairCodec.encode(hair, 5, false);

            mc.setScreen(new AppearanceScreen(null, null, null));
            press(labelled("screen.zenkai.appearance.head"));
            helper.assertTrue(mc.screen instanceof HeadAppearanceScreen, "Se abre la cabeza: " + mc.screen);
            // The code is pasted into every edit box on the head screen.
            for (GuiEventListener w : mc.screen.children()) {
                if (w instanceof EditBox box) box.insertText(code);
            }
            // The import goes through the server, so the library is read back from the server
            // player.
            press(labelled("screen.zenkai.appearance.hair_import"));
            List<CustomHairLibrary.Entry> lib = PlayerVisualAttachment.get(sp).getCustomHairs();
            // Exactly one entry, with the pasted name and the exact code string.
            helper.assertTrue(lib.size() == 1 && lib.get(0).name().equals("Pincho") && lib.get(0).code().equals(code),
                    "El servidor guarda el código pegado: " + lib);
            // Presses the hair arrow up to 40 times, stopping as soon as the imported hair's name
            // is drawn.
            for (int i = 0; i < 40 && !drawn().contains("Pincho"); i++) press(labelled("hair <"));
            helper.assertTrue(drawn().contains("Pincho"), "Las flechas llegan al pelo importado: " + drawn());
            // Confirm is pressed twice; only then must the active custom hair be the imported
            // entry.
            press(labelled("screen.zenkai.confirm"));
            press(labelled("screen.zenkai.confirm"));
            helper.assertTrue(lib.get(0).equals(PlayerVisualAttachment.get(sp).activeCustomHair()),
                    "Confirmar lo lleva puesto: " + PlayerVisualAttachment.get(sp).getHairStyleId());
            // A new head screen, opened with the imported hair being worn.
            mc.setScreen(new HeadAppearanceScreen(null, null, null, false));
            press(labelled("screen.zenkai.appearance.hair_remove"));
            helper.assertTrue(PlayerVisualAttachment.get(sp).getCustomHairs().isEmpty()
                    && PlayerVisualAttachment.get(sp).activeCustomHair() == null, "Quitarlo lo borra de la biblioteca");
        } catch (RuntimeException e) {
            restore.run();
            throw e;
        }
        // Twelve ticks give the server time to send the chosen member's vitals. restore runs in
        // finally whether or not the check passes.
        helper.runAfterDelay(12, () -> {
            try {
                helper.assertTrue(ClientPartyState.vitalsOf(fake) != null, "El servidor manda los vitals del elegido");
            } finally {
                restore.run();
            }
            helper.succeed();
        });
    }
}

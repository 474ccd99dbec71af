/*
 * Exercises the mod's menu through the client in the same process: the menu key, its tabs, the
 * stats and skills screens, the appearance screens and the HUD. It checks that what they send
 * reaches the server player. Every test runs its body inside withPlayer. That method swaps in a
 * fresh Saiyan attachment with 1000 TP and syncs it; afterwards it rebuilds the saved stats and
 * look from NBT, syncs both and calls succeed. Buttons are found by label and pressed directly,
 * while the skills tree is clicked at screen coordinates it reports itself.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.gui.screens.AppearanceScreen;
import com.beltatix.zenkai.client.gui.screens.BodyColorsScreen;
import com.beltatix.zenkai.client.gui.screens.ClientConfigScreen;
import com.beltatix.zenkai.client.gui.screens.HeadAppearanceScreen;
import com.beltatix.zenkai.client.gui.screens.StatsScreen;
import com.beltatix.zenkai.client.gui.screens.ZenkaiMenuScreen;
import com.beltatix.zenkai.client.gui.screens.ZenkaiTab;
import com.beltatix.zenkai.client.gui.screens.skilltree.SkillsTreeScreen;
import com.beltatix.zenkai.client.input.KeyBindings;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.ZenkaiAttributes;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.face.FaceCategory;
import com.beltatix.zenkai.feature.skills.SkillToggles;
import com.beltatix.zenkai.feature.stats.TpCurve;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.beltatix.zenkai.util.ZenkaiNumbers;

import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** El menú del mod sobre el cliente del proceso: su tecla, sus pestañas y lo que mandan al servidor. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class ZenkaiMenuGameTests {

    private ZenkaiMenuGameTests() {}

    /** El jugador del cliente (Dev) en el servidor, con raza y TP; su estado de antes vuelve al acabar. */
    private interface Body { void run(Minecraft mc, ServerPlayer sp, PlayerStatsAttachment att) throws Exception; }

    /**
     * Snapshots the stats and the full look as NBT before replacing them, so the restore builds
     * new attachments from those tags. Any exception from the body is wrapped in a
     * RuntimeException and rethrown after the finally block has restored state. succeed is reached
     * only when the body returns normally.
     */
    private static void withPlayer(GameTestHelper helper, Body body) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        CompoundTag oldStats = PlayerStatsAttachment.get(sp).save();
        CompoundTag oldLook = PlayerVisualAttachment.get(sp).saveFull();
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        att.setRace(Race.SAIYAN);
        att.setRaceChosen(true);
        // 1000 TP is the starting balance that the TP assertions below subtract from.
        att.addTP(1000);
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
        // Synced so the client sees the race and TP before any screen opens.
        PlayerLifeCycle.sync(sp);
        try {
            body.run(mc, sp, att);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // The screen is closed even when the body failed.
            mc.setScreen(null);
            PlayerStatsAttachment back = new PlayerStatsAttachment();
            back.load(oldStats);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), back);
            PlayerVisualAttachment look = new PlayerVisualAttachment();
            look.load(oldLook);
            sp.setData(ZenkaiDataAttachments.PLAYER_VISUAL.get(), look);
            PlayerLifeCycle.sync(sp);
            PlayerLifeCycle.syncVisual(sp);
        }
        helper.succeed();
    }

    /**
     * Matches the label exactly and reuses it as the name in the failure message.
     */
    private static void press(GameTestHelper helper, Minecraft mc, String label) {
        press(helper, mc, b -> b.getMessage().getString().equals(label), label);
    }

    private static void press(GameTestHelper helper, Minecraft mc, Predicate<AbstractButton> which, String what) {
        for (GuiEventListener w : mc.screen.children()) {
            if (w instanceof AbstractButton b && b.active && which.test(b)) {
                b.onPress();
                return;
            }
        }
        helper.fail("Sin botón " + what + " en " + mc.screen);
    }

    /** Con raza, el HUD dibuja las barras de ModernStatsHud con el poder y los valores del jugador. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void hudDrawsStatBars(GameTestHelper helper) {
        withPlayer(helper, (mc, sp, att) -> {
            att.refillOnRespawn();
            PlayerLifeCycle.sync(sp);
            mc.setScreen(null);
            // Posts the render event with a new GuiGraphics and reads back the text it recorded.
            // The text must contain "PL " plus the formatted apparent power level from the
            // client's copy of the stats.
            GuiGraphics g = NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(new GuiGraphics(mc))).getGuiGraphics();
            String pl = "PL " + ZenkaiNumbers.format(PlayerStatsAttachment.get(mc.player).getApparentPowerLevel());
            helper.assertTrue(g.drawnText().contains(pl), "El HUD muestra " + pl + ": " + g.drawnText());
        });
    }

    /** La tecla del menú abre las estadísticas y cada pestaña abre su pantalla. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void menuKeyOpensStatsAndTabsSwitch(GameTestHelper helper) {
        withPlayer(helper, (mc, sp, att) -> {
            mc.setScreen(null);
            // One client tick with the menu key clicked once beforehand.
            ZenkaiGameTestHelpers.clientTick(KeyBindings.OPEN_MENU);
            helper.assertTrue(mc.screen instanceof StatsScreen, "La tecla abre las estadísticas: " + mc.screen);
            // Tabs are pressed by their title key, and each press replaces mc.screen.
            press(helper, mc, ZenkaiTab.CONFIG.titleKey());
            helper.assertTrue(mc.screen instanceof ClientConfigScreen, "Pestaña de opciones: " + mc.screen);
            press(helper, mc, ZenkaiTab.SKILLS.titleKey());
            helper.assertTrue(mc.screen instanceof SkillsTreeScreen, "Pestaña de maestros: " + mc.screen);
            press(helper, mc, ZenkaiTab.STATS.titleKey());
            helper.assertTrue(mc.screen instanceof StatsScreen, "Vuelta a estadísticas: " + mc.screen);
        });
    }

    /** El botón de un atributo invierte TP en él: sube un punto y cobra lo que dice la curva. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void statsScreenSpendsTp(GameTestHelper helper) {
        withPlayer(helper, (mc, sp, att) -> {
            int str = att.getAttribute(ZenkaiAttributes.STRENGTH);
            // Two points from zero invested: the first costs TpCurve.cost(0, 1) and the second
            // cost(1, 1). Their sum is what the 1000 TP must drop by.
            int cost = TpCurve.cost(0, 1) + TpCurve.cost(1, 1);
            mc.setScreen(ZenkaiMenuScreen.createScreen(ZenkaiTab.STATS));
            // Pressed twice, and each press buys one point, so STR and the invested count both
            // rise by 2.
            press(helper, mc, "+STR");
            press(helper, mc, "+STR");
            helper.assertTrue(att.getAttribute(ZenkaiAttributes.STRENGTH) == str + 2, "STR sube 2: " + att.getAttribute(ZenkaiAttributes.STRENGTH));
            helper.assertTrue(att.getTP() == 1000 - cost && att.raceStats().investedIn(ZenkaiAttributes.STRENGTH) == 2,
                    "Cobra " + cost + " TP; quedan " + att.getTP());
            // The client's copy must match the server's, which shows the spend was synced back.
            helper.assertTrue(PlayerStatsAttachment.get(mc.player).getTP() == att.getTP(), "El cliente ve el TP nuevo");
        });
    }

    /** Tablero de maestros: dos clics compran el nivel siguiente; en "mis skills" un arma se enciende. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 200)
    public static void skillsScreenBuysAndToggles(GameTestHelper helper) {
        withPlayer(helper, (mc, sp, att) -> {
            // Meeting Kami and granting level 1 of three skills puts ki_fist on his fan and the
            // weapons under "mine". The sync lets the client screen see them.
            att.markMasterMet("kami");
            att.skills().grant("ki_fist", 1);
            att.skills().grant("ki_infuse", 1);
            att.skills().grant("ki_mace", 1);
            PlayerLifeCycle.sync(sp);
            ClientConfig.markTutorialSeen("skills_tree");
            SkillsTreeScreen screen = new SkillsTreeScreen();
            mc.setScreen(screen);
            // devSetMine(false) shows the masters' tree. devFocus returns the screen point of the
            // named node, which must not be null.
            screen.devSetMine(false);
            int[] p = screen.devFocus(0, "ki_fist@kami");
            helper.assertTrue(p != null, "ki_fist en el abanico de Kami");
            // Two clicks 300 ms apart buy the next level, and level 2 is expected to cost 120 TP.
            click(screen, p);
            // This sleep is why Body.run is declared to throw Exception; withPlayer wraps an
            // interrupt in a RuntimeException.
            Thread.sleep(300);
            click(screen, p);
            helper.assertTrue(att.skills().level("ki_fist") == 2 && att.getTP() == 1000 - 120,
                    "Comprado el nivel 2 por 120 TP: nivel " + att.skills().level("ki_fist") + ", TP " + att.getTP());

            screen.devSetMine(true);
            // ki_mace is the middle of the weapon fan, in view from Kami's centre.
            int[] w = screen.devFocus(0, "ki_mace@mine");
            helper.assertTrue(w != null, "ki_mace cuelga de la unión en mis skills");
            click(screen, w);
            helper.assertTrue(SkillToggles.isOn(sp, "ki_mace"), "El clic enciende el arma");
            screen.devSetMine(false);
        });
    }

    /**
     * A full left click: a press and then a release at the same point with button 0.
     */
    private static void click(SkillsTreeScreen s, int[] p) {
        s.mouseClicked(p[0], p[1], 0);
        s.mouseReleased(p[0], p[1], 0);
    }

    /** Pelo, cara y color de piel elegidos en las pantallas de apariencia llegan al servidor. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void appearanceScreensSendTheLook(GameTestHelper helper) {
        withPlayer(helper, (mc, sp, att) -> {
            // The old hair id and eyes are kept so the test can check that both changed.
            PlayerVisualAttachment before = PlayerVisualAttachment.get(sp);
            String hair = before.getHairStyleId();
            var eyes = before.getFacePart(FaceCategory.EYES);
            mc.setScreen(new AppearanceScreen(null, null, null));
            press(helper, mc, "screen.zenkai.appearance.head");
            helper.assertTrue(mc.screen instanceof HeadAppearanceScreen, "Abre la cabeza: " + mc.screen);
            // Each ">" press steps hair and eyes forward, so both must differ from their old
            // values.
            press(helper, mc, "hair >");
            press(helper, mc, "eyes >");
            press(helper, mc, "screen.zenkai.confirm");
            press(helper, mc, "screen.zenkai.appearance.body_colors");
            helper.assertTrue(mc.screen instanceof BodyColorsScreen, "Abre los colores: " + mc.screen);
            // Only the focused edit box gets the hex value. 12AB34 is then expected back as the
            // int 0x12AB34, with the custom skin colour flag set.
            for (GuiEventListener l : mc.screen.children()) {
                if (l instanceof EditBox box && box.isFocused()) box.setValue("12AB34");
            }
            press(helper, mc, "screen.zenkai.confirm");
            helper.assertTrue(mc.screen instanceof AppearanceScreen, "Vuelve a la apariencia: " + mc.screen);
            // The final confirm on the appearance screen sends the look, which is read from the
            // server player right after.
            press(helper, mc, "screen.zenkai.confirm");
            PlayerVisualAttachment now = PlayerVisualAttachment.get(sp);
            helper.assertTrue(!now.getHairStyleId().equals(hair), "El peinado cambió: " + hair + " -> " + now.getHairStyleId());
            helper.assertTrue(now.getFacePart(FaceCategory.EYES) != null && !now.getFacePart(FaceCategory.EYES).equals(eyes),
                    "Los ojos cambiaron: " + eyes + " -> " + now.getFacePart(FaceCategory.EYES));
            helper.assertTrue(now.getSkinColorRgb() == 0x12AB34 && now.isCustomSkinColor(), "La piel es 12AB34");
            helper.assertTrue(PlayerVisualAttachment.get(mc.player).getSkinColorRgb() == 0x12AB34, "Y el cliente la ve");
        });
    }
}

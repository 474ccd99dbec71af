/*
 * Opens the Transformations tab on the real client screen and buys SSJ1 for the integrated-server
 * player with simulated mouse clicks. The player's stats are swapped for a fresh Saiyan attachment
 * with plenty of TP and synced to the client. The saved NBT is restored and synced again in
 * finally, so later tests see the original stats. Buying the node takes two clicks with a pause
 * between them.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.gui.screens.ZenkaiMenuScreen;
import com.beltatix.zenkai.client.gui.screens.ZenkaiTab;
import com.beltatix.zenkai.client.gui.screens.skilltree.SkillTreeScreen;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skilltree.SkillTreeNodes;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** La pestaña de Transformaciones: muestra el árbol de formas y dos clics sobre un nodo lo compran. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class SkillTreeScreenGameTests {

    private SkillTreeScreenGameTests() {}

    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 200)
    public static void transformationsTabBuysAForm(GameTestHelper helper) throws InterruptedException {
        Minecraft mc = Minecraft.getInstance();
        // Finds the server-side player with the client player's UUID, so the client screen and the
        // server state belong to the same player.
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        // Snapshot of the current stats as NBT, loaded into a new attachment in the finally block.
        CompoundTag old = PlayerStatsAttachment.get(sp).save();
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        att.setRace(Race.SAIYAN);
        att.setRaceChosen(true);
        att.addTP(1000);
        // SSJ1 se compra como el nivel 2 de Super Formas, el siguiente al que ya tiene.
        att.skills().grantAdmin("super_forms", 1);
        // Replaces the attachment as a whole, then syncs, so that evaluation on the client side
        // sees the race, the TP and the super_forms level.
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
        PlayerLifeCycle.sync(sp);
        try {
            ClientConfig.markTutorialSeen("skill_tree");
            mc.setScreen(ZenkaiMenuScreen.createScreen(ZenkaiTab.TRANSFORMATIONS));
            helper.assertTrue(mc.screen instanceof SkillTreeScreen, "La pestaña abre el árbol: " + mc.screen);
            SkillTreeScreen screen = (SkillTreeScreen) mc.screen;
            GuiGraphics g = new GuiGraphics(mc);
            // One render with the mouse at 0,0 fills drawnText, which is then searched for keys
            // starting with "form.".
            screen.render(g, 0, 0, 0f);
            helper.assertTrue(g.drawnText().stream().anyMatch(t -> t.startsWith("form.")), "El árbol dibuja sus formas: " + g.drawnText());
            SkillTreeNodes.Node ssj = SkillTreeNodes.find(Race.SAIYAN, FormIds.SSJ1);
            helper.assertTrue(ssj != null && SkillTreeNodes.evaluate(mc.player, ssj).purchasable(), "SSJ1 se puede comprar: " + ssj);
            // devFocus gives the node's screen coordinates, or null when the node is not laid out
            // in the tree.
            int[] p = screen.devFocus(ssj.id());
            helper.assertTrue(p != null, "SSJ1 está en el árbol");
            // TP read before the clicks, so the second click must lower it below this value.
            int tp = att.getTP();
            click(screen, p);
            helper.assertTrue(!SkillTreeNodes.owned(sp, ssj), "El primer clic solo arma el nodo");
            Thread.sleep(300);
            click(screen, p);
            helper.assertTrue(SkillTreeNodes.owned(sp, ssj) && att.getTP() < tp,
                    "El segundo clic compra SSJ1: TP " + tp + " -> " + att.getTP());
        } finally {
            // Closes the screen before the stats are restored.
            mc.setScreen(null);
            PlayerStatsAttachment back = new PlayerStatsAttachment();
            // Rebuilds the stats from the snapshot in a new attachment instead of reusing the one
            // the test changed.
            back.load(old);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), back);
            PlayerLifeCycle.sync(sp);
        }
        helper.succeed();
    }

    /**
     * Sends a left-button (button 0) press and release at the node's coordinates.
     */
    private static void click(SkillTreeScreen s, int[] p) {
        s.mouseClicked(p[0], p[1], 0);
        s.mouseReleased(p[0], p[1], 0);
    }
}

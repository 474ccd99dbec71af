/*
 * Renders a first-person frame right after a Saiyan's combat-mode punch and checks that the hand
 * pass still draws the race-textured arm when no strike clip poses the body. The test gives the
 * server player Saiyan stats, waits for the sync to reach the client, enters combat mode with one
 * client tick, and posts an attack key event. It then renders a frame and searches the renderer's
 * list of draw calls. Combat mode on both sides and the original stats are restored in finally.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.CombatModeClientState;
import com.beltatix.zenkai.client.input.KeyBindings;
import com.beltatix.zenkai.event.ZenkaiPalAnimations;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.combat.CombatModeServerState;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The one-shot animations play on their player animation layer; with no clip on it the body is not posed. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class OneShotAnimGameTests {
    private OneShotAnimGameTests() {}

    /** A Saiyan's punch in combat mode, with no strike clip: the first-person frame right after still draws the race arm. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void handsStayDrawnAfterAStrikeNoClipPoses(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        // The connected player on the server side, whose stats are replaced for this test.
        ServerPlayer sp = ZenkaiGameTestHelpers.dev(helper);
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        att.setRace(Race.SAIYAN);
        att.setRaceChosen(true);
        // Saiyan stats are set and synced, so the client renders the Saiyan arm texture.
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
        PlayerLifeCycle.sync(sp);
        // No screen may be open, or the key and click would go to the screen instead of the game.
        mc.setScreen(null);
        // Five ticks let the stats sync reach the client before input is simulated.
        helper.runAfterDelay(5, () -> {
            try {
                // One client tick with the combat-mode key held switches combat mode on.
                ZenkaiGameTestHelpers.clientTick(KeyBindings.COMBAT_MODE);
                // Posts the attack key trigger directly as a main-hand click, the path the strike
                // animation listens on.
                NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, mc.options.keyAttack, InteractionHand.MAIN_HAND));
                // A one-shot animation must now be active on the client player.
                helper.assertTrue(ZenkaiPalAnimations.current(mc.player) != null, "The attack click plays the strike");
                // Renders one full frame with zero partial tick. The renderer then records what it
                // drew.
                mc.gameRenderer.render(DeltaTracker.ZERO, true);
                // The entry must name this player, the hand renderer and the Saiyan chest texture,
                // so a frame that skips or hides the arm fails.
                helper.assertTrue(mc.gameRenderer.drawn().contains("hands of player " + mc.player.getGameProfile().getName()
                        + " by ItemInHandRenderer: armor_cutout_no_cull[zenkai:textures/models/races/saiyan_chest.png]"),
                        "The hand pass draws the race arm: " + mc.gameRenderer.drawn());
            } finally {
                // Combat mode is turned off on client and server, and the stats are restored, so
                // later tests start from normal play.
                CombatModeClientState.setActive(false);
                CombatModeServerState.update(sp, false);
                sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
                PlayerLifeCycle.sync(sp);
            }
            helper.succeed();
        });
    }
}

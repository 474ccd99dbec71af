/*
 * Runs against the real client player and the matching server player, pressing keys through
 * clientTick and checking the result on the server. It installs a fresh stats attachment with
 * Saiyan chosen and syncs it. It then turns flight on, ticks once with the player airborne, facing
 * yaw 0 and pushing forward, and expects +Z velocity with the server's fly state set to flying and
 * accelerating. A second press turns flight off. The finally block restores input, ground state
 * and velocity, puts back the original attachment and syncs it.
 */
package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.clientTick;

import com.beltatix.zenkai.client.input.KeyBindings;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** La tecla de vuelo llega al servidor y, en el aire, empujar hacia delante mueve al jugador. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class FlightGameTests {

    private FlightGameTests() {}

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void flyKeyTogglesFlightAndFlies(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Looks up the server player by the client player's UUID, so both views refer to the same
        // player.
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(p.getUUID());
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        try {
            PlayerStatsAttachment att = new PlayerStatsAttachment();
            att.setRace(Race.SAIYAN);
            att.setRaceChosen(true);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
            PlayerLifeCycle.sync(sp);
            // Closing any open screen lets the key press reach the game instead of a GUI.
            mc.setScreen(null);

            clientTick(KeyBindings.FLY);
            helper.assertTrue(PlayerStatsAttachment.get(sp).isFlyEnabled(), "La tecla enciende el vuelo en el servidor");

            // Clearing the ground flag, zeroing motion and facing yaw 0 make forward mean +Z, so
            // the velocity check can only pass through flight movement.
            p.setOnGround(false);
            p.setYRot(0f);
            p.setXRot(0f);
            p.setDeltaMovement(Vec3.ZERO);
            // Writing forwardImpulse directly acts as holding forward for the next tick.
            p.input.forwardImpulse = 1f;
            clientTick(null);
            helper.assertTrue(p.getDeltaMovement().z > 0.1, "Volando, avanzar empuja hacia la mirada: " + p.getDeltaMovement());
            helper.assertTrue(com.beltatix.zenkai.feature.ki.FlyAnimServerState.of(sp).equals(
                    new com.beltatix.zenkai.feature.ki.FlyAnimServerState.State(true, true)), "El servidor sabe que vuela y acelera");

            clientTick(KeyBindings.FLY);
            helper.assertTrue(!PlayerStatsAttachment.get(sp).isFlyEnabled(), "Otra pulsación lo apaga");
        } finally {
            p.input.forwardImpulse = 0f;
            p.setOnGround(true);
            p.setDeltaMovement(Vec3.ZERO);
            // Restoring the saved attachment and syncing again returns the player to the state it
            // had before the test.
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            PlayerLifeCycle.sync(sp);
            clientTick(null);
        }
        helper.succeed();
    }
}

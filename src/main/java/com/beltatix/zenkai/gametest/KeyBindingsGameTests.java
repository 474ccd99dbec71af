/*
 * Presses the combat keys on the in-process client and checks the server after each press, on a
 * player given fresh Saiyan stats that are synced to the client first. The combat-mode key turns
 * the mode on for both sides. Dash then sets the player's horizontal speed, and parry makes a
 * player attack fail. A second combat-mode press turns the mode off. The dash and parry presses
 * both happen while the mode is on. The finally block clears combat mode on both sides and
 * restores the old stats, motion and position, even when an assertion throws partway.
 */
package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.clientTick;

import com.beltatix.zenkai.client.CombatModeClientState;
import com.beltatix.zenkai.client.input.KeyBindings;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.combat.CombatModeServerState;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Las teclas del modo combate sobre el cliente del proceso: lo que pulsa Dev llega al servidor. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class KeyBindingsGameTests {

    private KeyBindingsGameTests() {}

    /** La tecla enciende el modo combate; en él, el dash empuja y el parry desvía el golpe; otra vez lo apaga. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void combatKeysReachTheServer(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        // The server copy of the client's own player, looked up by its UUID, so each key pressed
        // on the client and each check on the server concern the same player.
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        // The previous attachment is kept as is; the test sets a new attachment object and puts
        // this one back in the finally block.
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        Vec3 pos = sp.position();
        ServerPlayer attacker = helper.makeMockServerPlayerInLevel();
        try {
            PlayerStatsAttachment att = new PlayerStatsAttachment();
            att.setRace(Race.SAIYAN);
            att.setRaceChosen(true);
            att.refillOnRespawn();
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
            // Syncs before any key is pressed, so the client handles the presses with the new
            // Saiyan stats.
            PlayerLifeCycle.sync(sp);
            // A client with a screen open does not handle key bindings in its tick, so the presses
            // below would not reach the server.
            mc.setScreen(null);

            helper.assertTrue(!CombatModeServerState.isActive(sp.getUUID()), "Empieza fuera del modo combate");
            clientTick(KeyBindings.COMBAT_MODE);
            helper.assertTrue(CombatModeClientState.isActive() && CombatModeServerState.isActive(sp.getUUID()),
                    "La tecla enciende el modo combate en cliente y servidor");

            // Motion is zeroed first, so the velocity read after the press is the dash's push
            // alone.
            sp.setDeltaMovement(Vec3.ZERO);
            clientTick(KeyBindings.DASH);
            Vec3 v = sp.getDeltaMovement();
            // Only horizontal speed is compared, as sqrt(x² + z²): a dash along +X at speed s
            // leaves v = (s, y, 0), which gives exactly s whatever y is.
            helper.assertTrue(Math.abs(Math.sqrt(v.x * v.x + v.z * v.z) - ServerConfig.dashSpeed()) < 1e-6,
                    "El dash empuja a la velocidad de dash: " + v);

            // The attacker stands one block east at the same height, so the hit comes from a real
            // player source next to the target.
            attacker.moveTo(sp.getX() + 1.0, sp.getY(), sp.getZ());
            clientTick(KeyBindings.PARRY);
            // hurt returns false when the damage is not applied, so a false result means the hit
            // was turned away.
            helper.assertTrue(!sp.hurt(attacker.damageSources().source(DamageTypes.PLAYER_ATTACK, attacker), 4.0F),
                    "Con la ventana de parry abierta el golpe se desvía");

            clientTick(KeyBindings.COMBAT_MODE);
            helper.assertTrue(!CombatModeClientState.isActive() && !CombatModeServerState.isActive(sp.getUUID()),
                    "Otra pulsación lo apaga");
        } finally {
            // Both sides are cleared even if the mode is already off, because an assertion may
            // have thrown while it was still on.
            CombatModeClientState.setActive(false);
            CombatModeServerState.update(sp, false);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            sp.setDeltaMovement(Vec3.ZERO);
            // The dash moved the player, so the player is put back at the position saved at the
            // start.
            sp.teleportTo(pos.x, pos.y, pos.z);
            // Syncs after the old stats are restored, so the client matches the server again.
            PlayerLifeCycle.sync(sp);
        }
        helper.succeed();
    }
}

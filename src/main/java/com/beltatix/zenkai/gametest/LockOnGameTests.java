/*
 * Checks the lock-on key end to end against a pig placed three blocks along +Z from the player's
 * server copy. The client's view is turned to yaw 0 and pitch 0, which faces +Z, and the key is
 * pressed three times. The first press, without ki_sense, locks nothing. After ki_sense level 1 is
 * synced, the second press locks the pig on both server and client, and the third press releases
 * it. The finally block clears both lock states, removes the pig, and restores the view angles and
 * old stats.
 */
package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.clientTick;

import com.beltatix.zenkai.client.LockOnClientState;
import com.beltatix.zenkai.client.input.KeyBindings;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.combat.SenseServerState;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** La tecla de fijado sobre el cliente del proceso: fija al cerdo de delante en el servidor y otra vez lo suelta. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class LockOnGameTests {

    private LockOnGameTests() {}

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void lockOnKeyLocksAndReleases(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(p.getUUID());
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        // The view angles are saved here and put back in the finally block.
        float yRot = p.getYRot(), xRot = p.getXRot();
        // El cerdo del servidor, 3 bloques delante; el cliente lo ve por su copia del seguimiento.
        Pig pig = EntityType.PIG.create(sp.level());
        pig.moveTo(sp.getX(), sp.getY(), sp.getZ() + 3);
        sp.level().addFreshEntity(pig);
        try {
            PlayerStatsAttachment att = new PlayerStatsAttachment();
            att.setRace(Race.SAIYAN);
            att.setRaceChosen(true);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
            PlayerLifeCycle.sync(sp);
            mc.setScreen(null);
            // Yaw 0 and pitch 0 aim straight along +Z, level with the pig placed at z + 3.
            p.setYRot(0F);
            p.setXRot(0F);

            clientTick(KeyBindings.LOCK_ON);
            helper.assertTrue(SenseServerState.lockedTarget(sp) == null, "Sin Sentir el Ki no se fija nada");
            att.skills().setLevel("ki_sense", 1);
            // Syncs again so the client knows about ki_sense before the next press.
            PlayerLifeCycle.sync(sp);
            clientTick(KeyBindings.LOCK_ON);
            // The server is checked by entity identity and the client by network id, since the
            // client only holds its own tracked copy of the pig.
            helper.assertTrue(SenseServerState.lockedTarget(sp) == pig && LockOnClientState.targetId() == pig.getId(),
                    "La tecla fija al cerdo de delante en cliente y servidor");
            clientTick(KeyBindings.LOCK_ON);
            helper.assertTrue(SenseServerState.lockedTarget(sp) == null && !LockOnClientState.hasTarget(),
                    "Otra pulsación lo suelta");
        } finally {
            LockOnClientState.clear();
            // Clears the server lock even when an assertion failed while the pig was still locked.
            SenseServerState.lock(sp, null);
            pig.discard();
            p.setYRot(yRot);
            p.setXRot(xRot);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            PlayerLifeCycle.sync(sp);
        }
        helper.succeed();
    }
}

package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.fakeCtx;

import com.beltatix.zenkai.client.LockOnClientState;
import com.beltatix.zenkai.client.overlay.SenseKiClientState;
import com.beltatix.zenkai.event.tick.DownedSystem;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.combat.SenseKiMode;
import com.beltatix.zenkai.feature.combat.SenseServerState;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.sense.LockOnPacket;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Sentido del ki y fijado, y muerte del derribado, como se juegan. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class CombatPlayGameTests {
    private CombatPlayGameTests() {}

    /** Dev, el jugador del cliente del proceso, en el servidor. */
    private static ServerPlayer dev(GameTestHelper helper) {
        return helper.getLevel().getServer().getPlayerList().getPlayer(Minecraft.getInstance().player.getUUID());
    }

    /** Un Dev saiyano recién hecho (se le devuelven sus datos al terminar). */
    private static PlayerStatsAttachment saiyan(ServerPlayer sp) {
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        att.setRace(Race.SAIYAN);
        att.setRaceChosen(true);
        att.refillOnRespawn();
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
        PlayerLifeCycle.sync(sp);
        Minecraft.getInstance().setScreen(null);
        return att;
    }

    /** Quien fija a Dev le enciende la alerta; con Sentir el Ki, Dev recibe escaneos y lo percibe. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void senseScansAndLockOnAlerts(GameTestHelper helper) {
        ServerPlayer sp = dev(helper);
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        ServerPlayer hunter = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        hunter.moveTo(sp.getX() + 2, sp.getY(), sp.getZ());
        PlayerStatsAttachment.get(hunter).skills().setLevel("ki_sense", 1);
        try {
            PlayerStatsAttachment att = saiyan(sp);
            LockOnPacket.handle(new LockOnPacket(sp.getId()), fakeCtx(hunter));
            helper.assertTrue(LockOnClientState.alerts().contains(hunter.getId()), "Fijado, Dev recibe la alerta");
            LockOnPacket.handle(new LockOnPacket(-1), fakeCtx(hunter));
            helper.assertTrue(!LockOnClientState.alerts().contains(hunter.getId()), "Soltado, la alerta se apaga");

            att.skills().setLevel("ki_sense", 1);
            for (int i = 0; i < 10; i++) sp.doTick();
            helper.assertTrue(SenseKiClientState.mode() == SenseKiMode.ON && SenseKiClientState.isSensed(hunter.getId()),
                    "Con Sentir el Ki el escaneo enciende el sentido y percibe al de al lado");
        } finally {
            SenseServerState.lock(hunter, null);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            PlayerLifeCycle.sync(sp);
        }
        helper.succeed();
    }

    /** El derribado al que se le acaba la ventana muere de verdad. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 200)
    public static void downedWindowEndsInDeath(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.refillOnRespawn();
        att.setBody(0);
        sp.doTick();
        helper.assertTrue(att.flags().isDowned() && sp.isAlive(), "Sin cuerpo cae derribado");
        helper.runAfterDelay(DownedSystem.WINDOW_TICKS, () -> {
            sp.doTick();
            helper.assertTrue(!sp.isAlive(), "Pasada la ventana muere: vida " + sp.getHealth());
            helper.succeed();
        });
    }
}

/*
 * Plays combat features end to end through the client and server. Keys are ticked with clientTick,
 * packets are handled through fakeCtx, and server players are advanced with doTick. Tests on the
 * client-connected dev player swap in a fresh Saiyan stats attachment through saiyan. They keep
 * the old attachment and put it back, then resync, in a finally block. Tests on race-chosen
 * players use runAfterDelay to wait out timed windows before checking. Later tests rely on the
 * resets in these finally blocks, such as combat mode being turned back off and the screen closed.
 */
package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.clientTick;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.dev;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.fakeCtx;

import com.beltatix.zenkai.client.ClientZenkaiPalTick;
import com.beltatix.zenkai.client.CombatModeClientState;
import com.beltatix.zenkai.client.LockOnClientState;
import com.beltatix.zenkai.client.fly.FlyAnimationController;
import com.beltatix.zenkai.client.gui.wheel.WheelScreen;
import com.beltatix.zenkai.client.input.KeyBindings;
import com.beltatix.zenkai.client.overlay.SenseKiClientState;
import com.beltatix.zenkai.event.ZenkaiPalLayers;
import com.beltatix.zenkai.event.tick.DownedSystem;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.combat.CombatModeServerState;
import com.beltatix.zenkai.feature.combat.ParryPrefPacket;
import com.beltatix.zenkai.feature.combat.SenseKiMode;
import com.beltatix.zenkai.feature.combat.SenseServerState;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.forms.TransformPacket;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.sense.LockOnPacket;
import com.beltatix.zenkai.feature.technique.KiCombatServer;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Guardia, sentido del ki y fijado, animación de vuelo, muerte del derribado y rueda de formas, como se juegan. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class CombatPlayGameTests {
    private CombatPlayGameTests() {}

    /** Un Dev saiyano recién hecho (se le devuelven sus datos al terminar). */
    private static PlayerStatsAttachment saiyan(ServerPlayer sp) {
        // A new attachment is used so that stats left by earlier tests don't affect this one. sync
        // pushes it to the client, and any open screen is closed before the test drives keys.
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        att.setRace(Race.SAIYAN);
        att.setRaceChosen(true);
        att.refillOnRespawn();
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
        PlayerLifeCycle.sync(sp);
        Minecraft.getInstance().setScreen(null);
        return att;
    }

    /** En modo combate, mantener la tecla de guardia pone en guardia al servidor; soltarla la quita. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void guardKeyHoldsTheBlock(GameTestHelper helper) {
        ServerPlayer sp = dev(helper);
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        try {
            saiyan(sp);
            // The key stays held across the ticks that follow until it is set released.
            KeyBindings.GUARD.setDown(true);
            clientTick(null);
            helper.assertTrue(!KiCombatServer.isBlocking(sp), "Fuera del modo combate la tecla no pone en guardia");
            // Combat mode is toggled on by its key. The extra tick after it is when a held guard
            // is expected to reach the server.
            clientTick(KeyBindings.COMBAT_MODE);
            clientTick(null);
            helper.assertTrue(KiCombatServer.isBlocking(sp), "En modo combate, mantenerla pone en guardia");
            KeyBindings.GUARD.setDown(false);
            clientTick(null);
            helper.assertTrue(!KiCombatServer.isBlocking(sp), "Soltarla quita la guardia");
        } finally {
            KeyBindings.GUARD.setDown(false);
            // Combat mode is toggled off only if it is still on, since pressing the key again
            // would otherwise turn it on.
            if (CombatModeClientState.isActive()) clientTick(KeyBindings.COMBAT_MODE);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            PlayerLifeCycle.sync(sp);
        }
        helper.succeed();
    }

    /** En modo parry al bloquear, la guardia abre antes la ventana de parry y el bloqueo llega al cerrarse. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void parryOnBlockDefersTheBlock(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        CombatModeServerState.update(sp, true);
        // The parry-on-block preference is set before guard is pressed, so the guard opens a parry
        // window first.
        ParryPrefPacket.handle(new ParryPrefPacket(true), fakeCtx(sp));
        KiCombatServer.GuardPacket.handle(new KiCombatServer.GuardPacket(true), fakeCtx(sp));
        helper.assertTrue(!KiCombatServer.isBlocking(sp), "Mientras dura la ventana de parry aún no bloquea");
        // After 40 ticks and one more player tick, the window is expected to have closed with
        // guard still held.
        helper.runAfterDelay(40, () -> {
            sp.doTick();
            helper.assertTrue(KiCombatServer.isBlocking(sp), "Cerrada la ventana, la guardia sostenida bloquea");
            KiCombatServer.GuardPacket.handle(new KiCombatServer.GuardPacket(false), fakeCtx(sp));
            helper.assertTrue(!KiCombatServer.isBlocking(sp), "Soltarla la quita");
            helper.succeed();
        });
    }

    /** Quien fija a Dev le enciende la alerta; con Sentir el Ki, Dev recibe escaneos y lo percibe. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void senseScansAndLockOnAlerts(GameTestHelper helper) {
        ServerPlayer sp = dev(helper);
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        ServerPlayer hunter = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        // The hunter stands 2 blocks along +X, close enough to be sensed by the scan below.
        hunter.moveTo(sp.getX() + 2, sp.getY(), sp.getZ());
        PlayerStatsAttachment.get(hunter).skills().setLevel("ki_sense", 1);
        try {
            PlayerStatsAttachment att = saiyan(sp);
            // The lock is handled as coming from the hunter, targeting the dev player by entity
            // id. An id of -1 clears it.
            LockOnPacket.handle(new LockOnPacket(sp.getId()), fakeCtx(hunter));
            helper.assertTrue(LockOnClientState.alerts().contains(hunter.getId()), "Fijado, Dev recibe la alerta");
            LockOnPacket.handle(new LockOnPacket(-1), fakeCtx(hunter));
            helper.assertTrue(!LockOnClientState.alerts().contains(hunter.getId()), "Soltado, la alerta se apaga");

            // This sets ki_sense on the dev player's new attachment. Ten ticks then give the
            // server scans time to reach the client state.
            att.skills().setLevel("ki_sense", 1);
            for (int i = 0; i < 10; i++) sp.doTick();
            helper.assertTrue(SenseKiClientState.mode() == SenseKiMode.ON && SenseKiClientState.isSensed(hunter.getId()),
                    "Con Sentir el Ki el escaneo enciende el sentido y percibe al de al lado");
        } finally {
            // The hunter's lock is cleared even when an assertion fails, so the alert does not
            // remain for later tests.
            SenseServerState.lock(hunter, null);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            PlayerLifeCycle.sync(sp);
        }
        helper.succeed();
    }

    /** Volando, la capa de vuelo del jugador inclina y acelera mientras empuja (sus clips son arte que no se incluye: no suenan). */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void flightStateReachesTheAnimation(GameTestHelper helper) {
        LocalPlayer p = Minecraft.getInstance().player;
        ServerPlayer sp = dev(helper);
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        try {
            saiyan(sp);
            // Flight is toggled by its key. The player is then made airborne with full forward
            // input, so the layer has thrust to react to.
            clientTick(KeyBindings.FLY);
            p.setOnGround(false);
            p.input.forwardImpulse = 1f;
            clientTick(null);
            clientTick(null);
            helper.assertTrue(PlayerAnimationAccess.getPlayerAnimationLayer(p, ZenkaiPalLayers.FLY_LAYER) instanceof FlyAnimationController c
                            && c.isActive() && ClientZenkaiPalTick.flyPoseOf(p.getUUID()).boosting(),
                    "Empujando en el aire, la capa de vuelo acelera");
            // With no forward input, two more ticks are expected to keep the fly layer active
            // while boosting stops.
            p.input.forwardImpulse = 0f;
            clientTick(null);
            clientTick(null);
            PlayerAnimationController c = (PlayerAnimationController) PlayerAnimationAccess.getPlayerAnimationLayer(p, ZenkaiPalLayers.FLY_LAYER);
            helper.assertTrue(c.isActive() && !ClientZenkaiPalTick.flyPoseOf(p.getUUID()).boosting(),
                    "Sin empujar vuela sin acelerar: " + ClientZenkaiPalTick.flyPoseOf(p.getUUID()));
        } finally {
            // The input, ground flag and velocity are reset, and one final tick lets the client
            // settle before the next test.
            p.input.forwardImpulse = 0f;
            p.setOnGround(true);
            p.setDeltaMovement(Vec3.ZERO);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            PlayerLifeCycle.sync(sp);
            clientTick(null);
        }
        helper.succeed();
    }

    /** El derribado al que se le acaba la ventana muere de verdad. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 200)
    public static void downedWindowEndsInDeath(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.refillOnRespawn();
        // Body is set to 0 after the refill. One tick is expected to move the player into downed,
        // not straight to death.
        att.setBody(0);
        sp.doTick();
        helper.assertTrue(att.flags().isDowned() && sp.isAlive(), "Sin cuerpo cae derribado");
        // The check waits the whole downed window and then ticks once, so the player has to die
        // right after the window ends.
        helper.runAfterDelay(DownedSystem.WINDOW_TICKS, () -> {
            sp.doTick();
            helper.assertTrue(!sp.isAlive(), "Pasada la ventana muere: vida " + sp.getHealth());
            helper.succeed();
        });
    }

    /** La tecla abre la rueda; elegir SSJ1 lleva a ella como la tecla de transformar; una forma no desbloqueada, no. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void formWheelPickTransforms(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = dev(helper);
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        // Both attachments are saved, because the test replaces the form attachment as well as the
        // stats.
        PlayerFormAttachment oldForm = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        try {
            PlayerFormAttachment forms = new PlayerFormAttachment();
            sp.setData(ZenkaiDataAttachments.PLAYER_FORM.get(), forms);
            PlayerStatsAttachment att = saiyan(sp);
            // super_forms is granted at level 2. The test expects this to unlock SSJ1 while SSJ2
            // stays locked.
            att.skills().grantAdmin("super_forms", 2);
            // Ya vista la escena larga: sin ella no queda la protección del despertar para los tests siguientes.
            att.flags().markLongCinematicSeen(FormIds.SSJ1.toString());
            // A sync runs after the grant and the cinematic flag, so the client wheel lists forms
            // from the updated stats.
            PlayerLifeCycle.sync(sp);

            // Picking a locked form through the packet is expected to leave the player not
            // transforming.
            TransformPacket.Pick.handle(new TransformPacket.Pick(FormIds.SSJ2), fakeCtx(sp));
            helper.assertTrue(!forms.isTransforming(), "Una forma sin desbloquear no se elige");

            clientTick(KeyBindings.FORM_WHEEL);
            helper.assertTrue(mc.screen instanceof WheelScreen, "La tecla abre la rueda: " + mc.screen);
            ZenkaiGameTestHelpers.press(ZenkaiGameTestHelpers.labelled("form.zenkai.ssj1"));
            helper.assertTrue(mc.screen == null && FormIds.SSJ1.equals(forms.getHoldTargetForm()), "Elegir SSJ1 empieza a transformarse");
            // The loop ticks up to 200 times and stops as soon as the form becomes SSJ1.
            for (int i = 0; i < 200 && !FormIds.SSJ1.equals(forms.getFormId()); i++) sp.doTick();
            helper.assertTrue(FormIds.SSJ1.equals(forms.getFormId()), "Llega a SSJ1");
        } finally {
            // The screen is closed in case the wheel was still open when an assertion failed.
            mc.setScreen(null);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            sp.setData(ZenkaiDataAttachments.PLAYER_FORM.get(), oldForm);
            PlayerLifeCycle.sync(sp);
        }
        helper.succeed();
    }
}

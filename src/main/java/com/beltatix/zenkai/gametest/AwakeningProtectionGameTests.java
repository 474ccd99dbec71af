package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.event.CombatZenkaiHooks;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.combat.StunState;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.rage.AwakeningProtection;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Pruebas de la protección del despertar ({@code AwakeningProtection}): se activa solo la
 * primera vez que el jugador se transforma, cancela el daño normal pero deja pasar
 * {@code /kill}, se apaga con la configuración a 0 y caduca sola.
 *
 * <p>Los contratos de daño llaman directamente a {@code CombatZenkaiHooks.onIncomingDamage}
 * y {@code onDamage} con un {@code DamageContainer} fabricado.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class AwakeningProtectionGameTests {

    /**
     * Only static test methods live here, so the class is never instantiated.
     */
    private AwakeningProtectionGameTests() {}

    /** Saiyano con {@code super_forms} concedida por administrador a nivel 2. */
    private static ServerPlayer saiyanWithSsj1(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // Race and an admin grant of super_forms at level 2 are what make SSJ1 reachable in these
        // tests.
        att.setRace(Race.SAIYAN);
        att.skills().grantAdmin("super_forms", 2);
        return sp;
    }

    private static PlayerFormAttachment forms(ServerPlayer sp) {
        return sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
    }

    /**
     * De Base a SSJ1 la primera vez protege; volver a Base y repetir el cambio ya no.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void firstTransformationProtectsOnlyOnce(GameTestHelper helper) {
        ServerPlayer sp = saiyanWithSsj1(helper);
        helper.assertTrue(!AwakeningProtection.isProtected(sp),
                "Antes de transformarse no está protegido");

        forms(sp).setFormId(sp, FormIds.SSJ1);
        helper.assertTrue(AwakeningProtection.isProtected(sp),
                "La primera vez en SSJ1 lo protege");

        // Segunda vez (tras olvidar la protección activa): ya no protege.
        AwakeningProtection.forget(sp.getUUID());
        // forget removed the active window. Going Base → SSJ1 again therefore tests the "first
        // transformation only" rule, not a window still running.
        forms(sp).setFormId(sp, FormIds.BASE);
        forms(sp).setFormId(sp, FormIds.SSJ1);
        helper.assertTrue(!AwakeningProtection.isProtected(sp),
                "La segunda vez ya no: no es la primera");
        // Transforming can leave a stun behind. Releasing it keeps that state from leaking into
        // later tests on the same player.
        StunState.release(sp, false);
        helper.succeed();
    }

    /**
     * Dentro de la ventana se cancela el daño NORMAL y, si llegara a Pre, queda en 0;
     * {@code /kill} ({@code genericKill}) sí atraviesa: la protección no puede dejar atrapado
     * a nadie.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void protectedPlayerTakesNoDamageButKillStillWorks(GameTestHelper helper) {
        ServerPlayer sp = saiyanWithSsj1(helper);
        forms(sp).setFormId(sp, FormIds.SSJ1);
        helper.assertTrue(AwakeningProtection.isProtected(sp), "Protegido");

        DamageSource hit = sp.damageSources().generic();
        LivingIncomingDamageEvent incoming =
                new LivingIncomingDamageEvent(sp, new DamageContainer(hit, 5.0F));
        // Cancelling at the incoming stage stops the hit before any damage animation plays.
        CombatZenkaiHooks.onIncomingDamage(incoming);
        helper.assertTrue(incoming.isCanceled(),
                "Un golpe normal se cancela (sin animación de daño)");

        // Si el evento llegara igual a Pre, el daño ya sería 0.
        LivingDamageEvent.Pre pre = new LivingDamageEvent.Pre(sp, new DamageContainer(hit, 5.0F));
        // The Pre handler is a second barrier: if the incoming cancel were bypassed, damage is
        // forced to 0.
        CombatZenkaiHooks.onDamage(pre);
        helper.assertTrue(pre.getNewDamage() == 0.0F,
                "Si llega a Pre, el daño queda en 0; es " + pre.getNewDamage());

        // genericKill is the source used by /kill. It must pass through so a protected player can
        // still be removed.
        DamageSource kill = sp.damageSources().genericKill();
        LivingIncomingDamageEvent killEvent =
                new LivingIncomingDamageEvent(sp, new DamageContainer(kill, 5.0F));
        CombatZenkaiHooks.onIncomingDamage(killEvent);
        helper.assertTrue(!killEvent.isCanceled(),
                "/kill y el vacío NO se detienen: la protección no puede dejar atrapado a nadie");

        // Clear the window so it does not outlive this test.
        AwakeningProtection.forget(sp.getUUID());
        StunState.release(sp, false);
        helper.succeed();
    }

    /** Con la duración configurada a 0 no hay protección. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void configZeroMeansNoProtection(GameTestHelper helper) {
        // Server config is shared by all tests, so the previous value is restored in finally.
        int prev = ServerConfig.RAGE_AWAKENING_PROTECTION_TICKS.get();
        ServerConfig.RAGE_AWAKENING_PROTECTION_TICKS.set(0);
        try {
            ServerPlayer sp = saiyanWithSsj1(helper);
            forms(sp).setFormId(sp, FormIds.SSJ1);
            helper.assertTrue(!AwakeningProtection.isProtected(sp),
                    "Con rage.awakening_protection_ticks = 0 no hay protección");
        } finally {
            ServerConfig.RAGE_AWAKENING_PROTECTION_TICKS.set(prev);
        }
        helper.succeed();
    }

    /** La ventana caduca sola: pasada su duración, el jugador deja de estar protegido. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void protectionExpires(GameTestHelper helper) {
        int prev = ServerConfig.RAGE_AWAKENING_PROTECTION_TICKS.get();
        // A 1-tick window keeps the expiry test short.
        ServerConfig.RAGE_AWAKENING_PROTECTION_TICKS.set(1);
        try {
            ServerPlayer sp = saiyanWithSsj1(helper);
            forms(sp).setFormId(sp, FormIds.SSJ1);
            helper.assertTrue(AwakeningProtection.isProtected(sp), "Recién empezada: protegido");
            // Waiting 3 ticks gives margin past the 1-tick window. The config restore happens in
            // this callback because it runs after the method returns.
            helper.runAfterDelay(3, () -> {
                try {
                    helper.assertTrue(!AwakeningProtection.isProtected(sp),
                            "Tras su duración caduca sola");
                    StunState.release(sp, false);
                } finally {
                    ServerConfig.RAGE_AWAKENING_PROTECTION_TICKS.set(prev);
                }
                helper.succeed();
            });
        } catch (RuntimeException e) {
            // This catch only covers failures before the delayed check is scheduled. On the normal
            // path the callback restores the value.
            ServerConfig.RAGE_AWAKENING_PROTECTION_TICKS.set(prev);
            throw e;
        }
    }
}

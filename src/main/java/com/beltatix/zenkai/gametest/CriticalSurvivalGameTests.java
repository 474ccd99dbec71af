package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.api.event.CriticalSurvivalEvent;
import com.beltatix.zenkai.event.tick.DownedSystem;
import com.beltatix.zenkai.event.tick.TickCtx;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.rage.CriticalSurvival;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * A diferencia de {@link ClashRulesGameTests}, esto no es matemática pura: hace
 * falta un jugador en partida y poner la salud a mano.
 *
 * <ul>
 *   <li>El evento sale una vez por ciclo de bajar a poca vida y recuperarse por
 *   encima del umbral, en <b>cualquier</b> raza.</li>
 *   <li>Un derribo seguido de recuperación cuenta como supervivencia, marcada
 *   como derribo.</li>
 *   <li>En el Otherworld no hay nada de lo que "sobrevivir".</li>
 * </ul>
 *
 * <p>Usa la plantilla <code>zenkai:empty</code> porque {@code GameTest} la exige;
 * su contenido no importa.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class CriticalSurvivalGameTests {

    private CriticalSurvivalGameTests() {}

    /** Pone el cuerpo a una fracción concreta del total. */
    private static void bodyAt(PlayerStatsAttachment att, double frac) {
        // Rounds to the nearest whole point, so with a max of 1000, a fraction of 0.15 sets 150.
        att.setBody((int) Math.round(att.getBodyMax() * frac));
    }

    /**
     * En todas las razas, bajar a poca vida y recuperarse por encima del umbral
     * emite un solo evento; seguir sano no lo vuelve a emitir.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void firesOncePerCycleInEveryRace(GameTestHelper helper) {
        List<CriticalSurvivalEvent> seen = new ArrayList<>();
        Consumer<CriticalSurvivalEvent> l = seen::add;
        // The listener goes on the global bus, so it is removed in finally; otherwise a failed
        // assertion would leave it collecting events from later tests.
        NeoForge.EVENT_BUS.addListener(CriticalSurvivalEvent.class, l);
        try {
            for (Race race : Race.values()) {
                ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
                PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
                att.setRace(race);
                // Emptied per race so the size checks count only this race's events.
                seen.clear();
                String who = "raza " + race + ": ";

                // Al pico: nada que celebrar.
                bodyAt(att, 1.0);
                // Starting at full body gives a healthy baseline before the drop.
                CriticalSurvival.tick(sp, att);
                // Bajar a poca vida: todavía no cuenta.
                bodyAt(att, 0.15);
                CriticalSurvival.tick(sp, att);
                helper.assertTrue(seen.isEmpty(), who + "bajar no dispara");
                // Al 50 % el umbral exige 60 %: todavía no es sobrevivir.
                bodyAt(att, 0.5);
                // The drop to 15% opens the cycle; 50% is still under the 60% threshold, so only
                // 65% may close it.
                CriticalSurvival.tick(sp, att);
                helper.assertTrue(seen.isEmpty(), who + "al 50 % todavía no (umbral 60 %)");
                // Al 65 % supera el umbral: cierra el ciclo.
                bodyAt(att, 0.65);
                CriticalSurvival.tick(sp, att);
                helper.assertTrue(seen.size() == 1 && seen.get(0).survivor() == sp
                        && !seen.get(0).wasDowned(),
                    who + "al 65 % dispara una vez, sin derribo; eventos=" + seen.size());

                // Sigue sano: no se repite mientras no haya un ciclo nuevo.
                CriticalSurvival.tick(sp, att);
                // A repeat tick at 65% and a climb to 90% must not fire again; a new event needs
                // another drop first.
                bodyAt(att, 0.9);
                CriticalSurvival.tick(sp, att);
                helper.assertTrue(seen.size() == 1,
                    who + "no se repite sin un nuevo ciclo; eventos=" + seen.size());

                // Clears what is kept under this UUID so the next race's cycle starts from
                // scratch.
                CriticalSurvival.forget(sp.getUUID());
            }
        } finally {
            NeoForge.EVENT_BUS.unregister(l);
        }
        helper.succeed();
    }

    /**
     * Quedar derribado y recuperarse por encima del umbral emite un evento
     * marcado con {@code wasDowned}.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void downedThenRescuedCountsAsDowned(GameTestHelper helper) {
        List<CriticalSurvivalEvent> seen = new ArrayList<>();
        Consumer<CriticalSurvivalEvent> l = seen::add;
        NeoForge.EVENT_BUS.addListener(CriticalSurvivalEvent.class, l);
        try {
            ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            // Set explicitly because the event does not fire in the Otherworld, as the last test
            // shows.
            att.setInOtherworld(false);
            att.setBody(0);
            // Cuerpo a cero: se derriba.
            try {
                DownedSystem.handleBodyDepleted(new TickCtx(sp, att,
                    sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get()),
                    sp.getData(ZenkaiDataAttachments.PLAYER_VISUAL.get())));
            } catch (UnsupportedOperationException drain) {
                // Se ignora: lo que se comprueba es el estado de derribo que queda después.
            }
            helper.assertTrue(att.flags().isDowned(), "Debe quedar derribado");
            // Recién levantado, con poca vida: aún no dispara.
            bodyAt(att, 0.23);
            // At 23% the player is still under the threshold, so the cycle stays open.
            CriticalSurvival.tick(sp, att);
            helper.assertTrue(seen.isEmpty(), "Recién levantado no dispara");
            // Al 70 % supera el umbral: cierra el ciclo marcado como derribo.
            bodyAt(att, 0.7);
            CriticalSurvival.tick(sp, att);
            helper.assertTrue(seen.size() == 1 && seen.get(0).wasDowned(),
                "Derribado y recuperado: 1 evento con wasDowned; eventos=" + seen.size());
            // Clears the downed flag so it does not carry into later checks on this player.
            att.flags().setDowned(false);
        } finally {
            NeoForge.EVENT_BUS.unregister(l);
        }
        helper.succeed();
    }

    /**
     * En el Otherworld bajar a poca vida y volver a estar lleno no emite el
     * evento.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void otherworldDoesNotCount(GameTestHelper helper) {
        List<CriticalSurvivalEvent> seen = new ArrayList<>();
        Consumer<CriticalSurvivalEvent> l = seen::add;
        NeoForge.EVENT_BUS.addListener(CriticalSurvivalEvent.class, l);
        try {
            ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            att.setInOtherworld(true);

            // Outside the Otherworld, this drop to 10% and full recovery would close a cycle; here
            // it must not.
            bodyAt(att, 0.1);          // Baja a poca vida, dentro.
            CriticalSurvival.tick(sp, att);
            bodyAt(att, 1.0);          // Vuelve lleno.
            CriticalSurvival.tick(sp, att);
            helper.assertTrue(seen.isEmpty(),
                "En el Otherworld no hay supervivencia que contar; eventos=" + seen.size());

            // Restored because the event stays off while this flag is set.
            att.setInOtherworld(false);
        } finally {
            NeoForge.EVENT_BUS.unregister(l);
        }
        helper.succeed();
    }

}

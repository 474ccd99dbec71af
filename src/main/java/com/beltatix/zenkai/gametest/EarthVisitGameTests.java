package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.feature.player.EarthVisit;
import com.beltatix.zenkai.feature.player.PlayerStateFlags;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ModItems;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Visitas a la Tierra: el tiempo de visita y la espera avanzan con los ticks del jugador.
 * Se fija el ritmo exacto.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class EarthVisitGameTests {

    private EarthVisitGameTests() {
    }

    private static void tick(ServerPlayer sp) {
        // Calls the handler directly with a Post event, so the clocks move only when a test calls
        // this, not with server ticks.
        ZenkaiGameTestHelpers.invokeHandler(() -> EarthVisit.onTick(new PlayerTickEvent.Post(sp)));
    }

    /** 10 ticks del jugador restan 10 del reloj. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void clockCountsOneTickPerPlayerTick(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStateFlags f = PlayerStatsAttachment.get(sp).flags();
        f.setInOtherworld(true);            // muerto, en el otro mundo
        f.setEarthVisitTicksLeft(100L);

        // A visit needs both the otherworld flag and ticks left above zero.
        helper.assertTrue(EarthVisit.isOnVisit(sp), "Muerto y con tiempo restante debe contar como visita");
        for (int i = 0; i < 10; i++) tick(sp);

        // 100 - 10 = 90, exactly one tick taken per handler call.
        helper.assertTrue(f.getEarthVisitTicksLeft() == 90,
                "10 ticks de jugador restan 10; quedan " + f.getEarthVisitTicksLeft());
        helper.succeed();
    }

    /** Sin ticks del jugador el reloj se para. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void clockIsPausedWithoutPlayerTicks(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStateFlags f = PlayerStatsAttachment.get(sp).flags();
        f.setInOtherworld(true);
        f.setEarthVisitTicksLeft(500L);

        // Pasan 20 ticks del servidor sin invocar el tick del jugador.
        helper.runAfterDelay(20, () -> {
            // Twenty server ticks have passed but onTick was never called, so the 500 must be
            // unchanged.
            helper.assertTrue(f.getEarthVisitTicksLeft() == 500L,
                    "Sin ticks del jugador el reloj no avanza; vale "
                            + f.getEarthVisitTicksLeft());
            helper.succeed();
        });
    }

    /** La visita de un jugador vivo se cierra en el siguiente tick. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void visitIsDroppedIfPlayerIsNotDead(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStateFlags f = PlayerStatsAttachment.get(sp).flags();
        f.setInOtherworld(false);
        f.setEarthVisitTicksLeft(300L);     // una visita huérfana

        helper.assertTrue(!EarthVisit.isOnVisit(sp), "Un jugador vivo no está de visita");
        // Alive with 300 ticks left, a single tick zeroes the visit instead of counting it down.
        tick(sp);
        helper.assertTrue(f.getEarthVisitTicksLeft() == 0,
                "Una visita sin estar muerto se cierra; vale " + f.getEarthVisitTicksLeft());
        helper.succeed();
    }

    /** El tiempo de espera solo baja por ticks del jugador y solo cuando no hay visita. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void cooldownRunsOnlyWithoutVisit(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStateFlags f = PlayerStatsAttachment.get(sp).flags();
        f.setInOtherworld(true);
        f.setEarthVisitCooldownTicks(50L);

        for (int i = 0; i < 5; i++) tick(sp);
        // No visit is running, so 50 - 5 = 45.
        helper.assertTrue(f.getEarthVisitCooldownTicks() == 45L,
                "Sin visita la espera baja 1 por tick; vale " + f.getEarthVisitCooldownTicks());

        // Con visita activa la espera se queda quieta.
        f.setEarthVisitTicksLeft(100L);
        // Visit ticks fall from 100 to 95 over these five ticks while the cooldown holds at 45.
        for (int i = 0; i < 5; i++) tick(sp);
        helper.assertTrue(f.getEarthVisitCooldownTicks() == 45L,
                "Durante la visita la espera queda quieta; vale " + f.getEarthVisitCooldownTicks());

        // Y nunca baja de 0, aunque los ticks sobren.
        f.setEarthVisitTicksLeft(0L);
        f.setEarthVisitCooldownTicks(1L);
        // The first tick takes 1 to 0, and the second must leave it at 0.
        tick(sp);
        tick(sp);
        helper.assertTrue(f.getEarthVisitCooldownTicks() == 0L, "La espera se queda en 0, nunca negativa");
        helper.succeed();
    }

    /** Los setters de ambos relojes no admiten negativos. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void setterClampsNegatives(GameTestHelper helper) {
        // A bare PlayerStateFlags is enough here, since the clamp is in the setters and no player
        // is needed.
        PlayerStateFlags f = new PlayerStateFlags();
        f.setEarthVisitTicksLeft(-5L);
        f.setEarthVisitCooldownTicks(-5L);

        helper.assertTrue(f.getEarthVisitTicksLeft() == 0 && f.getEarthVisitCooldownTicks() == 0,
                "Los ticks de visita y de espera no bajan de 0");
        helper.succeed();
    }

    /** La etiqueta del tiempo restante: días desde 1 día, horas por debajo, redondeando hacia arriba. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void remainingLabelUsesDaysThenHours(GameTestHelper helper) {
        // A day is 24000 ticks and an hour 1000, both rounded up: 24001 gives 2 d, 23999 gives 24
        // h, and 1 gives 1 h.
        String[][] cases = {
                {"168000", "7 d"},      // 7 días exactos
                {"24000", "1 d"},       // 1 día exacto
                {"24001", "2 d"},       // 1 día y una fracción
                {"23999", "24 h"},      // a 1 tick del día
                {"18000", "18 h"},
                {"1000", "1 h"},
                {"1", "1 h"}            // nunca 0
        };
        for (String[] c : cases) {
            String got = EarthVisit.remainingLabel(Long.parseLong(c[0]));
            helper.assertTrue(got.equals(c[1]),
                    c[0] + " ticks deben decir '" + c[1] + "' y dicen '" + got + "'");
        }
        helper.succeed();
    }

    /** Las almas del inventario se cuentan enteras y se pagan atravesando stacks. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void soulsAreCountedAndPaidAcrossStacks(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        sp.getInventory().clearContent();

        helper.assertTrue(EarthVisit.soulsHeld(sp) == 0, "Sin almas al empezar");
        helper.assertTrue(!EarthVisit.paySouls(sp, 1), "Sin almas no se puede pagar");

        sp.getInventory().add(new ItemStack(ModItems.SOUL.get(), 3));
        sp.getInventory().add(new ItemStack(ModItems.SOUL.get(), 2));
        helper.assertTrue(EarthVisit.soulsHeld(sp) == 5,
                "5 almas; hay " + EarthVisit.soulsHeld(sp));

        // Cobrar más de lo que hay no cobra nada: o se paga entero o no se paga.
        helper.assertTrue(!EarthVisit.paySouls(sp, 6), "6 no llegan: no cobra");
        helper.assertTrue(EarthVisit.soulsHeld(sp) == 5, "Un cobro fallido no quita nada");

        // El cobro atraviesa los dos stacks.
        helper.assertTrue(EarthVisit.paySouls(sp, 4), "Cobra 4 de 5");
        helper.assertTrue(EarthVisit.soulsHeld(sp) == 1,
                "Queda 1; hay " + EarthVisit.soulsHeld(sp));

        // Zero cost succeeds with one soul still held.
        helper.assertTrue(EarthVisit.paySouls(sp, 0), "Coste 0 siempre se puede");
        // Empties the inventory so the remaining soul does not outlast the test.
        sp.getInventory().clearContent();
        helper.succeed();
    }

    /** {@link EarthVisit#check} reporta el estado por orden de prioridad. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void checkReportsStateInOrder(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStateFlags f = PlayerStatsAttachment.get(sp).flags();

        EarthVisit.Check base = EarthVisit.check(sp);  // puede estar desactivado en la sesión
        // When the feature is disabled the test passes without checking the rest.
        if (base == EarthVisit.Check.DISABLED) { helper.succeed(); return; }
        helper.assertTrue(base == EarthVisit.Check.NOT_DEAD, "Vivo: NOT_DEAD; es " + base);

        f.setInOtherworld(true);
        helper.assertTrue(EarthVisit.check(sp) == EarthVisit.Check.OK, "Muerto sin espera: OK");

        f.setEarthVisitCooldownTicks(100L);
        helper.assertTrue(EarthVisit.check(sp) == EarthVisit.Check.COOLDOWN, "Con espera: COOLDOWN");

        f.setEarthVisitTicksLeft(100L);
        // The cooldown is still 100 here, so ALREADY_ON_VISIT is ranked above COOLDOWN.
        helper.assertTrue(EarthVisit.check(sp) == EarthVisit.Check.ALREADY_ON_VISIT,
                "De visita: ALREADY_ON_VISIT");

        f.setHardcoreDeath(true);
        // Zeroing the visit leaves the cooldown at 100, so this shows HARDCORE outranks COOLDOWN.
        // HARDCORE against ALREADY_ON_VISIT is not exercised.
        f.setEarthVisitTicksLeft(0L);
        helper.assertTrue(EarthVisit.check(sp) == EarthVisit.Check.HARDCORE, "Muerte hardcore: HARDCORE");
        helper.succeed();
    }
}

package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.api.event.PlayerRescuedEvent;
import com.beltatix.zenkai.content.item.SenzuBean;
import com.beltatix.zenkai.event.CombatZenkaiHooks;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Contrato de {@link PlayerRescuedEvent}: se publica al revivir a un jugador
 * derribado con la MANO VACÍA (REVIVE) o al darle una senzu (SENZU). Los tests
 * simulan el derribo marcando directamente sus flags. Tambien se fijan los
 * descartes de {@code fire}: uno mismo, ventana vencida y rescatador nulo.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class PlayerRescuedEventGameTests {
    private PlayerRescuedEventGameTests() {}

    /** Deja al jugador DERRIBADO con una ventana que termina dentro de {@code ticksLeft} ticks. */
    private static void down(ServerPlayer sp, long ticksLeft) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.setBody(0);   // derribado = cuerpo agotado
        att.flags().setDowned(true);
        att.flags().setDownedUntil(sp.level().getGameTime() + ticksLeft);
    }

    /**
     * Ejecuta la interaccion ignorando la UnsupportedOperationException que puede
     * lanzar un jugador de prueba sin conexion; cualquier otra excepcion sigue
     * propagandose.
     */
    private static void quiet(Runnable r) {
        // Only UnsupportedOperationException is swallowed, so any other failure inside the
        // interaction still fails the test.
        try { r.run(); } catch (UnsupportedOperationException ignored) {}
    }

    /** Levantar a un jugador derribado con la MANO VACÍA publica el rescate (método REVIVE). */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void emptyHandReviveFiresRescue(GameTestHelper helper) {
        ServerPlayer healer = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        ServerPlayer downed = ZenkaiGameTestHelpers.raceChosenPlayer(helper);

        List<PlayerRescuedEvent> seen = new ArrayList<>();
        Consumer<PlayerRescuedEvent> l = seen::add;
        NeoForge.EVENT_BUS.addListener(PlayerRescuedEvent.class, l);
        try {
            // The revive path requires an empty main hand.
            healer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            down(downed, 60L);

            quiet(() -> CombatZenkaiHooks.onDownedAllyInteract(
                    new PlayerInteractEvent.EntityInteract(healer, InteractionHand.MAIN_HAND, downed)));
            helper.assertTrue(seen.size() == 1, "Revivir con la mano vacía publica 1 rescate; se vieron " + seen.size());
            PlayerRescuedEvent e = seen.get(0);
            helper.assertTrue(e.rescuer() == healer && e.rescued() == downed
                            && e.method() == PlayerRescuedEvent.Method.REVIVE, "Quién, a quién y cómo");
            // The window was set to 60 ticks, so the reported remaining time must fall in (0, 60].
            helper.assertTrue(e.ticksLeft() > 0L && e.ticksLeft() <= 60L,
                    "Tiempo restante dentro de la ventana: " + e.ticksLeft());

            // Levantar a quien NO está derribado no es un rescate.
            seen.clear();
            // Only the flag is cleared and body stays 0. This shows that the downed flag alone
            // decides whether the interaction counts as a rescue.
            PlayerStatsAttachment.get(downed).flags().setDowned(false);
            quiet(() -> CombatZenkaiHooks.onDownedAllyInteract(
                    new PlayerInteractEvent.EntityInteract(healer, InteractionHand.MAIN_HAND, downed)));
            helper.assertTrue(seen.isEmpty(),
                    "Levantar a quien no está derribado no cuenta; eventos=" + seen.size());
        } finally {
            NeoForge.EVENT_BUS.unregister(l);
        }
        helper.succeed();
    }

    /** Dar una senzu a un jugador DERRIBADO publica el rescate (método SENZU). */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void senzuOnDownedPlayerFiresRescue(GameTestHelper helper) {
        ServerPlayer healer = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        ServerPlayer downed = ZenkaiGameTestHelpers.raceChosenPlayer(helper);

        List<PlayerRescuedEvent> seen = new ArrayList<>();
        Consumer<PlayerRescuedEvent> l = seen::add;
        NeoForge.EVENT_BUS.addListener(PlayerRescuedEvent.class, l);
        try {
            SenzuBean bean = ModItems.SENZU_BEAN.get();
            ItemStack stack = new ItemStack(bean);
            down(downed, 80L);

            quiet(() -> bean.interactLivingEntity(stack, healer, downed, InteractionHand.MAIN_HAND));
            helper.assertTrue(seen.size() == 1 && seen.get(0).method() == PlayerRescuedEvent.Method.SENZU
                            && seen.get(0).rescuer() == healer && seen.get(0).rescued() == downed,
                    "Senzu sobre un derribado publica 1 rescate SENZU; eventos=" + seen.size());

            // Curar a un herido NO derribado no es un rescate.
            seen.clear();
            PlayerStatsAttachment att = PlayerStatsAttachment.get(downed);
            att.flags().setDowned(false);
            // Body 1 makes the target hurt but not downed.
            att.setBody(1);
            quiet(() -> bean.interactLivingEntity(stack, healer, downed, InteractionHand.MAIN_HAND));
            helper.assertTrue(seen.isEmpty(),
                    "Curar a un herido no derribado no es un rescate; eventos=" + seen.size());
        } finally {
            NeoForge.EVENT_BUS.unregister(l);
        }
        helper.succeed();
    }

    /** {@code fire} descarta uno mismo, ventana vencida y rescatador nulo. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void selfAndExpiredWindowDoNotCount(GameTestHelper helper) {
        ServerPlayer a = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        ServerPlayer b = ZenkaiGameTestHelpers.raceChosenPlayer(helper);

        List<PlayerRescuedEvent> seen = new ArrayList<>();
        Consumer<PlayerRescuedEvent> l = seen::add;
        NeoForge.EVENT_BUS.addListener(PlayerRescuedEvent.class, l);
        try {
            down(a, 60L);
            // fire returns false when it does not publish.
            helper.assertTrue(!PlayerRescuedEvent.fire(a, a, PlayerRescuedEvent.Method.SENZU),
                    "Uno mismo no se rescata");

            // With 0 ticks left, downedUntil equals the current game time, which fire treats as an
            // expired window.
            down(b, 0L);   // ventana ya vencida
            helper.assertTrue(!PlayerRescuedEvent.fire(a, b, PlayerRescuedEvent.Method.REVIVE),
                    "Sin ventana no hay rescate a tiempo");

            // A null rescuer must be rejected without throwing.
            helper.assertTrue(!PlayerRescuedEvent.fire(null, b, PlayerRescuedEvent.Method.REVIVE),
                    "Sin rescatador no hay evento");
            helper.assertTrue(seen.isEmpty(), "Ninguno de los casos publica; eventos=" + seen.size());
        } finally {
            NeoForge.EVENT_BUS.unregister(l);
        }
        helper.succeed();
    }
}

/*
 * Four server checks, each on players created for that test. Letting go of the transform key
 * before SSJ1 is reached cancels the pending long scene. A downed player whose window runs out
 * dies with the source of the hit that downed them. A logout event clears the long announcement,
 * the stored death cause and the real-death permit. A dead player's stack-wish slot item drops
 * into the world. The first two tests undo their static changes in finally blocks, so a failed
 * assertion does not carry pending state or a registered listener into later tests.
 */
package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.fakeCtx;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.raceChosenPlayer;

import com.beltatix.zenkai.client.gui.menu.StackWishMenu;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.combat.DeathCauseTracker;
import com.beltatix.zenkai.feature.combat.DownedDeathGuard;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.forms.TransformPacket;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.rage.FirstTransformations;
import com.beltatix.zenkai.feature.rage.LongTransformState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** La transformación larga soltada, la causa de la muerte del derribado, la salida y el deseo de stack. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class LeftPartsGameTests {

    private LeftPartsGameTests() {}

    /** Un saiyano que nunca llegó a SSJ1: pulsar anuncia la escena larga a quien lo ve; soltar antes de la forma la corta. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void lettingGoEarlyCancelsTheLongScene(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment.get(sp).setRace(Race.SAIYAN);
        PlayerStatsAttachment.get(sp).skills().grantAdmin("super_forms", 2);
        try {
            // true is the key press, handled as if sp sent the packet through the fake context.
            TransformPacket.handle(new TransformPacket(true), fakeCtx(sp));
            helper.assertTrue(LongTransformState.pending(sp.getUUID()), "Pulsar hacia SSJ1 anuncia la escena larga al que mira");
            // false is the release, sent before any tick has passed, so the form is never reached.
            TransformPacket.handle(new TransformPacket(false), fakeCtx(sp));
            helper.assertFalse(LongTransformState.pending(sp.getUUID()), "Soltar antes de la forma corta la escena del que mira");
            helper.assertFalse(FirstTransformations.longAnnounced(sp, FormIds.SSJ1), "Ni queda anunciada en el servidor");
        } finally {
            // Clears all pending scenes even on failure, so later tests do not see this player's
            // pending entry.
            LongTransformState.clear();
        }
        helper.succeed();
    }

    /** Derribado por otro jugador y sin rescate: al acabarse la ventana muere de ese golpe, que nombra al asesino. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void theDownedDieOfTheHitThatDownedThem(GameTestHelper helper) {
        ServerPlayer victim = raceChosenPlayer(helper);
        ServerPlayer killer = raceChosenPlayer(helper);
        List<DamageSource> deaths = new ArrayList<>();
        // Only death events for the victim that were not cancelled are recorded, so the list holds
        // deaths that went through and not any that were stopped.
        Consumer<LivingDeathEvent> listener = e -> { if (e.getEntity() == victim && !e.isCanceled()) deaths.add(e.getSource()); };
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, listener);
        try {
            // 1000 damage would normally kill, yet the next assertion expects the victim downed
            // and still alive.
            victim.hurt(victim.damageSources().playerAttack(killer), 1000F);
            victim.doTick();
            PlayerStatsAttachment att = PlayerStatsAttachment.get(victim);
            helper.assertTrue(att.flags().isDowned() && victim.isAlive(), "El golpe lo derriba");
            // Setting downedUntil to the current game time ends the rescue window, so the next
            // tick is the one where the victim dies.
            att.flags().setDownedUntil(helper.getLevel().getGameTime());
            victim.doTick();
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
        // Exactly one recorded death, and its source's entity must be the killer from the first
        // hit, not some later or generic source.
        helper.assertTrue(victim.isDeadOrDying() && deaths.size() == 1 && deaths.get(0).getEntity() == killer,
                "Muere del golpe de su asesino: " + deaths.stream().map(DamageSource::getEntity).toList());
        helper.succeed();
    }

    /** Al salir se olvidan el anuncio largo, la causa de muerte guardada y el permiso de muerte real. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void logoutForgetsThePlayer(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        // Puts an entry in each of the three stores, so the logout event has something to forget
        // in each one.
        FirstTransformations.announceAtHoldStart(sp, FormIds.SSJ1, 0);
        DeathCauseTracker.record(sp, sp.damageSources().generic());
        DownedDeathGuard.allowRealDeath(sp);
        // The logout event is posted straight on the bus; the player is not actually disconnected
        // and stays usable below.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(sp));
        LongTransformState.clear();
        helper.assertFalse(FirstTransformations.longAnnounced(sp, FormIds.SSJ1), "El anuncio largo se olvida");
        helper.assertTrue(DeathCauseTracker.take(sp.getUUID()) == null, "La causa de muerte se olvida");
        // With the permit cleared, this death should be turned into a downing, which the assertion
        // checks by the player staying alive and downed.
        sp.die(sp.damageSources().generic());
        helper.assertTrue(sp.isAlive() && PlayerStatsAttachment.get(sp).flags().isDowned(),
                "Sin el permiso olvidado, la muerte lo derriba");
        helper.succeed();
    }

    /** El deseo de stack de un jugador muerto: al cerrarse el menú, el item de la ranura cae al suelo, no a su inventario. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aDeadPlayersStackWishItemDrops(GameTestHelper helper) {
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new StackWishMenu(id, inv), Component.empty()));
        sp.containerMenu.getSlot(0).set(new ItemStack(Items.COAL, 3));
        // Killed before the menu closes, so the close runs for a dead player.
        sp.kill();
        sp.closeContainer();
        helper.assertTrue(sp.getInventory().countItem(Items.COAL) == 0, "Nada vuelve al inventario del muerto");
        // Looks within 3 blocks of the player's box for an item entity holding exactly 3 coal, the
        // stack put in the slot.
        List<ItemEntity> dropped = helper.getLevel().getEntitiesOfClass(ItemEntity.class, sp.getBoundingBox().inflate(3),
                i -> i.getItem().is(Items.COAL) && i.getItem().getCount() == 3);
        helper.assertTrue(dropped.size() == 1, "El item cae donde está: " + dropped);
        helper.succeed();
    }
}

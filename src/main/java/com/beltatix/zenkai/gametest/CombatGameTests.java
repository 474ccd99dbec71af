/*
 * Contains server-side combat tests that call packet handlers and combat helpers directly, then
 * check player state. fighter gives each test a race-chosen player with refilled stats and combat
 * mode turned on. punch builds a player-attack damage source from a given attacker for the hurt
 * calls. The tests cover parry deflection, guard and guard break, combo counting, stun ending
 * guard, and a body being carried, placed, looted and buried. The body test changes two server
 * config values and restores them in a finally block.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.gui.menu.PlayerBodyMenu;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.beltatix.zenkai.event.CombatZenkaiHooks;
import com.beltatix.zenkai.feature.action.ActionResolver;
import com.beltatix.zenkai.feature.action.ActionStateServer;
import com.beltatix.zenkai.feature.action.ActionType;
import com.beltatix.zenkai.feature.combat.BasicStrikePacket;
import com.beltatix.zenkai.feature.combat.ComboTracker;
import com.beltatix.zenkai.feature.combat.CombatModeServerState;
import com.beltatix.zenkai.feature.combat.GuardBreak;
import com.beltatix.zenkai.feature.combat.ParryPacket;
import com.beltatix.zenkai.feature.combat.StunState;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.death.PlayerBodyCarry;
import com.beltatix.zenkai.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Combate: parry, guardia y su rotura, golpes y combos, aturdimiento y el cuerpo (cargar y saquear). */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class CombatGameTests {
    private CombatGameTests() {}

    private static ServerPlayer fighter(GameTestHelper helper) {
        // refillOnRespawn fills the stats, so body is not zero when the test reads or lowers it.
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment.get(sp).refillOnRespawn();
        CombatModeServerState.update(sp, true);
        return sp;
    }

    private static DamageSource punch(ServerPlayer from) {
        return from.damageSources().source(DamageTypes.PLAYER_ATTACK, from);
    }

    /** El parry pedido por el cliente desvía el golpe y lanza al atacante. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void parryDeflectsAndKnocksBack(GameTestHelper helper) {
        ServerPlayer defender = fighter(helper);
        ServerPlayer attacker = fighter(helper);
        // The attacker is put one block along +X from the defender. Being thrown away from the
        // defender therefore shows up as a positive x velocity.
        attacker.moveTo(defender.getX() + 1.0, defender.getY(), defender.getZ());
        int body = PlayerStatsAttachment.get(defender).getBody();

        // The parry is handled as if the defender's client had sent it, and it is in effect for
        // the hurt call right after.
        ParryPacket.handle(new ParryPacket(), ZenkaiGameTestHelpers.fakeCtx(defender));
        // hurt returns false when the damage is not applied, which is what a deflected hit looks
        // like here.
        helper.assertTrue(!defender.hurt(punch(attacker), 4.0F), "El golpe dentro de la ventana se desvía");
        helper.assertTrue(PlayerStatsAttachment.get(defender).getBody() == body, "El cuerpo no baja");
        helper.assertTrue(attacker.getDeltaMovement().x > 0.0, "El atacante sale despedido");
        // The test expects a second hit to land at once, so one parry covers only the first hit.
        helper.assertTrue(defender.hurt(punch(attacker), 4.0F), "Pasada la ventana, el siguiente golpe entra");
        helper.succeed();
    }

    /** En guardia cuenta como bloqueando; la rotura de guardia la quita. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void guardAndGuardBreak(GameTestHelper helper) {
        ServerPlayer sp = fighter(helper);
        // setBlocking returns true when guard is actually entered, which here starts from rest.
        helper.assertTrue(ActionResolver.setBlocking(sp, true, true), "Desde reposo se entra en guardia");
        helper.assertTrue(CombatZenkaiHooks.isBlockingNow(sp), "En guardia bloquea");
        helper.assertTrue(GuardBreak.breakGuard(sp, 40), "La guardia se rompe");
        // Both the blocking hook and the action state are checked, since a broken guard has to
        // clear both.
        helper.assertTrue(!CombatZenkaiHooks.isBlockingNow(sp)
                && ActionStateServer.get(sp).type() != ActionType.BLOCK, "Rota, ya no bloquea");
        helper.succeed();
    }

    /** Golpes seguidos en modo combate encadenan un combo, y el daño pasa al cuerpo. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void strikesChainIntoCombo(GameTestHelper helper) {
        ServerPlayer attacker = fighter(helper);
        ServerPlayer target = fighter(helper);
        // The strike is handled as coming from the attacker's client before the hits, so the hurt
        // calls that follow count toward the attacker's combo.
        BasicStrikePacket.handle(new BasicStrikePacket(1), ZenkaiGameTestHelpers.fakeCtx(attacker));
        int before = PlayerStatsAttachment.get(target).getBody();
        target.hurt(punch(attacker), 2.0F);
        target.hurt(punch(attacker), 2.0F);
        // Two hurt calls are expected to give exactly 2, so each hit adds one to the combo.
        helper.assertTrue(ComboTracker.currentHits(attacker) == 2, "Dos golpes, combo de 2; es " + ComboTracker.currentHits(attacker));
        helper.assertTrue(PlayerStatsAttachment.get(target).getBody() < before, "El cuerpo del objetivo baja");
        // The damage comes off the body stat, and vanilla health is expected to stay at 1 or
        // above.
        helper.assertTrue(target.getHealth() >= 1.0F, "La vida vanilla solo refleja el cuerpo");
        helper.succeed();
    }

    /** Un aturdimiento corta la guardia y se puede soltar. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void stunInterruptsGuard(GameTestHelper helper) {
        ServerPlayer sp = fighter(helper);
        // Guard is entered first so that the stun's effect on it can be checked.
        ActionResolver.setBlocking(sp, true, true);
        helper.assertTrue(StunState.apply(sp, 20) > 0 && StunState.isStunned(sp), "Queda aturdido");
        helper.assertTrue(ActionStateServer.get(sp).type() != ActionType.BLOCK, "El aturdimiento corta la guardia");
        helper.assertTrue(StunState.release(sp, false) && !StunState.isStunned(sp), "Se suelta");
        helper.succeed();
    }

    /** El dueño carga su cuerpo (agachado, clic derecho), lo deja en el suelo, lo saquea y lo entierra. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void bodyIsCarriedPlacedAndLooted(GameTestHelper helper) {
        ServerPlayer owner = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        // The inventory is cleared so that the looted diamond is expected in slot 0.
        owner.getInventory().clearContent();
        PlayerBodyEntity b = ModEntities.PLAYER_BODY.get().create(helper.getLevel());
        b.configure(owner.getUUID(), "test-owner", "human", "", "", 1.0F, helper.getLevel().getGameTime());
        BlockPos at = helper.absolutePos(new BlockPos(1, 0, 1));
        // The body is placed at the center of structure block (1, 0, 1) and carries one diamond in
        // slot 0.
        b.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        b.inventory().setItem(0, new ItemStack(Items.DIAMOND));
        helper.getLevel().addFreshEntity(b);

        owner.setShiftKeyDown(true);
        // A sneaking owner picking it up removes the entity from the world and records it as
        // carried.
        b.interact(owner, InteractionHand.MAIN_HAND);
        helper.assertTrue(b.isRemoved() && !PlayerBodyCarry.carried(owner).isNone(), "Agachado, lo carga");
        // The click targets the top face of the block at (3, -1, 3), below the structure floor
        // level, as a right click on the ground would.
        PlayerBodyCarry.onPlaceClick(new PlayerInteractEvent.RightClickBlock(owner, InteractionHand.MAIN_HAND,
                helper.absolutePos(new BlockPos(3, -1, 3)), Direction.UP));
        helper.assertTrue(PlayerBodyCarry.carried(owner).isNone(), "Lo deja en el suelo");
        // Placing creates a new entity. The test looks for any body that is not removed within 6
        // blocks of the old one's bounds.
        PlayerBodyEntity placed = helper.getLevel().getEntitiesOfClass(PlayerBodyEntity.class,
                b.getBoundingBox().inflate(6.0), e -> !e.isRemoved()).stream().findFirst().orElse(null);
        helper.assertTrue(placed != null && placed.hasItems(), "El cuerpo dejado conserva lo que llevaba");

        // Clic normal: abre su menú; los botones son lo que manda el cliente (saquear todo, enterrar).
        owner.setShiftKeyDown(false);
        // The current values are captured so the finally block can put them back.
        boolean shovel = ServerConfig.PERMADEATH_BURY_NEEDS_SHOVEL.get();
        int buryTicks = ServerConfig.PERMADEATH_BURY_TICKS.get();
        try {
            ServerConfig.PERMADEATH_BURY_NEEDS_SHOVEL.set(false);
            // With no shovel needed and zero ticks, burying is expected to happen on the button
            // press itself.
            ServerConfig.PERMADEATH_BURY_TICKS.set(0);
            placed.interact(owner, InteractionHand.MAIN_HAND);
            helper.assertTrue(owner.containerMenu instanceof PlayerBodyMenu, "Abre el menú del cuerpo");
            // Button ids are sent as the client menu would send them when its buttons are pressed.
            owner.containerMenu.clickMenuButton(owner, PlayerBodyMenu.BTN_TAKE_ALL);
            helper.assertTrue(!placed.hasItems() && owner.getInventory().getItem(0).is(Items.DIAMOND), "Lo saquea todo");
            owner.containerMenu.clickMenuButton(owner, PlayerBodyMenu.BTN_BURY);
            helper.assertTrue(placed.isRemoved(), "Vacío, se entierra");
        } finally {
            ServerConfig.PERMADEATH_BURY_NEEDS_SHOVEL.set(shovel);
            ServerConfig.PERMADEATH_BURY_TICKS.set(buryTicks);
            // The placed body is discarded only when burying did not already remove it, for
            // example after a failed assertion.
            if (!placed.isRemoved()) placed.discard();
        }
        helper.succeed();
    }
}

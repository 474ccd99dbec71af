/*
 * Summons the dragon from the fused dragon-ball block and asks for wishes by calling the server
 * handlers of the wish screen's payloads directly. The handlers get a faked serverbound context,
 * so no network is used. summon places the Earth or Namek block, calls its summon and checks that
 * the block is used up and night has fallen. Each test saves the day time first and sets it back
 * before succeeding. One test registers an addon wish and listens for WishGrantedEvent; the other
 * grants the legendary wish on a three-wish dragon and checks that closing the screen ends the
 * session.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.api.event.WishGrantedEvent;
import com.beltatix.zenkai.api.wish.CustomWish;
import com.beltatix.zenkai.api.wish.DragonKind;
import com.beltatix.zenkai.api.wish.WishRegistry;
import com.beltatix.zenkai.content.blockentity.AllDragonBalls;
import com.beltatix.zenkai.content.entity.overworld.ShenLongEntity;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.stats.ChooseRacePacket;
import com.beltatix.zenkai.feature.wishes.CustomWishPayload;
import com.beltatix.zenkai.feature.wishes.WishLegendaryPayload;
import com.beltatix.zenkai.feature.wishes.WishScreenClosedPayload;
import com.beltatix.zenkai.registry.ModBlocks;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Invocar al dragón desde las siete esferas fundidas y pedir deseos con los paquetes que manda
 * la pantalla de deseos.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class WishGameTests {

    private WishGameTests() {}

    /**
     * Places the block at relative (2,2,2) with flag 3, which means neighbour update plus client
     * notify. It then casts the placed block to AllDragonBalls to call summon; namek picks the
     * Namek block. Both assertions live here, so every caller checks that the balls are spent and
     * night has fallen.
     */
    private static ShenLongEntity summon(GameTestHelper helper, ServerPlayer sp, boolean namek) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(2, 2, 2));
        level.setBlock(pos, (namek ? ModBlocks.NAMEK_ALL_DRAGON_BALLS : ModBlocks.ALL_DRAGON_BALLS).get().defaultBlockState(), 3);
        ShenLongEntity dragon = ((AllDragonBalls) level.getBlockState(pos).getBlock()).summon(level, pos, sp);
        helper.assertTrue(level.getBlockState(pos).isAir(), "Las esferas se gastan al invocar");
        helper.assertFalse(level.isDay(), "Invocar al dragón hace caer la noche");
        return dragon;
    }

    /** Un deseo de addon pedido con CustomWishPayload se concede, publica WishGrantedEvent y el dragón se va. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void customWishIsGrantedThroughItsPayload(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        // Summoning makes it night, so the original day time is kept and restored at the end.
        long time = helper.getLevel().getDayTime();
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("zenkai_test", "wish_gametest");
        List<ServerPlayer> granted = new ArrayList<>();
        // The anonymous wish adds each player it is granted to into granted, so the test can count
        // the grants. It offers itself only to SHENLONG.
        WishRegistry.register(new CustomWish() {
            @Override public ResourceLocation id() { return id; }
            @Override public Component name() { return Component.literal("gametest"); }
            @Override public ResourceLocation iconItem() { return ResourceLocation.withDefaultNamespace("emerald"); }
            @Override public Set<DragonKind> dragons() { return EnumSet.of(DragonKind.SHENLONG); }
            @Override public Optional<Component> grant(ServerPlayer p, DragonKind dragon) {
                granted.add(p);
                return Optional.of(Component.literal("concedido"));
            }
        });
        ShenLongEntity dragon = summon(helper, sp, false);
        helper.assertTrue(dragon.getDragonKind() == DragonKind.SHENLONG && dragon.getWishesRemaining() == 1,
                "Shenlong con un deseo");

        List<WishGrantedEvent> seen = new ArrayList<>();
        // The listener is held in a variable so that the same object can be passed to unregister
        // in the finally block.
        Consumer<WishGrantedEvent> listener = seen::add;
        NeoForge.EVENT_BUS.addListener(WishGrantedEvent.class, listener);
        try {
            // The first packet uses the dragon's only wish. The second comes after the dragon has
            // left and must grant nothing, which the count of 1 below confirms.
            CustomWishPayload.handle(new CustomWishPayload(id), ZenkaiGameTestHelpers.fakeCtx(sp));
            // El dragón ya se fue: otro paquete igual no concede nada.
            CustomWishPayload.handle(new CustomWishPayload(id), ZenkaiGameTestHelpers.fakeCtx(sp));
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
        // Reference equality: the grant must reach this exact player object, not just a player.
        helper.assertTrue(granted.size() == 1 && granted.get(0) == sp, "El deseo se concede una vez: " + granted.size());
        helper.assertTrue(seen.size() == 1 && seen.get(0).player() == sp
                && seen.get(0).description().getString().equals("concedido"), "WishGrantedEvent con la descripción");
        helper.assertTrue(!dragon.isAlive(), "Con el último deseo el dragón se va");
        helper.getLevel().setDayTime(time);
        helper.succeed();
    }

    /** Namek invoca con 3 deseos; el legendario se concede por su paquete y, cerrada la pantalla, no hay sesión. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void legendaryWishAndClosedSession(GameTestHelper helper) {
        // A mock player that picks SAIYAN through ChooseRacePacket, rather than the HUMAN race set
        // by raceChosenPlayer.
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        ChooseRacePacket.handle(new ChooseRacePacket(Race.SAIYAN), ZenkaiGameTestHelpers.fakeCtx(sp));
        long time = helper.getLevel().getDayTime();
        ShenLongEntity dragon = summon(helper, sp, true);
        helper.assertTrue(dragon.getDragonKind() == DragonKind.PORUNGA && dragon.getWishesRemaining() == 3,
                "Las esferas de Namek dan 3 deseos");

        // First of three wishes: granting legendary leaves the dragon alive with 2 wishes left.
        WishLegendaryPayload.Handler.handle(new WishLegendaryPayload(), ZenkaiGameTestHelpers.fakeCtx(sp));
        helper.assertTrue(PlayerStatsAttachment.get(sp).isLegendary(), "El deseo legendario se concede");
        helper.assertTrue(dragon.isAlive() && dragon.getWishesRemaining() == 2, "Quedan 2 deseos");

        // Cerrada la pantalla no queda sesión: el paquete no concede nada.
        WishScreenClosedPayload.handle(new WishScreenClosedPayload(), ZenkaiGameTestHelpers.fakeCtx(sp));
        // Legendary is cleared by hand, so the next assertFalse can only pass if the payload is
        // refused with no session open.
        PlayerStatsAttachment.get(sp).setLegendary(false);
        WishLegendaryPayload.Handler.handle(new WishLegendaryPayload(), ZenkaiGameTestHelpers.fakeCtx(sp));
        helper.assertFalse(PlayerStatsAttachment.get(sp).isLegendary(), "Sin sesión abierta no hay deseo");
        helper.assertTrue(dragon.getWishesRemaining() == 2, "Un deseo rechazado no se descuenta");
        // Two wishes remain, so the dragon is still alive and is removed by hand.
        dragon.discard();
        helper.getLevel().setDayTime(time);
        helper.succeed();
    }
}

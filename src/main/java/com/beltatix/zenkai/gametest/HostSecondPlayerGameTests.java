/*
 * Game tests that put a second, mock server player beside the client's own player and drive the
 * mod's screens by key hold, button press and typed text. They cover teleporting to a party mate,
 * burying another player's body, the revive wish and a party invite. The private `dev` helper
 * turns the client's player into a fresh human at a fixed spot and fills `restore[0]` with a
 * closure that undoes this. Every test runs that closure when done, after discarding the mock and
 * removing it from the server's player list. `press` and `labelled` come from the shared helpers,
 * and `type` writes into whichever edit box has focus.
 */
package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.labelled;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.press;

import com.beltatix.zenkai.client.gui.screens.InstantTransmissionMenuScreen;
import com.beltatix.zenkai.client.gui.screens.PartyScreen;
import com.beltatix.zenkai.client.gui.screens.PlayerBodyScreen;
import com.beltatix.zenkai.client.gui.screens.ShenlongWishScreen;
import com.beltatix.zenkai.client.gui.screens.wishes.RevivePlayerWishScreen;
import com.beltatix.zenkai.client.input.KeyBindings;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.party.PartyManager;
import com.beltatix.zenkai.feature.player.OtherworldManager;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.stats.ChooseRacePacket;
import com.beltatix.zenkai.feature.wishes.WishSessions;
import com.beltatix.zenkai.registry.ModBlocks;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The jobs that need a second player online beside the client's own: its party, its body and its revival. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class HostSecondPlayerGameTests {

    /**
     * Holds only static test methods and is never instantiated.
     */
    private HostSecondPlayerGameTests() {}

    /**
     * The client's player, a new human standing in the test's area (so the other player there is in sight of its
     * client); {@code restore[0]} gives back its data, place, party and screen.
     */
    private static ServerPlayer dev(GameTestHelper helper, Runnable[] restore) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = ZenkaiGameTestHelpers.dev(helper);
        PlayerStatsAttachment stats = PlayerStatsAttachment.get(sp);
        Vec3 from = sp.position();
        float yRot = sp.getYRot(), xRot = sp.getXRot();
        // A copy, so later changes to the held stack do not alter what is given back.
        ItemStack hand = sp.getMainHandItem().copy();
        // Order in the closure: leave any party, give back the held item, then the stats and
        // place. Then sync, so the client gets the old stats, and last close the screen.
        restore[0] = () -> {
            leaveParty(sp, sp.getUUID());
            sp.setItemInHand(InteractionHand.MAIN_HAND, hand);
            mc.player.setItemInHand(InteractionHand.MAIN_HAND, hand.copy()); // the client's too, which the body's menu handed the shovel
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), stats);
            sp.teleportTo(sp.serverLevel(), from.x, from.y, from.z, yRot, xRot);
            mc.player.setPos(from.x, from.y, from.z); // the client's player goes back with it, as the next tick would take it
            PlayerLifeCycle.sync(sp);
            mc.setScreen(null);
        };
        // A fresh attachment, then the race-choice packet handled with a fake context, so `HUMAN`
        // is set through the same handler a client's choice goes through.
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), new PlayerStatsAttachment());
        ChooseRacePacket.handle(new ChooseRacePacket(Race.HUMAN), ZenkaiGameTestHelpers.fakeCtx(sp));
        // Relative (3, 0, 1), inside the test's area where the mock player is spawned.
        BlockPos at = helper.absolutePos(new BlockPos(3, 0, 1));
        sp.teleportTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        return sp;
    }

    /**
     * Does nothing when the id is in no party.
     */
    private static void leaveParty(ServerPlayer sp, UUID id) {
        PartyManager pm = PartyManager.get(sp.getServer());
        PartyManager.Party party = pm.partyOf(id);
        if (party != null) pm.removeMember(party, id);
    }

    /**
     * Makes a party for `sp` and adds the mate to it.
     */
    private static void party(ServerPlayer sp, ServerPlayer mate) {
        PartyManager pm = PartyManager.get(sp.getServer());
        pm.addMember(pm.createFor(sp.getUUID()), mate.getUUID());
    }

    /**
     * Inserts into every focused `EditBox` of the current screen, and does nothing when none has
     * focus.
     */
    private static void type(String text) {
        for (GuiEventListener w : Minecraft.getInstance().screen.children())
            if (w instanceof EditBox box && box.isFocused()) box.insertText(text);
    }

    /** Holding the key still for 2 s lists the party mate by name; choosing it puts the player beside the mate. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 100)
    public static void instantTransmissionToAnOnlinePartyMate(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        Runnable[] restore = new Runnable[1];
        ServerPlayer sp = dev(helper, restore);
        ServerPlayer mate = helper.makeMockServerPlayerInLevel();
        // With the player at relative (3, 0, 1) and the mate at (14, 0, 14), they start about
        // sqrt(11² + 13²) ≈ 17 blocks apart.
        BlockPos far = helper.absolutePos(new BlockPos(14, 0, 14));
        mate.teleportTo(far.getX() + 0.5, far.getY(), far.getZ() + 0.5);
        // Sets the skill level on the live attachment, then syncs it to the client.
        PlayerStatsAttachment.get(sp).skills().setLevel("instant_transmission", 2);
        PlayerLifeCycle.sync(sp);
        party(sp, mate);
        // Held for 45 ticks before release, past the 2 s (40 ticks) hold the test describes.
        KeyBindings.INSTANT_TRANSMISSION.setDown(true);
        helper.runAfterDelay(45, () -> {
            KeyBindings.INSTANT_TRANSMISSION.setDown(false);
            try {
                helper.assertTrue(mc.screen instanceof InstantTransmissionMenuScreen, "Still with the key for 2 s opens the menu: " + mc.screen);
                press(labelled(mate.getScoreboardName()));
                // A squared distance under 4.0 means within 2 blocks of the mate.
                helper.assertTrue(sp.distanceToSqr(mate) < 4.0, "Beside the mate: " + Math.sqrt(sp.distanceToSqr(mate)));
            } finally {
                mate.discard();
                // Removed from the player list as well as discarded, so the mock no longer counts
                // as online for later tests.
                sp.getServer().getPlayerList().getPlayers().remove(mate);
                restore[0].run();
            }
            helper.succeed();
        });
    }

    /** The other player dies; with a shovel the player buries its body from the body's screen and gains alignment. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 100)
    public static void buryingAnotherPlayersBodyRaisesAlignment(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        Runnable[] restore = new Runnable[1];
        ServerPlayer sp = dev(helper, restore);
        ServerPlayer mate = helper.makeMockServerPlayerInLevel();
        int grace = ServerConfig.PERMADEATH_OWNER_GRACE_SECONDS.get();
        // Set to 0 for this test; `back` puts the old value back.
        ServerConfig.PERMADEATH_OWNER_GRACE_SECONDS.set(0);
        // Shared by the failure path and the delayed check. On failure no delayed check is
        // scheduled, so the config, party, mock and dev state are restored once either way.
        Runnable back = () -> {
            ServerConfig.PERMADEATH_OWNER_GRACE_SECONDS.set(grace);
            leaveParty(sp, mate.getUUID());
            mate.discard();
            sp.getServer().getPlayerList().getPlayers().remove(mate);
            restore[0].run();
        };
        try {
            // The party is made after the death, so the player sees no ally die (a rage awakening would stun it).
            mate.kill();
            party(sp, mate);
            List<PlayerBodyEntity> bodies = helper.getLevel().getEntitiesOfClass(PlayerBodyEntity.class, mate.getBoundingBox().inflate(4),
                    b -> b.owner().filter(mate.getUUID()::equals).isPresent());
            helper.assertTrue(bodies.size() == 1, "The dead mate leaves a body: " + bodies.size());
            sp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SHOVEL));
            // Handled as if the client interacted with the body by its entity id, holding the
            // shovel.
            sp.connection.handleInteract(bodies.get(0).getId(), false, InteractionHand.MAIN_HAND, false);
            helper.assertTrue(mc.screen instanceof PlayerBodyScreen, "The mate's body opens its screen: " + mc.screen);
            // Burial then takes `PERMADEATH_BURY_TICKS`, so the check waits one tick longer than
            // that.
            press(labelled("zenkai.body.bury"));
        } catch (RuntimeException | Error e) {
            back.run();
            throw e;
        }
        helper.runAfterDelay(ServerConfig.PERMADEATH_BURY_TICKS.get() + 1, () -> {
            // Read before `back` runs, because the restore replaces the stats attachment.
            int alignment = PlayerStatsAttachment.get(sp).getAlignment();
            back.run();
            // Equality with the whole configured value expects the fresh human to start from
            // alignment 0.
            helper.assertTrue(alignment == ServerConfig.PERMADEATH_BURY_ALIGNMENT.get(), "Burying another's body raises alignment: " + alignment);
            helper.succeed();
        });
    }

    /** The other player is dead in the other world; the player's dragon revives it by the name typed on the wish's screen. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void theReviveWishRevivesTheOtherPlayer(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        Runnable[] restore = new Runnable[1];
        ServerPlayer sp = dev(helper, restore);
        ServerLevel level = sp.serverLevel();
        ServerPlayer mate = helper.makeMockServerPlayerInLevel();
        BlockPos balls = helper.absolutePos(new BlockPos(6, 0, 1));
        // The day time is saved so the `finally` can set it back after the wish.
        long time = level.getDayTime();
        try {
            // Dead, it respawned in the other world (permadeath's respawn).
            OtherworldManager.anchorInOtherworld(mate);
            level.setBlock(balls, ModBlocks.ALL_DRAGON_BALLS.get().defaultBlockState(), 3);
            // Handled as a right-click on the top face of the ball block, which the assertion
            // expects to open the wish screen.
            sp.connection.handleUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(balls), Direction.UP, balls, false));
            helper.assertTrue(mc.screen instanceof ShenlongWishScreen, "The balls call the dragon: " + mc.screen);
            press(labelled("screen.zenkai.option.revive_player"));
            helper.assertTrue(mc.screen instanceof RevivePlayerWishScreen, "The wish asks for a name: " + mc.screen);
            type(mate.getScoreboardName());
            press(labelled("screen.zenkai.confirm"));
            // Both conditions must hold: the mate is in the overworld and its stats no longer mark
            // it in the other world.
            helper.assertTrue(mate.level() == level.getServer().overworld() && !PlayerStatsAttachment.get(mate).isInOtherworld(),
                    "The mate lives again on Earth: " + mate.level().dimension().location());
        } finally {
            // Closes the player's wish session even when a step above failed.
            WishSessions.close(sp);
            level.removeBlock(balls, false);
            level.setDayTime(time);
            mate.discard();
            level.getServer().getPlayerList().getPlayers().remove(mate);
            restore[0].run();
        }
        helper.succeed();
    }

    /** The name typed on the party tab brings the online player into the party, and the tab lists it by name. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void anInviteBringsTheOtherPlayerIntoTheParty(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        Runnable[] restore = new Runnable[1];
        ServerPlayer sp = dev(helper, restore);
        ServerPlayer mate = helper.makeMockServerPlayerInLevel();
        try {
            PartyScreen screen = new PartyScreen();
            mc.setScreen(screen);
            press(labelled("screen.zenkai.party.create"));
            // The screen is ticked by hand after each press, before the next step reads it or the
            // party state.
            screen.tick();
            type(mate.getScoreboardName());
            press(labelled("screen.zenkai.party.invite"));
            screen.tick();
            // The party is looked up through the mate, and the client's player must be among its
            // members.
            PartyManager.Party party = PartyManager.get(sp.getServer()).partyOf(mate.getUUID());
            helper.assertTrue(party != null && party.members.contains(sp.getUUID()), "The invited player is in the party");
            // A fresh `GuiGraphics`, whose `drawnText()` lists the text the screen drew in this
            // render.
            GuiGraphics g = new GuiGraphics(mc);
            mc.screen.render(g, 0, 0, 0f);
            helper.assertTrue(g.drawnText().contains(mate.getScoreboardName()), "The party tab lists the mate: " + g.drawnText());
        } finally {
            leaveParty(sp, mate.getUUID());
            mate.discard();
            sp.getServer().getPlayerList().getPlayers().remove(mate);
            restore[0].run();
        }
        helper.succeed();
    }
}

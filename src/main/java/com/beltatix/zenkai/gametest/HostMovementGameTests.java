package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.dev;

import com.beltatix.zenkai.client.ReincarnationGate;
import com.beltatix.zenkai.client.gui.screens.DialogueScreen;
import com.beltatix.zenkai.client.gui.screens.MasterScreen;
import com.beltatix.zenkai.client.gui.screens.ZenkaiMenuScreen;
import com.beltatix.zenkai.client.gui.screens.ZenkaiTab;
import com.beltatix.zenkai.client.gui.screens.skilltree.SkillsTreeScreen;
import com.beltatix.zenkai.client.input.KeyBindings;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.content.entity.misc.MasterEntity;
import com.beltatix.zenkai.content.entity.otherworld.UranaiBabaEntity;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.ki.FlyTogglePacket;
import com.beltatix.zenkai.feature.player.OtherworldManager;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillToggles;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * What the host now hands the mod: the client moves its player and the server takes its moves, the player's place is
 * saved, a screen keeps the mouse's clicks, an entity goes by its kind's name, and the mouse drags and scrolls a canvas.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class HostMovementGameTests {

    private HostMovementGameTests() {}

    /** Dev as a Saiyan with a chosen race (no race choice opens) and full bars, on both sides; returns the stats to put back. */
    private static CompoundTag saiyan(ServerPlayer sp) {
        CompoundTag old = PlayerStatsAttachment.get(sp).save();
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        att.setRace(Race.SAIYAN);
        att.setRaceChosen(true);
        att.refillOnRespawn();
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
        PlayerLifeCycle.sync(sp);
        return old;
    }

    private static void restore(ServerPlayer sp, CompoundTag old) {
        PlayerStatsAttachment back = new PlayerStatsAttachment();
        back.load(old);
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), back);
        PlayerLifeCycle.sync(sp);
    }

    /** In the air, the fly key holds the player up and the cruise key flies it forward; the server's player goes with it. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 60)
    public static void cruiseFlightMovesTheServersPlayer(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = dev(helper);
        CompoundTag old = saiyan(sp);
        Vec3 from = sp.position();
        float yaw = mc.player.getYRot(), pitch = mc.player.getXRot();
        mc.setScreen(null);
        mc.player.setYRot(0F);
        mc.player.setXRot(0F);
        sp.teleportTo(from.x, from.y + 20, from.z);
        KeyBindings.FLY.click();
        helper.runAfterDelay(4, KeyBindings.FLY_CRUISE::click);
        helper.runAfterDelay(14, () -> {
            double y = sp.getY(), z = sp.getZ();
            FlyTogglePacket.applyAbilities(sp, false);
            restore(sp, old);
            sp.teleportTo(from.x, from.y, from.z);
            mc.player.setDeltaMovement(Vec3.ZERO);
            mc.player.setYRot(yaw);
            mc.player.setXRot(pitch);
            helper.assertTrue(z > from.z + 2, "Cruising, the server's player flies forward: z " + z + " from " + from.z);
            helper.assertTrue(y > from.y + 19, "Flying, the player keeps its height: y " + y + " from " + (from.y + 20));
            helper.succeed();
        });
    }

    /** A player of the other world is saved there with its place, and read back there when it joins again. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aSavedPlayerComesBackWhereItStood(GameTestHelper helper) {
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        OtherworldManager.anchorInOtherworld(sp);
        ServerLevel otherworld = sp.serverLevel();
        sp.teleportTo(otherworld, 3.5, sp.getY(), 2.5, 90F, 0F);
        var players = sp.getServer().getPlayerList();
        players.save(sp);
        ServerPlayer again = new ServerPlayer(sp.getServer(), helper.getLevel(), sp.getGameProfile());
        players.load(again);
        try {
            helper.assertTrue(again.level() == otherworld && helper.getLevel() != otherworld, "It joins in the other world: " + again.level().dimension());
            helper.assertTrue(again.position().equals(sp.position()) && again.getYRot() == 90F, "It stands where it stood: " + again.position());
            helper.assertTrue(PlayerStatsAttachment.get(again).isInOtherworld(), "The mod still has it in the other world");
        } finally {
            again.discard();
            sp.discard();
            players.getPlayers().remove(sp);
        }
        helper.succeed();
    }

    /** Over an open screen a right-click uses nothing in the world, then or once it closes; with no screen it talks to the master. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 40)
    public static void aClickOverAScreenUsesNothing(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = dev(helper);
        CompoundTag old = saiyan(sp);
        float yaw = mc.player.getYRot(), pitch = mc.player.getXRot();
        MasterEntity kami = ModEntities.MASTER.get().create(sp.level());
        kami.moveTo(sp.getX(), sp.getY(), sp.getZ() + 2, 180F, 0F);
        sp.level().addFreshEntity(kami);
        mc.player.setYRot(0F);
        mc.player.setXRot(0F);
        mc.setScreen(ZenkaiMenuScreen.createScreen(ZenkaiTab.STATS));
        mc.mouseHandler.moveTo(0, 0);
        mc.mouseHandler.click(1);
        helper.runAfterDelay(1, () -> mc.setScreen(null));
        helper.runAfterDelay(4, () -> {
            helper.assertFalse(mc.screen instanceof MasterScreen, "The click over the menu did not reach the master");
            mc.mouseHandler.click(1);
        });
        helper.runAfterDelay(8, () -> {
            boolean talked = mc.screen instanceof MasterScreen;
            mc.setScreen(null);
            kami.discard();
            restore(sp, old);
            mc.player.setYRot(yaw);
            mc.player.setXRot(pitch);
            helper.assertTrue(talked, "With no screen the same click talks to the master: " + mc.screen);
            helper.succeed();
        });
    }

    /** An entity goes by its kind's name: Baba's dialogue is titled with it, not with a Java class. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void anEntityGoesByItsKindsName(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = dev(helper);
        UranaiBabaEntity baba = ModEntities.URANAI_BABA.get().create(sp.level());
        baba.moveTo(sp.getX(), sp.getY(), sp.getZ() + 2, 180F, 0F);
        sp.level().addFreshEntity(baba);
        ReincarnationGate.suppress(20);
        baba.interact(sp, InteractionHand.MAIN_HAND);
        helper.runAfterDelay(1, () -> {
            String title = mc.screen instanceof DialogueScreen ? mc.screen.getTitle().getString() : String.valueOf(mc.screen);
            mc.setScreen(null);
            baba.discard();
            helper.assertTrue(title.equals("entity.zenkai.uranai_baba"), "Baba's dialogue bears her kind's name: " + title);
            helper.succeed();
        });
    }

    /**
     * On the Skills tab's own board, a ki weapon's switch out of the view is reached by the mouse: the wheel zooms out around
     * the mouse and a click there turns it off; zoomed back, a drag brings it into the view and a click turns it on.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void scrollAndDragReachASwitchOutOfView(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = dev(helper);
        CompoundTag old = saiyan(sp);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        for (String id : new String[] {"ki_infuse", "ki_fist", "ki_mace"}) att.skills().grantAdmin(id, 1);
        att.toggles().add("ki_mace");
        PlayerLifeCycle.sync(sp);
        ClientConfig.markTutorialSeen("skills_tree");
        mc.setScreen(ZenkaiMenuScreen.createScreen(ZenkaiTab.SKILLS));
        SkillsTreeScreen screen = (SkillsTreeScreen) mc.screen;
        try {
            screen.devSetMine(true);
            // Where the switch shows with Kami's corner in view, then with Toribot's, where it is off the screen.
            int[] in = screen.devFocus(0, "ki_mace@mine"), out = screen.devFocus(3, "ki_mace@mine");
            helper.assertTrue(out[1] < 0, "The switch is out of the view: " + out[1]);
            // The wheel turns below the switch's spot, so zoomed out the switch lands in the view under its header.
            int ax = in[0], ay = in[1] + 60;
            mc.mouseHandler.scroll(ax, ay, -1);
            mc.mouseHandler.moveTo(ax + (out[0] - ax) / 2.0, ay + (out[1] - ay) / 2.0);
            mc.mouseHandler.click(0);
            helper.assertFalse(SkillToggles.isOn(sp, "ki_mace"), "Zoomed out, a click reaches the switch and turns the weapon off");
            mc.mouseHandler.scroll(ax, ay, 1);
            mc.mouseHandler.drag(in[0], in[1], in[0] + in[0] - out[0], in[1] + in[1] - out[1]);
            mc.mouseHandler.moveTo(in[0], in[1]);
            mc.mouseHandler.click(0);
            helper.assertTrue(SkillToggles.isOn(sp, "ki_mace"), "Dragged into the view, a click turns it on again");
        } finally {
            screen.devSetMine(false);
            mc.setScreen(null);
            restore(sp, old);
        }
        helper.succeed();
    }
}

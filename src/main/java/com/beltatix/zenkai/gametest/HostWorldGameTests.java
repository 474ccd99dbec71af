package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.gui.menu.StackWishMenu;
import com.beltatix.zenkai.content.entity.misc.MasterEntity;
import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.beltatix.zenkai.feature.combat.ComboTracker;
import com.beltatix.zenkai.registry.ModEntities;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * What the host's world does as the game's: a new menu closes the open one, mobs fall, the level keeps its entities and
 * time, and the overworld's floor lies wherever a player goes.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class HostWorldGameTests {

    private HostWorldGameTests() {}

    /** A menu opened over the wish's one-slot menu closes it first, so the item left in its slot goes back to the player. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aNewMenuClosesTheOpenOne(GameTestHelper helper) {
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        SimpleMenuProvider wish = new SimpleMenuProvider((id, inv, p) -> new StackWishMenu(id, inv), Component.empty());
        sp.openMenu(wish);
        sp.containerMenu.getSlot(0).set(new ItemStack(Items.COAL, 3));
        sp.openMenu(wish);
        ItemStack back = sp.getInventory().getItem(0);
        helper.assertTrue(back.is(Items.COAL) && back.getCount() == 3, "The old menu's item is back in the inventory: " + back);
        helper.succeed();
    }

    /** A master launched by a combo finisher flies off and falls back to the ground, as a player does. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aKnockedBackMobFallsBack(GameTestHelper helper) {
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        MasterEntity master = ModEntities.MASTER.get().create(helper.getLevel());
        master.moveTo(sp.getX(), sp.getY(), sp.getZ() + 2, 0F, 0F);
        helper.getLevel().addFreshEntity(master);
        ComboTracker.queueFinisher(sp, master);
        sp.doTick();
        helper.runAfterDelay(40, () -> {
            helper.assertTrue(master.getZ() > sp.getZ() + 4, "The finisher pushed it away: z " + master.getZ());
            helper.assertTrue(master.getY() == sp.getY() && master.onGround(), "It is back on the ground: y " + master.getY());
            helper.succeed();
        });
    }

    /** A body left in the world comes back with its loot, and the clocks with it, when the level is saved and read back. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aSavedLevelKeepsItsBodyAndTime(GameTestHelper helper) throws java.io.IOException {
        ServerLevel level = helper.getLevel();
        PlayerBodyEntity body = ModEntities.PLAYER_BODY.get().create(level);
        body.configure(java.util.UUID.randomUUID(), "Bob", "human", "", "", 1.0F, level.getGameTime());
        body.insert(new ItemStack(Items.COAL, 3));
        level.addFreshEntity(body);
        long day = level.getDayTime();
        level.save();
        body.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        level.setDayTime(day + 1000);
        level.load();
        helper.assertTrue(level.getDayTime() == day, "The day time is read back: " + level.getDayTime() + " for " + day);
        helper.assertTrue(level.getEntity(body.getUUID()) instanceof PlayerBodyEntity back && back.inventory().getItem(0).is(Items.COAL),
                "The body is back with its loot");
        helper.succeed();
    }

    /** Far from spawn and from the test areas, a player put at height 64 stands on the overworld's floor. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aFarPlayerStandsOnTheFloor(GameTestHelper helper) {
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        sp.teleportTo(sp.getX(), 64, sp.getZ() + 300);
        for (int i = 0; i < 10; i++) sp.doTick();
        helper.assertTrue(sp.getY() == 64 && sp.onGround(), "It stands on the floor: y " + sp.getY());
        helper.succeed();
    }
}

package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.gui.menu.StackWishMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Items dropped in the host's world as the game's: of the kind minecraft:item, they fall, a player takes them, the level keeps them. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class HostItemsGameTests {
    private HostItemsGameTests() {}

    /** A dead player's stack wish item drops as a minecraft:item, falls to the ground, and a player standing there takes it back. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aDeadPlayersStackWishItemFallsAndIsTakenBack(GameTestHelper helper) {
        ServerPlayer dead = helper.makeMockServerPlayerInLevel();
        dead.openMenu(new SimpleMenuProvider((id, inv, p) -> new StackWishMenu(id, inv), Component.empty()));
        dead.containerMenu.getSlot(0).set(new ItemStack(Items.COAL, 3));
        dead.kill();
        dead.closeContainer();
        ItemEntity item = helper.getLevel().getEntitiesOfClass(ItemEntity.class, dead.getBoundingBox().inflate(3), i -> i.getItem().is(Items.COAL)).get(0);
        helper.assertTrue(item.getType() == EntityType.ITEM, "The drop is a minecraft:item: " + item.getType());
        ServerPlayer taker = helper.makeMockServerPlayerInLevel();
        helper.runAfterDelay(41, () -> {
            helper.assertTrue(item.onGround() && item.getY() == taker.getY(), "It fell to the ground: y " + item.getY());
            taker.doTick();
            helper.assertTrue(item.isRemoved() && taker.getInventory().countItem(Items.COAL) == 3, "The player took it: " + taker.getInventory().countItem(Items.COAL));
            helper.succeed();
        });
    }

    /** A player's drop can't be taken before its pick-up delay is over. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aDropIsNotTakenDuringItsPickUpDelay(GameTestHelper helper) {
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        ItemEntity item = sp.drop(new ItemStack(Items.COAL, 3), true, false);
        sp.doTick();
        helper.assertTrue(!item.isRemoved() && sp.getInventory().countItem(Items.COAL) == 0, "Not taken yet");
        helper.succeed();
    }

    /** What does not fit in the player's inventory stays on the ground. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void whatDoesNotFitStaysOnTheGround(GameTestHelper helper) {
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        for (int i = 0; i < 36; i++) sp.getInventory().setItem(i, new ItemStack(Items.DIAMOND, 64));
        sp.getInventory().setItem(0, new ItemStack(Items.COAL, 63));
        ItemEntity item = sp.spawnAtLocation(new ItemStack(Items.COAL, 3));
        helper.runAfterDelay(11, () -> {
            sp.doTick();
            helper.assertTrue(sp.getInventory().countItem(Items.COAL) == 64 && !item.isRemoved() && item.getItem().getCount() == 2,
                    "One coal taken, two left: " + item.getItem().getCount());
            helper.succeed();
        });
    }

    /** An item lying in the world comes back when the level is saved and read back. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aSavedLevelKeepsItsItems(GameTestHelper helper) throws java.io.IOException {
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(BlockPos.ZERO);
        ItemEntity item = new ItemEntity(level, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, new ItemStack(Items.COAL, 3));
        level.addFreshEntity(item);
        level.save();
        item.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        level.load();
        helper.assertTrue(level.getEntity(item.getUUID()) instanceof ItemEntity back && back.getItem().is(Items.COAL) && back.getItem().getCount() == 3,
                "The item is back");
        helper.succeed();
    }
}

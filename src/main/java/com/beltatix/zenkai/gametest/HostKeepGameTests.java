/*
 * Game tests that check the mod's content survives the host's own save, load and respawn paths.
 * One test writes a mock player and the level to disk, wipes the live copies, reads them back and
 * compares slot by slot and block by block. The other kills the player from dev(helper) with the
 * stack wish menu open and respawns it through the death screen. Both change shared server state
 * (a player data file, the keepInventory rule, that player's inventory) and undo it, so tests run
 * after them start from the same world.
 */
package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.labelled;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.press;

import com.beltatix.zenkai.client.gui.menu.StackWishMenu;
import com.beltatix.zenkai.content.block.JanembaBubbleBlock;
import com.beltatix.zenkai.content.blockentity.EnergyGeneratorBlockEntity;
import com.beltatix.zenkai.registry.ModBlocks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** What the host keeps as the game does: the player's inventory and the set blocks across a restart, and a respawn's. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class HostKeepGameTests {

    private HostKeepGameTests() {}

    /** The player's coal, a generator with its fuel and a dyed bubble come back when the world is saved and read back. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aSavedWorldKeepsTheInventoryAndTheBlocks(GameTestHelper helper) throws IOException {
        ServerLevel level = helper.getLevel();
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        PlayerList players = level.getServer().getPlayerList();
        // The generator sits at (2, 0, 2) of the test structure, turned into world coordinates;
        // the bubble is the block straight above it.
        BlockPos generator = helper.absolutePos(new BlockPos(2, 0, 2)), bubble = generator.above();
        // Both COLOR and SHINE are set away from the default state, so the == check at the end
        // proves both properties were written and read, not reset.
        BlockState dyed = ModBlocks.HFIL_JANEMBA_BUBBLE.get().defaultBlockState()
                .setValue(JanembaBubbleBlock.COLOR, JanembaBubbleBlock.Color.BLUE).setValue(JanembaBubbleBlock.SHINE, true);
        sp.getInventory().add(new ItemStack(Items.COAL, 4));
        // Flag 3 sends the update to clients and neighbours; the block must be placed first,
        // because the next line casts the block entity that this call creates.
        level.setBlock(generator, ModBlocks.ENERGY_GENERATOR.get().defaultBlockState(), 3);
        ((EnergyGeneratorBlockEntity) level.getBlockEntity(generator)).fuelSlot().setItem(0, new ItemStack(Items.COAL, 3));
        level.setBlock(bubble, dyed, 3);
        // Saving the player and the level before the wipe puts 4 coal, the fuelled generator and
        // the dyed bubble on disk.
        players.save(sp);
        level.save();
        // Clearing the live inventory and blocks means only the two load calls can bring them
        // back.
        sp.getInventory().clearContent();
        level.removeBlock(generator, false);
        level.removeBlock(bubble, false);
        level.load();
        players.load(sp);
        Path world = level.getServer().getWorldPath();
        // Deletes the file that players.save wrote for this mock player, so it does not stay in
        // the world folder.
        Files.delete(world.resolve("playerdata").resolve(sp.getUUID() + ".dat"));
        // add into an empty inventory fills the first free slot, index 0, so that is where the
        // loaded coal should be.
        ItemStack coal = sp.getInventory().getItem(0);
        helper.assertTrue(coal.is(Items.COAL) && coal.getCount() == 4, "The inventory is read back: " + coal);
        helper.assertTrue(level.getBlockEntity(generator) instanceof EnergyGeneratorBlockEntity g && g.fuelSlot().getItem(0).getCount() == 3,
                "The generator is back with its fuel: " + level.getBlockState(generator).getBlock());
        // Block states are shared objects, one per combination of property values, so == holds
        // only if both properties came back unchanged.
        helper.assertTrue(level.getBlockState(bubble) == dyed, "The bubble keeps its dye: " + level.getBlockState(bubble).getValues());
        helper.succeed();
    }

    /**
     * The client's player dies with the stack wish open and respawns from the death screen: the wish's menu is closed
     * (its item leaves the slot), and with keepInventory the new player has the old one's coal.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aRespawnClosesTheMenuAndKeepsTheInventory(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.dev(helper);
        // keepInventory is switched on for the respawn; the finally block below switches it off
        // even if the press throws.
        GameRules.BooleanValue keep = helper.getLevel().getGameRules().getRule(GameRules.RULE_KEEPINVENTORY);
        keep.set(true, helper.getLevel().getServer());
        sp.getInventory().setItem(0, new ItemStack(Items.COAL, 2));
        sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new StackWishMenu(id, inv), Component.empty()));
        StackWishMenu wish = (StackWishMenu) sp.containerMenu;
        wish.getSlot(0).set(new ItemStack(Items.COAL, 3));
        // The callback waits one tick after the kill before pressing respawn.
        sp.kill();
        helper.runAfterDelay(1, () -> {
            try {
                press(labelled("deathScreen.respawn"));
            } finally {
                keep.set(false, helper.getLevel().getServer());
            }
            ServerPlayer back = ZenkaiGameTestHelpers.dev(helper);
            // The stack is read before clearContent; clearing first would empty it and fail the
            // check.
            ItemStack kept = back.getInventory().getItem(0);
            back.getInventory().clearContent(); // the later tests' Dev has empty hands
            // wish still refers to the menu opened before death; its empty slot shows that menu
            // was closed, and back != sp shows the respawn made a new player.
            helper.assertTrue(back != sp && wish.getSlot(0).getItem().isEmpty(), "The wish's menu was closed at the respawn");
            helper.assertTrue(kept.is(Items.COAL), "The coal is kept: " + kept);
            helper.succeed();
        });
    }
}

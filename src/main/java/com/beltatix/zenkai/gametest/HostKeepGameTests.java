package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.content.block.JanembaBubbleBlock;
import com.beltatix.zenkai.content.blockentity.EnergyGeneratorBlockEntity;
import com.beltatix.zenkai.registry.ModBlocks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** What the host keeps as the game does: the player's inventory and the set blocks across a restart. */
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
        BlockPos generator = helper.absolutePos(new BlockPos(2, 0, 2)), bubble = generator.above();
        BlockState dyed = ModBlocks.HFIL_JANEMBA_BUBBLE.get().defaultBlockState()
                .setValue(JanembaBubbleBlock.COLOR, JanembaBubbleBlock.Color.BLUE).setValue(JanembaBubbleBlock.SHINE, true);
        sp.getInventory().add(new ItemStack(Items.COAL, 4));
        level.setBlock(generator, ModBlocks.ENERGY_GENERATOR.get().defaultBlockState(), 3);
        ((EnergyGeneratorBlockEntity) level.getBlockEntity(generator)).fuelSlot().setItem(0, new ItemStack(Items.COAL, 3));
        level.setBlock(bubble, dyed, 3);
        players.save(sp);
        level.save();
        sp.getInventory().clearContent();
        level.removeBlock(generator, false);
        level.removeBlock(bubble, false);
        level.load();
        players.load(sp);
        Path world = level.getServer().getWorldPath();
        Files.delete(world.resolve("level.dat"));
        Files.delete(world.resolve("playerdata").resolve(sp.getUUID() + ".dat"));
        ItemStack coal = sp.getInventory().getItem(0);
        helper.assertTrue(coal.is(Items.COAL) && coal.getCount() == 4, "The inventory is read back: " + coal);
        helper.assertTrue(level.getBlockEntity(generator) instanceof EnergyGeneratorBlockEntity g && g.fuelSlot().getItem(0).getCount() == 3,
                "The generator is back with its fuel: " + level.getBlockState(generator).getBlock());
        helper.assertTrue(level.getBlockState(bubble) == dyed, "The bubble keeps its dye: " + level.getBlockState(bubble).getValues());
        helper.succeed();
    }
}

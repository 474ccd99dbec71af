/*
 * Game tests for tinting a scouter at its bench. The first test opens the bench for a player who
 * has chosen a race, puts a scouter in slot 0 and dyes in the inventory, then calls
 * ScouterTintPacket.handle. Without bench energy nothing changes. With full energy the colour is
 * applied, the quoted dyes are taken and the bench starts working. A reset is refused until 60
 * ticks later. The second test opens the bench on the real client and checks that an e typed into
 * the colour box leaves the screen open.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.gui.menu.ScouterBenchMenu;
import com.beltatix.zenkai.client.gui.screens.ScouterBenchScreen;
import com.beltatix.zenkai.content.blockentity.ScouterBenchBlockEntity;
import com.beltatix.zenkai.feature.sense.ScouterTintCost;
import com.beltatix.zenkai.feature.sense.ScouterTintPacket;
import com.beltatix.zenkai.registry.ModBlocks;
import com.beltatix.zenkai.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.lwjgl.glfw.GLFW;

/** El teñido del scouter en su banco, por el paquete del cliente. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class ScouterTintGameTests {

    private ScouterTintGameTests() {}

    /** Sin energía no tiñe ni cobra; con energía tiñe, cobra los tintes y el banco queda trabajando; luego se restablece. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void tintIsPaidWithDyesAndBenchEnergy(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        // The template-relative position (1,1,1) becomes an absolute position, and flag 3 places
        // the block with block and client updates.
        BlockPos pos = helper.absolutePos(new BlockPos(1, 1, 1));
        helper.getLevel().setBlock(pos, ModBlocks.SCOUTER_BENCH.get().defaultBlockState(), 3);
        // Using the block with a hit at its centre opens the bench menu for sp.
        ModBlocks.SCOUTER_BENCH.get().defaultBlockState().useWithoutItem(helper.getLevel(), sp,
                new BlockHitResult(pos.getCenter(), Direction.UP, pos, false));
        helper.assertTrue(sp.containerMenu instanceof ScouterBenchMenu, "El banco no abrió su menú");
        ScouterBenchMenu menu = (ScouterBenchMenu) sp.containerMenu;
        ScouterBenchBlockEntity bench = (ScouterBenchBlockEntity) helper.getLevel().getBlockEntity(pos);

        // Slot 0 of the menu holds the scouter to be tinted.
        menu.slots.get(0).set(new ItemStack(ModItems.SCOUTER.get()));
        // The quote is taken for the colour without alpha. One extra dye is added, so exactly one
        // must remain after payment: if the quote is 4, 5 go in and 1 is left.
        int dyes = ScouterTintCost.get().quote(0x123456).dyes();
        sp.getInventory().add(new ItemStack(Items.CYAN_DYE, dyes + 1));

        // The packet colour carries 0xFF alpha with the reset flag false, while the stored colour
        // is expected to be 0x123456 without alpha.
        ScouterTintPacket.handle(new ScouterTintPacket(0xFF123456, false), ZenkaiGameTestHelpers.fakeCtx(sp));
        helper.assertTrue(menu.scouter().get(DataComponents.DYED_COLOR) == null, "Tiñó sin energía en el banco");
        helper.assertTrue(sp.getInventory().countItem(Items.CYAN_DYE) == dyes + 1, "Cobró tintes sin energía");

        // Filling the bench to CAPACITY gives it enough energy for the tint.
        bench.receiveEnergy(ScouterBenchBlockEntity.CAPACITY);
        ScouterTintPacket.handle(new ScouterTintPacket(0xFF123456, false), ZenkaiGameTestHelpers.fakeCtx(sp));
        DyedItemColor dyed = menu.scouter().get(DataComponents.DYED_COLOR);
        helper.assertTrue(dyed != null && dyed.rgb() == 0x123456, "El scouter no quedó teñido de 0x123456: " + dyed);
        helper.assertTrue(sp.getInventory().countItem(Items.CYAN_DYE) == 1, "No cobró " + dyes + " tintes");
        // After a tint the bench is busy, which is what blocks the reset attempted next.
        helper.assertTrue(menu.isWorking(), "El banco no quedó trabajando tras teñir");

        // Mientras trabaja no acepta el restablecimiento; al acabar, sí.
        ScouterTintPacket.handle(new ScouterTintPacket(0, true), ZenkaiGameTestHelpers.fakeCtx(sp));
        // The colour must still be there, proving the reset was refused while the bench worked.
        helper.assertTrue(menu.scouter().get(DataComponents.DYED_COLOR) != null, "Restableció con el banco trabajando");
        // The 60-tick wait must outlast the bench's work time, or the reset below is refused
        // again.
        helper.runAfterDelay(60, () -> {
            ScouterTintPacket.handle(new ScouterTintPacket(0, true), ZenkaiGameTestHelpers.fakeCtx(sp));
            helper.assertTrue(menu.scouter().get(DataComponents.DYED_COLOR) == null, "El restablecimiento no quitó el tinte");
            helper.succeed();
        });
    }

    /** La "e" de un color va al cuadro del banco, que sigue abierto: fuera del cuadro, esa tecla lo cerraría. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void typingAColourWithAnEKeepsTheBenchOpen(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        // The server player matching the connected client is used, so the bench screen opens on
        // this client.
        ServerPlayer dev = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        BlockPos pos = helper.absolutePos(new BlockPos(1, 1, 1));
        helper.getLevel().setBlock(pos, ModBlocks.SCOUTER_BENCH.get().defaultBlockState(), 3);
        ModBlocks.SCOUTER_BENCH.get().defaultBlockState().useWithoutItem(helper.getLevel(), dev,
                new BlockHitResult(pos.getCenter(), Direction.UP, pos, false));
        try {
            helper.assertTrue(mc.screen instanceof ScouterBenchScreen, "El banco no abrió su pantalla: " + mc.screen);
            Screen bench = mc.screen;
            // The first EditBox among the screen's children is taken to be the colour box.
            EditBox box = (EditBox) bench.children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
            // The key press goes first, then the character, as with real input. E is the default
            // inventory key, which closes container screens when no text box has focus.
            bench.setFocused(box);
            bench.keyPressed(GLFW.GLFW_KEY_E, 0, 0);
            bench.charTyped('e', 0);
            // Both must hold: the same screen is still open, and the box now reads e.
            helper.assertTrue(mc.screen == bench && box.getValue().equals("e"), "La 'e' cerró el banco: " + mc.screen);
        } finally {
            // The container is closed on the server and the screen cleared on the client, so
            // neither side keeps the bench open.
            dev.closeContainer();
            mc.setScreen(null);
        }
        helper.succeed();
    }
}

package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.dev;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.labelled;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.press;

import com.beltatix.zenkai.client.action.ActionStateClient;
import com.beltatix.zenkai.feature.action.ActionResolver;
import com.beltatix.zenkai.feature.wishes.WishSessions;
import com.beltatix.zenkai.registry.ModBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Partes que el juego ya une: lo que el servidor decide llega al cliente y lo que el cliente cierra, al servidor. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class JoinedPartsGameTests {

    private JoinedPartsGameTests() {}

    /** El servidor mete a Dev en un choque: su cliente lo sabe por su paquete y no camina con la tecla de avanzar. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 40)
    public static void aClashHoldsTheClientsMovement(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = dev(helper);
        Vec3 from = mc.player.position();
        ActionResolver.beginClash(sp, 0);
        mc.options.keyUp.setDown(true);
        helper.runAfterDelay(10, () -> {
            mc.options.keyUp.setDown(false);
            boolean inClash = ActionStateClient.local().inClash();
            Vec3 to = mc.player.position();
            ActionResolver.endClash(sp);
            helper.assertTrue(inClash, "El cliente sabe del choque: " + ActionStateClient.local());
            helper.assertTrue(Math.abs(to.x - from.x) + Math.abs(to.z - from.z) < 1.0E-6, "El choque lo sujeta: " + from + " -> " + to);
            helper.succeedWhen(() -> helper.assertTrue(ActionStateClient.local().isNone(), "Al acabar, el cliente vuelve a reposo"));
        });
    }

    /** El stack es el último deseo: al irse Shen Long su pantalla se cierra y el item de la ranura vuelve a Dev. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void theLastStackWishGivesItsItemBack(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = dev(helper);
        ServerLevel level = sp.serverLevel();
        long time = level.getDayTime();
        BlockPos pos = sp.blockPosition().offset(2, 0, 0);
        BlockState old = level.getBlockState(pos);
        try {
            sp.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 5));
            level.setBlock(pos, ModBlocks.ALL_DRAGON_BALLS.get().defaultBlockState(), 3);
            level.getBlockState(pos).useWithoutItem(level, sp, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            press(labelled("screen.zenkai.option.stack"));
            // Ranura 28: la primera de la barra, tras la del deseo y las 27 del inventario.
            mc.gameMode.handleInventoryMouseClick(mc.player.containerMenu.containerId, 28, 0, ClickType.QUICK_MOVE, mc.player);
            press(labelled("screen.zenkai.confirm"));
            ZenkaiGameTestHelpers.clientTick(null);
            int n = 0;
            for (ItemStack st : sp.getInventory().items) if (st.is(Items.DIAMOND)) n += st.getCount();
            helper.assertTrue(mc.screen == null, "Shen Long se fue y su pantalla se cerró: " + mc.screen);
            helper.assertTrue(n == 64, "La pila llena vuelve a Dev: " + n);
        } finally {
            sp.getInventory().items.replaceAll(st -> st.is(Items.DIAMOND) ? ItemStack.EMPTY : st);
            WishSessions.close(sp);
            mc.setScreen(null);
            level.setBlock(pos, old, 3);
            level.setDayTime(time);
        }
        helper.succeed();
    }
}

/*
 * Drives real client screens from game tests, acting as the process's own client player on the
 * server. Each test opens a screen the way a player would, by a right click on a block or entity.
 * It then presses buttons found by their label text and checks the result on the server. Screens
 * are read from Minecraft.getInstance(), so the tests need a client in the same process and share
 * its one open screen. Each test undoes what it changed (block, inventory, attachments, dimension,
 * open screen) in a finally block.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.gui.screens.GalacticMenuScreen;
import com.beltatix.zenkai.client.gui.screens.PieceConnectorScreen;
import com.beltatix.zenkai.client.gui.screens.PlayerBodyScreen;
import com.beltatix.zenkai.client.gui.screens.ShenlongWishScreen;
import com.beltatix.zenkai.client.gui.screens.wishes.ImmortalWishScreen;
import com.beltatix.zenkai.content.blockentity.PieceConnectorBlockEntity;
import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.beltatix.zenkai.content.entity.misc.SpacePodEntity;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.death.PlayerBodyManager;
import com.beltatix.zenkai.feature.wishes.WishSessions;
import com.beltatix.zenkai.registry.ModBlocks;
import com.beltatix.zenkai.registry.ModDimensions;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Lo que ve el jugador: el servidor abre cada pantalla por su paquete y lo que se pulsa llega al servidor. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class WishScreensGameTests {

    private WishScreensGameTests() {}

    /** Clic derecho en las esferas fundidas: Shen Long abre los deseos; la inmortalidad se pide y se concede. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void wishScreenGrantsImmortality(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        // The client's own player on the server, since the screens open on that player's client.
        ServerPlayer sp = devPlayer(helper);
        ServerLevel level = sp.serverLevel();
        // The real stats are kept and a fresh attachment is set, so the wish starts from a player
        // who is not immortal. The finally block puts the old attachment back and syncs it.
        PlayerStatsAttachment before = PlayerStatsAttachment.get(sp);
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), new PlayerStatsAttachment());
        long time = level.getDayTime();
        // Two blocks east of the player. The old block state there is kept so it can be restored.
        BlockPos pos = sp.blockPosition().offset(2, 0, 0);
        BlockState old = level.getBlockState(pos);
        try {
            level.setBlock(pos, ModBlocks.ALL_DRAGON_BALLS.get().defaultBlockState(), 3);
            // The right click on the fused balls summons Shen Long, and the wish list opens on the
            // client, as the next assert checks.
            rightClick(level, pos, sp);
            helper.assertTrue(mc.screen instanceof ShenlongWishScreen, "Las esferas abren los deseos: " + mc.screen);
            press(helper, mc, b -> b.getMessage().getString().equals("screen.zenkai.option.immortal"));
            helper.assertTrue(mc.screen instanceof ImmortalWishScreen, "La opción abre su confirmación: " + mc.screen);
            press(helper, mc, b -> b.getMessage().getString().equals("screen.zenkai.confirm"));
            helper.assertTrue(PlayerStatsAttachment.get(sp).isImmortal(), "El servidor concedió la inmortalidad");
            // The session may be gone (null) or may still point at the dead dragon; either case
            // means Shen Long left.
            helper.assertTrue(WishSessions.dragonOf(sp) == null || !WishSessions.dragonOf(sp).isAlive(),
                    "Con su único deseo Shen Long se va");
            helper.assertTrue(mc.screen instanceof ShenlongWishScreen, "Confirmar vuelve a la lista: " + mc.screen);
        } finally {
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), before);
            PlayerLifeCycle.sync(sp);
            // Closes any wish session that is still open if an assertion failed before the wish
            // finished.
            WishSessions.close(sp);
            mc.setScreen(null);
            level.setBlock(pos, old, 3);
            // Undoes the night that summoning caused.
            level.setDayTime(time);
        }
        helper.succeed();
    }

    /** Clic derecho en un conector: se cambia socket y orientación en su pantalla y guardar los deja en el bloque. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void pieceConnectorScreenSaves(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = devPlayer(helper);
        ServerLevel level = sp.serverLevel();
        BlockPos pos = sp.blockPosition().offset(2, 0, 0);
        BlockState old = level.getBlockState(pos);
        try {
            level.setBlock(pos, ModBlocks.PIECE_CONNECTOR.get().defaultBlockState(), 3);
            rightClick(level, pos, sp);
            helper.assertTrue(mc.screen instanceof PieceConnectorScreen, "El conector abre su pantalla: " + mc.screen);
            // Every edit box on the screen gets the socket id, which is expected back as
            // zenkai:tower_door.
            for (GuiEventListener w : mc.screen.children()) if (w instanceof EditBox box) box.setValue("zenkai:tower_door");
            // NORTH → SOUTH → WEST → EAST.
            for (int i = 0; i < 3; i++)
                press(helper, mc, b -> b.getMessage().getString().startsWith("screen.zenkai.piece_connector.facing"));
            // The block entity is read right after this press, with no ticks in between. So the
            // saved socket and facing must reach the block during the press itself.
            press(helper, mc, b -> b.getMessage().getString().equals("screen.zenkai.save"));
            PieceConnectorBlockEntity be = (PieceConnectorBlockEntity) level.getBlockEntity(pos);
            helper.assertTrue(be.getSocket().equals(ResourceLocation.fromNamespaceAndPath("zenkai", "tower_door"))
                    && be.getFacing() == Direction.EAST, "Guardado: " + be.getSocket() + " " + be.getFacing());
            helper.assertTrue(mc.screen == null, "Guardar cierra la pantalla");
        } finally {
            mc.setScreen(null);
            level.setBlock(pos, old, 3);
        }
        helper.succeed();
    }

    /** Montado en la nave en el Otromundo, clic derecho abre el menú galáctico y elegir la Tierra despega. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void galacticMenuLaunchesThePod(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = devPlayer(helper);
        ServerLevel home = sp.serverLevel();
        Vec3 at = sp.position();
        // The Otherworld level is taken from the server. The pod is created there before the
        // player moves in.
        ServerLevel otherworld = sp.server.getLevel(ModDimensions.OTHERWORLD_LEVEL);
        SpacePodEntity pod = ModEntities.SPACE_POD.get().create(otherworld);
        try {
            // Player and pod are put at the same point, the centre of column 0,0 at height 100.
            sp.teleportTo(otherworld, 0.5, 100, 0.5, 0f, 0f);
            pod.moveTo(0.5, 100, 0.5, 0f, 0f);
            otherworld.addFreshEntity(pod);
            // The first interact only mounts the player. A second interact while riding opens the
            // menu, as the two asserts check.
            pod.interact(sp, InteractionHand.MAIN_HAND);
            helper.assertTrue(sp.getVehicle() == pod, "El primer clic sube a la nave");
            pod.interact(sp, InteractionHand.MAIN_HAND);
            helper.assertTrue(mc.screen instanceof GalacticMenuScreen, "Ya dentro, abre el menú galáctico: " + mc.screen);
            press(helper, mc, b -> b.getMessage().getString().equals("zenkai.planet.earth"));
            helper.assertTrue(pod.isLaunching(), "Elegir la Tierra lanza la nave");
            helper.assertTrue(mc.screen == null, "Y cierra el menú");
        } finally {
            // The player is dismounted and the pod removed before the teleport back to the saved
            // home level and position.
            mc.setScreen(null);
            sp.stopRiding();
            pod.discard();
            sp.teleportTo(home, at.x, at.y, at.z, 0f, 0f);
        }
        helper.succeed();
    }

    /** Abrir el cuerpo propio muestra su menú; "Tomar todo" se pulsa en la pantalla y el servidor devuelve los items. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void bodyScreenTakesAll(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = devPlayer(helper);
        // Copies of every main-inventory stack. They are used both to count the diamonds already
        // held and to put the inventory back.
        List<ItemStack> saved = sp.getInventory().items.stream().map(ItemStack::copy).toList();
        // Spawns a body for the player in the player's level, holding 3 diamonds.
        PlayerBodyEntity body = PlayerBodyManager.spawnFor(sp, sp.serverLevel(), List.of(new ItemStack(Items.DIAMOND, 3)), null);
        try {
            body.interact(sp, InteractionHand.MAIN_HAND);
            helper.assertTrue(mc.screen instanceof PlayerBodyScreen, "El cuerpo abre su pantalla: " + mc.screen);
            press(helper, mc, b -> b.getMessage().getString().equals("zenkai.body.take_all"));
            // n starts at minus the diamonds held before and adds those held after. For example, 5
            // before and 8 after gives -5 + 8 = 3, the amount taken from the body.
            int n = 0;
            for (ItemStack st : saved) if (st.is(Items.DIAMOND)) n -= st.getCount();
            for (ItemStack st : sp.getInventory().items) if (st.is(Items.DIAMOND)) n += st.getCount();
            helper.assertTrue(n == 3, "Los diamantes vuelven al jugador: " + n);
        } finally {
            mc.setScreen(null);
            // Puts each saved copy back at its index; the copies came from this same list, so the
            // sizes match.
            for (int i = 0; i < saved.size(); i++) sp.getInventory().items.set(i, saved.get(i));
            body.discard();
        }
        helper.succeed();
    }

    /**
     * Finds the server player with the UUID of the client's player; this needs a client player to
     * exist.
     */
    private static ServerPlayer devPlayer(GameTestHelper helper) {
        return helper.getLevel().getServer().getPlayerList().getPlayer(Minecraft.getInstance().player.getUUID());
    }

    /**
     * Calls the block state's no-item use directly, with a hit at the block's centre on its top
     * face, as a right click would.
     */
    private static void rightClick(ServerLevel level, BlockPos pos, ServerPlayer sp) {
        level.getBlockState(pos).useWithoutItem(level, sp, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * Presses the first active button, in children order, that matches the predicate, and fails
     * the test if none does. Unlike ZenkaiGameTestHelpers.press, it does not check visibility.
     */
    private static void press(GameTestHelper helper, Minecraft mc, Predicate<AbstractButton> which) {
        for (GuiEventListener w : mc.screen.children()) {
            if (w instanceof AbstractButton b && b.active && which.test(b)) {
                b.onPress();
                return;
            }
        }
        helper.fail("No hay botón así en " + mc.screen);
    }
}

package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.input.KeyBindings;
import com.beltatix.zenkai.content.entity.misc.SpacePodEntity;
import com.beltatix.zenkai.registry.ModBlocks;
import com.beltatix.zenkai.registry.ModEntities;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** What the player's hands, clicks and held keys reach: a dragon ball placed from the hand, a use click on a clash fighter, the pod's descend key. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class HostInputsGameTests {

    private HostInputsGameTests() {}

    /** The H of the seven balls around the centre (x, z); the fourth is the centre. */
    private static final int[][] H = {{-1, -1}, {1, -1}, {-1, 0}, {0, 0}, {1, 0}, {-1, 1}, {1, 1}};

    private static final List<Supplier<Block>> EARTH = List.of(
            ModBlocks.DRAGON_BALL_1, ModBlocks.DRAGON_BALL_2, ModBlocks.DRAGON_BALL_3,
            ModBlocks.DRAGON_BALL_4, ModBlocks.DRAGON_BALL_5, ModBlocks.DRAGON_BALL_6,
            ModBlocks.DRAGON_BALL_7);

    /** A ball the world sets does not close the H; the same ball placed from a player's hand fuses the set. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aBallPlacedFromTheHandClosesTheH(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        BlockPos center = helper.absolutePos(new BlockPos(3, 1, 3));
        for (int i = 0; i < H.length; i++) {
            if (i != 3) level.setBlock(center.offset(H[i][0], 0, H[i][1]), EARTH.get(i).get().defaultBlockState(), 3);
        }
        level.setBlock(center.below(), Blocks.STONE.defaultBlockState(), 3);

        level.setBlock(center, ModBlocks.DRAGON_BALL_4.get().defaultBlockState(), 3);
        helper.assertTrue(level.getBlockState(center).is(ModBlocks.DRAGON_BALL_4.get())
                && level.getBlockState(center.offset(-1, 0, -1)).is(ModBlocks.DRAGON_BALL_1.get()), "Set by the world, the balls stay");
        level.removeBlock(center, false);

        sp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.DRAGON_BALL_4.get()));
        BlockHitResult top = new BlockHitResult(Vec3.atCenterOf(center.below()), Direction.UP, center.below(), false);
        sp.getMainHandItem().getItem().useOn(new UseOnContext(sp, InteractionHand.MAIN_HAND, top));
        helper.assertTrue(level.getBlockState(center).is(ModBlocks.ALL_DRAGON_BALLS.get()), "Placed from the hand, the set fuses");
        helper.assertTrue(level.getBlockState(center.offset(-1, 0, -1)).isAir(), "The other six balls are used up");
        helper.assertTrue(sp.getMainHandItem().isEmpty(), "The ball left the hand");
        helper.succeed();
    }

    /** Aiming at a fighter of a clash, a use click asks to join it instead of using the hand; aiming away, it does not. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 100)
    public static void aUseClickOnAClashFighterAsksToJoin(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        float yRot = mc.player.getYRot(), xRot = mc.player.getXRot();
        mc.setScreen(null);
        // The joined player has no race yet: keep the race choice from opening over the test.
        com.beltatix.zenkai.client.ReincarnationGate.suppress(20);
        sp.setYRot(0F);
        sp.setXRot(0F);
        sp.getServer().getCommands().performPrefixedCommand(sp.createCommandSourceStack(), "zenkai debug dummy clash beam");
        Entity fighter = sp.level().getEntitiesOfClass(com.beltatix.zenkai.content.entity.misc.ShadowCloneEntity.class,
                sp.getBoundingBox().inflate(16)).stream().findFirst().orElse(null);
        helper.assertTrue(fighter != null, "The debug clash has its fighters");

        mc.player.setYRot(180F);
        mc.player.setXRot(-90F);
        // The beams meet and the clash orb forms a few ticks after the shots.
        helper.runAfterDelay(8, () -> {
            InputEvent.InteractionKeyMappingTriggered away = use(mc);
            helper.assertFalse(away.isCanceled(), "Looking at the sky, the use click is the hand's");
            mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, fighter.getBoundingBox().getCenter());
        });
        helper.runAfterDelay(10, () -> {
            try {
                helper.assertTrue(use(mc).isCanceled(), "Aimed at a fighter, the use click becomes the join request");
            } finally {
                mc.player.setYRot(yRot);
                mc.player.setXRot(xRot);
            }
            helper.succeed();
        });
    }

    /** A right-click boards the space pod; holding the descend key, its pilot brings it down. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 100)
    public static void holdingDescendLowersThePilotedPod(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        mc.setScreen(null);
        // The joined player has no race yet: keep the race choice from opening over the test.
        com.beltatix.zenkai.client.ReincarnationGate.suppress(20);
        SpacePodEntity pod = ModEntities.SPACE_POD.get().create(sp.level());
        pod.moveTo(sp.getX(), sp.getY(), sp.getZ(), 0F, 0F);
        sp.level().addFreshEntity(pod);
        sp.interactOn(pod, InteractionHand.MAIN_HAND);
        helper.assertTrue(sp.getVehicle() == pod, "The right-click boards the pod");
        double y = pod.getY();
        KeyBindings.DESCEND.setDown(true);
        helper.runAfterDelay(5, () -> {
            try {
                helper.assertTrue(pod.getY() < y, "Held, the descend key lowers the pod: y=" + pod.getY() + " from " + y);
            } finally {
                KeyBindings.DESCEND.setDown(false);
                sp.stopRiding();
                pod.discard();
            }
            helper.succeed();
        });
    }

    private static InputEvent.InteractionKeyMappingTriggered use(Minecraft mc) {
        return NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, mc.options.keyUse, InteractionHand.MAIN_HAND));
    }
}

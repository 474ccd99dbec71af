/*
 * Game tests that drive the running client and its integrated server together. Each test changes a
 * player's stats attachment, the camera, a block, a config value or a gamerule, then acts through
 * keys, packets, commands or screen input. It then asserts on the frame's log of draws, on world
 * state or on the player's position. Checks that need the client to catch up with synced state or
 * with movement wait in `runAfterDelay` callbacks, and the test succeeds only after them. Changes
 * to the client, the dev player, config values and the gamerule are put back in `finally` blocks,
 * or in a `catch` that rethrows, so later tests start from the same state.
 */
package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.dev;

import com.beltatix.zenkai.client.ReincarnationGate;
import com.beltatix.zenkai.client.gui.screens.BodyColorsScreen;
import com.beltatix.zenkai.compat.CuriosCompat;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.player.death.CarriedBodySyncPacket;
import com.beltatix.zenkai.feature.player.death.PlayerBodyBury;
import com.beltatix.zenkai.feature.player.death.PlayerBodyCarry;
import com.beltatix.zenkai.feature.player.death.PlayerBodyManager;
import com.beltatix.zenkai.registry.ModBlocks;
import com.beltatix.zenkai.registry.ModItems;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.json.typeadapter.KeyFramesAdapter;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.GeometryTree;

/**
 * What the host now hands the mod in play: the third-person frame with the player's layers and pose, block entity
 * renderers, Curios's death drops, /gamerule, a typed colour, the bucket, the shovel and a player's fall onto a cloud.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class HostPlayGameTests {

    /**
     * Holds only static test methods and is never instantiated.
     */
    private HostPlayGameTests() {}

    /** The perspective key puts the camera behind the player; the next frame draws a carried body on its shoulders. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void thirdPersonFrameDrawsTheCarriedBody(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = dev(helper);
        mc.setScreen(null);
        // The joined player has no race yet: keep the race choice from opening over the test.
        ReincarnationGate.suppress(20);
        // The body belongs to a separate mock player, not to the dev player who carries it, and it
        // is spawned with an empty item list.
        PlayerBodyEntity body = PlayerBodyManager.spawnFor(helper.makeMockServerPlayerInLevel(), helper.getLevel(), List.of(), null);
        // This attaches the body to the dev player; the `finally` removes the `CARRIED_BODY` data
        // and sends the sync packet, so the client stops drawing it for later tests.
        PlayerBodyCarry.pickUp(sp, body);
        // `click()` only queues a press, and the camera type changes when the client handles the
        // key on its next tick, which is why the checks wait one tick.
        mc.options.keyTogglePerspective.click();
        helper.runAfterDelay(1, () -> {
            try {
                helper.assertTrue(mc.options.getCameraType() == CameraType.THIRD_PERSON_BACK, "F5 puts the camera behind the player");
                // `drawn()` returns one log line per drawn thing. Lines starting with `#<id> `
                // belong to the entity with that id, so the check is tied to the client's player
                // rather than to the body entity itself.
                mc.gameRenderer.render(DeltaTracker.ZERO, true);
                helper.assertTrue(mc.gameRenderer.drawn().stream().anyMatch(l -> l.startsWith("#" + mc.player.getId() + " ")
                        && l.contains("CarriedBodyLayer: entity_cutout_no_cull")), "The carried body is drawn: " + mc.gameRenderer.drawn());
            } finally {
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                sp.removeData(ZenkaiDataAttachments.CARRIED_BODY.get());
                CarriedBodySyncPacket.send(sp);
                // Clears every effect on the dev player, so nothing from the carry outlasts the
                // test.
                sp.removeAllEffects();
            }
            // Reached only when both assertions passed; a failed assertion still runs the
            // `finally` and then fails the test.
            helper.succeed();
        });
    }

    /** In third person the race layer draws the player's race pieces, zenkai:<race>_<slot>, one for each armour slot. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void thirdPersonFrameDrawsTheRacePieces(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = dev(helper);
        // The old attachment is kept to be put back; a fresh one with the race set and marked
        // chosen replaces it for the test.
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        att.setRace(Race.NAMEKIAN);
        att.setRaceChosen(true);
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
        // Pushes the new stats toward the client, whose race layer reads them; the render waits
        // one tick so the client has them.
        PlayerLifeCycle.sync(sp);
        mc.setScreen(null);
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        helper.runAfterDelay(1, () -> {
            try {
                mc.gameRenderer.render(DeltaTracker.ZERO, true);
                // All four textures must appear on the same line as the client player's
                // `RaceBodyLayer`. For `NAMEKIAN` these are
                // `zenkai:textures/models/races/namekian_head.png`, then `_chest`, `_legs` and
                // `_feet`.
                helper.assertTrue(mc.gameRenderer.drawn().stream().anyMatch(l -> l.startsWith("#" + mc.player.getId() + " ")
                        && l.contains("RaceBodyLayer: ") && List.of("head", "chest", "legs", "feet").stream()
                                .allMatch(slot -> l.contains("armor_cutout_no_cull[zenkai:textures/models/races/namekian_" + slot + ".png]"))),
                        "The four race pieces are drawn: " + mc.gameRenderer.drawn());
            } finally {
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
                PlayerLifeCycle.sync(sp);
            }
            helper.succeed();
        });
    }

    /**
     * Key under which a baked model is put into GeckoLib's cache, so the block entity renderer
     * finds a model at this location.
     */
    private static final ResourceLocation BALLS_GEO = ResourceLocation.fromNamespaceAndPath("zenkai", "geo/all_dragon_balls.geo.json");
    /**
     * A minimal Bedrock-style geometry: one bone named `balls` with a 4×4×4 cube on a 16×16
     * texture.
     */
    private static final String BALLS_JSON = "{\"format_version\":\"1.12.0\",\"minecraft:geometry\":[{"
            + "\"description\":{\"identifier\":\"geometry.all_dragon_balls\",\"texture_width\":16,\"texture_height\":16},"
            + "\"bones\":[{\"name\":\"balls\",\"pivot\":[0,0,0],\"cubes\":[{\"origin\":[-2,0,-2],\"size\":[4,4,4],\"uv\":[0,0]}]}]}]}";

    /** The seven balls set beside the player: the frame draws them through their registered block entity renderer. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void frameDrawsTheDragonBallsBlockEntity(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerLevel level = helper.getLevel();
        // Two blocks along +x from the dev player, at its feet level.
        BlockPos at = dev(helper).blockPosition().offset(2, 0, 0);
        BlockState before = level.getBlockState(at);
        // Parsed with GeckoLib's own Gson, then turned into a geometry tree and baked with the
        // zenkai namespace factory; the `finally` removes the entry again.
        Model geo = KeyFramesAdapter.GEO_GSON.fromJson(BALLS_JSON, Model.class);
        GeckoLibCache.getBakedModels().put(BALLS_GEO, BakedModelFactory.getForNamespace("zenkai").constructGeoModel(GeometryTree.fromModel(geo)));
        try {
            // Flag 3 is block update plus send to clients.
            level.setBlock(at, ModBlocks.ALL_DRAGON_BALLS.get().defaultBlockState(), 3);
            mc.gameRenderer.render(DeltaTracker.ZERO, true);
            // The exact expected log line; a block at 10 64 5 gives `zenkai:all_dragon_balls at 10
            // 64 5 by AllDragonBallsRenderer: …`. `contains` on the list needs a whole-line match.
            String where = "zenkai:all_dragon_balls at " + at.getX() + " " + at.getY() + " " + at.getZ()
                    + " by AllDragonBallsRenderer: entity_cutout_no_cull[zenkai:textures/entity/all_dragon_balls.png]";
            helper.assertTrue(mc.gameRenderer.drawn().contains(where), "The balls' renderer draws them: " + mc.gameRenderer.drawn());
        } finally {
            // Puts back whatever block stood there before.
            level.setBlock(at, before, 3);
            GeckoLibCache.getBakedModels().remove(BALLS_GEO);
        }
        helper.succeed();
    }

    /** Flying forward, the fly layer tilts the drawn player's body when the frame poses it. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 40)
    public static void flyingForwardTiltsTheDrawnBody(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = dev(helper);
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        Vec3 from = sp.position();
        // The client's yaw is saved, then both sides face yaw 0 so "forward" is one fixed
        // direction.
        float yaw = mc.player.getYRot();
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        att.setRace(Race.SAIYAN);
        att.setRaceChosen(true);
        // Flight is switched on through the flags of the fresh attachment, alongside race
        // `SAIYAN`.
        att.flags().setFlyEnabled(true);
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
        PlayerLifeCycle.sync(sp);
        mc.setScreen(null);
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        sp.setYRot(0F);
        mc.player.setYRot(0F);
        // In the air, the forward key flies the player forward.
        sp.teleportTo(from.x, from.y + 10, from.z);
        // Unlike `click()`, `setDown` keeps the key held over every tick until the `finally`
        // releases it.
        mc.options.keyUp.setDown(true);
        // Ten ticks of flying forward, well inside the 40-tick timeout.
        helper.runAfterDelay(10, () -> {
            try {
                mc.gameRenderer.render(DeltaTracker.ZERO, true);
                // After `render`, the renderer's shared humanoid model keeps the last pose it was
                // given. `body.xRot` is in radians, and above 0.1 counts as tilted forward.
                HumanoidModel<?> model = (HumanoidModel<?>) ((LivingEntityRenderer<?, ?>) mc.getEntityRenderDispatcher().getRenderer(mc.player)).getModel();
                helper.assertTrue(model.body.xRot > 0.1F, "The fly layer tilts the body forward: " + model.body.xRot);
            } finally {
                mc.options.keyUp.setDown(false);
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                // Zeroes the client's velocity, so the player does not keep drifting after the
                // teleport back.
                mc.player.setDeltaMovement(Vec3.ZERO);
                mc.player.setYRot(yaw);
                sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
                PlayerLifeCycle.sync(sp);
                sp.teleportTo(from.x, from.y, from.z);
            }
            helper.succeed();
        });
    }

    /** A scouter worn in the curio slot goes into the body's curio slot at death, as Curios hands it to the drops (only with Curios). */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aWornCurioEndsInTheBody(GameTestHelper helper) {
        // Without the Curios mod loaded, the test passes at once.
        if (!ModList.get().isLoaded("curios")) { helper.succeed(); return; }
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        // An empty returned stack is taken to mean the scouter was fully equipped.
        helper.assertTrue(CuriosCompat.tryEquip(sp, "scouter", new ItemStack(ModItems.SCOUTER.get())).isEmpty(), "The scouter is worn");
        // `genericKill` with `Float.MAX_VALUE` makes the hit lethal, which triggers the death
        // handling.
        sp.hurt(helper.getLevel().damageSources().genericKill(), Float.MAX_VALUE);
        // Looks for a body within 2 blocks of the dead player's box and owned by it; `null` when
        // none is found, which the next assertion catches.
        PlayerBodyEntity body = helper.getLevel().getEntitiesOfClass(PlayerBodyEntity.class, sp.getBoundingBox().inflate(2)).stream()
                .filter(b -> b.owner().filter(sp.getUUID()::equals).isPresent()).findFirst().orElse(null);
        helper.assertTrue(body != null && body.inventory().getItem(41).is(ModItems.SCOUTER.get()), "The body holds the scouter in its curio slot");
        helper.assertTrue(CuriosCompat.allEquipped(sp).isEmpty(), "The dead player wears it no more");
        helper.succeed();
    }

    /** /gamerule turns the mod's bodies off: a death then drops the inventory on the ground and leaves no body. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void gameruleTurnsBodiesOff(GameTestHelper helper) {
        ServerPlayer dev = dev(helper);
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        sp.getInventory().add(new ItemStack(Items.DIAMOND));
        // Runs as the dev player's command source; the `finally` sets the rule back to true even
        // if the death throws.
        dev.getServer().getCommands().performPrefixedCommand(dev.createCommandSourceStack(), "gamerule zenkaiEnablePlayerBodies false");
        try {
            sp.hurt(helper.getLevel().damageSources().genericKill(), Float.MAX_VALUE);
        } finally {
            dev.getServer().getCommands().performPrefixedCommand(dev.createCommandSourceStack(), "gamerule zenkaiEnablePlayerBodies true");
        }
        // Collects entities within 3 blocks other than the player itself, counting only bodies and
        // diamond items. A body plus the diamond gives 2, and a body alone gives 1 but not an
        // `ItemEntity`, so both fail.
        List<?> near = helper.getLevel().getEntities(sp, sp.getBoundingBox().inflate(3), e -> e instanceof PlayerBodyEntity
                || e instanceof ItemEntity i && i.getItem().is(Items.DIAMOND));
        helper.assertTrue(near.size() == 1 && near.get(0) instanceof ItemEntity, "No body, the diamond on the ground: " + near);
        helper.succeed();
    }

    /** The prefilled colour box takes nothing typed; emptied with Backspace, it takes a colour that reaches the draft. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aTypedBodyColourReachesTheDraft(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        PlayerVisualAttachment draft = new PlayerVisualAttachment();
        // Opens the colour screen for `HUMAN` over the draft that typed colours are written into.
        mc.setScreen(new BodyColorsScreen(null, Race.HUMAN, draft));
        try {
            // The focused `EditBox` is taken as the skin box; `orElseThrow` fails the test if no
            // box has focus.
            EditBox skin = (EditBox) mc.screen.children().stream().filter(w -> w instanceof EditBox e && e.isFocused()).findFirst().orElseThrow();
            // The box starts prefilled, and the assertion expects this insert to leave the draft's
            // skin unchanged.
            skin.insertText("00FF00");
            helper.assertFalse(draft.isCustomSkinColor(), "The full box takes nothing and the draft keeps the race's skin");
            // Six Backspaces, one per hex digit, go through the screen's `keyPressed`, so they
            // reach the focused box and empty it.
            for (int i = 0; i < 6; i++) mc.screen.keyPressed(org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE, 0, 0);
            skin.insertText("00FF00");
            // `00FF00` typed is read back as the RGB int 0x00FF00.
            helper.assertTrue(draft.isCustomSkinColor() && draft.getSkinColorRgb() == 0x00FF00, "The typed colour is the draft's skin");
        } finally {
            mc.setScreen(null);
        }
        helper.succeed();
    }

    /** The boiling-water bucket pours on the block clicked; the empty bucket takes the water up again. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void theBucketPoursAndTakesUpBoilingWater(GameTestHelper helper) {
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        // The floor block under relative (2, 0, 2), converted to world coordinates.
        BlockPos floor = helper.absolutePos(new BlockPos(2, -1, 2));
        sp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HFIL_BOILING_WATER_BUCKET.get()));
        // Handled as if the client right-clicked the floor's top face, so the water lands on
        // `floor.above()`.
        sp.connection.handleUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        helper.assertTrue(helper.getLevel().getBlockState(floor.above()).is(ModBlocks.HFIL_BOILING_WATER_BLOCK.get())
                && sp.getMainHandItem().is(Items.BUCKET), "Poured: boiling water on the floor, the empty bucket in hand");
        // The second click targets the placed water block itself.
        sp.connection.handleUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor.above()), Direction.UP, floor.above(), false));
        helper.assertTrue(helper.getLevel().getBlockState(floor.above()).isAir()
                && sp.getMainHandItem().is(ModItems.HFIL_BOILING_WATER_BUCKET.get()), "Taken up again into the bucket");
        helper.succeed();
    }

    /** Holding the game's shovel, the owner buries its emptied body. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aShovelBuriesTheBody(GameTestHelper helper) {
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        // A body owned by this same mock player, with no items.
        PlayerBodyEntity body = PlayerBodyManager.spawnFor(sp, helper.getLevel(), List.of(), null);
        int ticks = ServerConfig.PERMADEATH_BURY_TICKS.get();
        // A bury time of 0 lets `start` finish at once, so `body.isRemoved()` can be checked on
        // the next line; the old value is put back in the `finally`.
        ServerConfig.PERMADEATH_BURY_TICKS.set(0);
        try {
            helper.assertFalse(PlayerBodyBury.start(sp, body), "Bare-handed, no burial");
            sp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SHOVEL));
            helper.assertTrue(PlayerBodyBury.start(sp, body) && body.isRemoved(), "With the shovel the body is buried");
        } finally {
            ServerConfig.PERMADEATH_BURY_TICKS.set(ticks);
        }
        helper.succeed();
    }

    /** The player falls onto an other-world cloud and stands on it; turned evil, the cloud lets them fall through. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 60)
    public static void theCloudHoldsAPlayerUntilEvil(GameTestHelper helper) {
        ServerPlayer sp = dev(helper);
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        Vec3 from = sp.position();
        // Relative (4, 3, 4), three blocks above the test floor, so a player can fall through it.
        BlockPos cloud = helper.absolutePos(new BlockPos(4, 3, 4));
        helper.getLevel().setBlock(cloud, ModBlocks.OTHERWORLD_CLOUD.get().defaultBlockState(), 3);
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        // A fresh attachment; the assertion message calls this state neutral.
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
        sp.setDeltaMovement(Vec3.ZERO);
        // Centred three blocks above the cloud, so the player falls under gravity during the first
        // 15 ticks.
        sp.teleportTo(cloud.getX() + 0.5, cloud.getY() + 3, cloud.getZ() + 0.5);
        helper.runAfterDelay(15, () -> {
            try {
                // Standing on the cloud means exactly one block above its position, e.g. a cloud
                // at y 5 leaves the player at y 6.
                helper.assertTrue(sp.getY() == cloud.getY() + 1, "Neutral, the player lands on the cloud: y " + sp.getY());
            } catch (RuntimeException e) {
                sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
                PlayerLifeCycle.sync(sp);
                sp.teleportTo(from.x, from.y, from.z);
                Minecraft.getInstance().player.setDeltaMovement(Vec3.ZERO);
                throw e;
            }
            // `att` is the same object set on the player, so this changes the live server data.
            att.setAlignment(-100);
            // The client moves the player, so it must know the alignment too.
            PlayerLifeCycle.sync(sp);
        });
        // Counted from the test's start, this is 20 ticks after the alignment change, inside the
        // 60-tick timeout.
        helper.runAfterDelay(35, () -> {
            try {
                helper.assertTrue(sp.getY() < cloud.getY(), "Evil, the player falls through: y " + sp.getY());
            } finally {
                sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
                PlayerLifeCycle.sync(sp);
                sp.teleportTo(from.x, from.y, from.z);
                Minecraft.getInstance().player.setDeltaMovement(Vec3.ZERO);
            }
            helper.succeed();
        });
    }
}

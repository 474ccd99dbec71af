package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.dev;

import com.beltatix.zenkai.client.kiweapon.KiWeaponTrail;
import com.beltatix.zenkai.content.entity.otherworld.OgreEntity;
import com.beltatix.zenkai.registry.ModEntities;

import java.util.Collection;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** What the host moves as the game does: a hit's knock-back and the arm's swing with a ki weapon in it. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class HostMotionGameTests {
    private HostMotionGameTests() {}

    /** A plain punch pushes a red ogre away from the player: the game's 0.4, less the ogre's knockback resistance (0.4). */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aPunchPushesAnOgreAway(GameTestHelper helper) {
        ServerPlayer sp = dev(helper);
        OgreEntity ogre = ModEntities.RED_OGRE.get().create(sp.serverLevel());
        ogre.moveTo(sp.getX(), sp.getY(), sp.getZ() + 2, 0F, 0F);
        ogre.setOnGround(true);
        sp.serverLevel().addFreshEntity(ogre);
        try {
            sp.attack(ogre);
            Vec3 v = ogre.getDeltaMovement();
            helper.assertTrue(Math.abs(v.x) < 1.0E-6 && Math.abs(v.z - 0.24) < 1.0E-6 && Math.abs(v.y - 0.24) < 1.0E-6,
                    "The ogre is pushed away from the punch and lifted: " + v);
        } finally {
            ogre.discard();
        }
        helper.succeed();
    }

    @SuppressWarnings("unchecked")
    private static <T> T trail(String name) {
        try {
            var field = KiWeaponTrail.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A swing on the ground moves the ki sword: between two frames of the swing the blade's tip moves, so its trail gets
     * a second point, in the world in third person (the model's arm) and in the hand in first person (the hand pass).
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aSwingMovesTheKiSwordInBothViews(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        Map<Integer, Collection<?>> world = trail("WORLD");
        Collection<?> hand = trail("HAND");
        helper.runAfterDelay(17, () -> mc.player.swing(InteractionHand.MAIN_HAND));
        KiWeaponDrawGameTests.withSwordOut(helper, () -> {
            // Three ticks into the swing: the frames at the start and at the end of the tick.
            KiWeaponTrail.clear();
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            mc.gameRenderer.render(DeltaTracker.ZERO, true);
            mc.gameRenderer.render(partial -> 1F, true);
            Collection<?> inWorld = world.get(mc.player.getId());
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            mc.gameRenderer.render(DeltaTracker.ZERO, true);
            mc.gameRenderer.render(partial -> 1F, true);
            helper.assertTrue(inWorld != null && inWorld.size() == 2, "The blade moved in third person: " + inWorld);
            helper.assertTrue(hand.size() == 2, "The blade moved in the hand: " + hand);
        });
    }
}

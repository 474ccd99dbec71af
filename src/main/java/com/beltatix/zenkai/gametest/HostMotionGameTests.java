package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.dev;

import com.beltatix.zenkai.content.entity.otherworld.OgreEntity;
import com.beltatix.zenkai.registry.ModEntities;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** What the host moves as the game does: a hit's knock-back. */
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
}

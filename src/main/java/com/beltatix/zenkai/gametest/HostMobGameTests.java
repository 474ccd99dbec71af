/*
 * Two timed game tests that drive the host's own movement and entity life. In the first, a mock
 * player punches a red ogre that is chasing it, and the ogre's z is sampled at the punch and at
 * later ticks. In the second, the awakening scene is started for the client's player and the
 * client level is searched for a lightning bolt just after the burst and again some ticks later.
 * Each test schedules its steps with runAfterDelay from the test's start and passes values between
 * steps through one-element arrays that an earlier callback fills.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.aura.compose.LongTransformMode;
import com.beltatix.zenkai.client.rage.AwakeningScene;
import com.beltatix.zenkai.content.entity.otherworld.OgreEntity;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.rage.LongTransformState;
import com.beltatix.zenkai.registry.ModEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** What the host does as the game does: a chasing mob's knock-back, a lightning bolt's short life. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class HostMobGameTests {
    private HostMobGameTests() {}

    /**
     * A red ogre chasing a player and punched is carried away by the knock-back, then comes on again and stops within
     * its reach, short of the player.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aPunchedChasingOgreIsPushedBackBeforeItComesOn(GameTestHelper helper) {
        Player p = helper.makeMockPlayer();
        BlockPos at = helper.absolutePos(new BlockPos(8, 0, 8));
        // The player stands at the centre of block (8, 0, 8), and the ogre is 4 blocks further
        // along +z, so the chase runs toward smaller z and a push away from the player raises z.
        p.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        OgreEntity ogre = ModEntities.RED_OGRE.get().create(helper.getLevel());
        ogre.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 4.5, 0F, 0F);
        helper.getLevel().addFreshEntity(ogre);
        ogre.setTarget(p);
        // A one-element array because lambdas need an effectively final variable; the tick-3
        // callback writes it and the later callbacks read it.
        double[] hitAt = new double[1];
        helper.runAfterDelay(3, () -> {
            hitAt[0] = ogre.getZ();
            p.attack(ogre);
        });
        // Five ticks after the punch, the knock-back must have carried the ogre past the z it had
        // when it was hit.
        helper.runAfterDelay(8, () -> helper.assertTrue(ogre.getZ() > hitAt[0],
                "The punch carries the chasing ogre away: " + ogre.getZ() + " from " + hitAt[0]));
        helper.runAfterDelay(34, () -> {
            // By tick 34 the ogre must be nearer than when it was hit, yet still more than one
            // block from the player: it stops at its reach, not on top of the player.
            helper.assertTrue(ogre.getZ() < hitAt[0] && ogre.getZ() - p.getZ() > 1.0,
                    "The ogre comes on again, short of the player: " + ogre.getZ() + ", the player at " + p.getZ());
            helper.succeed();
        });
    }

    /** The awakening scene's visual-only bolt flashes at its burst, then is gone from the client's level. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void theAwakeningsBoltIsGoneAfterItsLife(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        AwakeningScene.start(mc.player, true, new LongTransformState.Pending(0, FormIds.SSJ1, ""), new float[]{1F, 1F, 1F},
                LongTransformMode.FULL);
        Entity[] bolt = new Entity[1];
        // Two ticks after the burst, the first LightningBolt in the client level is kept for the
        // later check.
        helper.runAfterDelay(AwakeningScene.BURST_TICKS + 2, () -> {
            bolt[0] = mc.level.getAllEntities().stream().filter(e -> e instanceof LightningBolt).findFirst().orElse(null);
            helper.assertTrue(bolt[0] != null, "The burst strikes a bolt");
        });
        helper.runAfterDelay(AwakeningScene.BURST_TICKS + 10, () -> {
            // The scene is cancelled before the assertion, so it stops whether or not the check
            // passes.
            AwakeningScene.cancel(mc.player);
            helper.assertTrue(!mc.level.getAllEntities().contains(bolt[0]), "The bolt is gone after its life");
            helper.succeed();
        });
    }
}

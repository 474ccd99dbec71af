/*
 * Checks that carrying a body stops the held attack key from mining. The player picks up a body,
 * stone is placed two blocks up, the client looks straight up and holds attack. After 40 ticks the
 * stone must still stand, and the carry data is then removed while the key stays held. After 80
 * ticks the stone must be gone. One release runnable restores the key, the pitch, the carry data
 * and the block at both checks.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.beltatix.zenkai.feature.player.death.PlayerBodyCarry;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** What the player's held attack key reaches: mining a block, which a carried body forbids. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class HostFollowUpGameTests {

    private HostFollowUpGameTests() {}

    /** Carrying a body, the held attack key does not mine the block in sight; with the hands free it breaks it. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 200)
    public static void aCarriedBodyKeepsTheHeldAttackFromMining(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        ServerLevel level = sp.serverLevel();
        // The original pitch is saved so release can restore it.
        float xRot = mc.player.getXRot();
        // No screen may be open, so the attack key reaches the game.
        mc.setScreen(null);
        // The joined player has no race yet: keep the race choice from opening over the test.
        com.beltatix.zenkai.client.ReincarnationGate.suppress(120);
        PlayerBodyEntity body = ModEntities.PLAYER_BODY.get().create(level);
        body.configure(sp.getUUID(), "Dev", "human", "", "", 1.0F, level.getGameTime());
        PlayerBodyCarry.pickUp(sp, body);
        // Precondition: the carry must be in place before any attack input.
        helper.assertFalse(PlayerBodyCarry.carried(sp).isNone(), "The player carries the body");

        // The block two above the feet sits just over the head and is reached by looking straight
        // up.
        BlockPos above = sp.blockPosition().above(2);
        level.setBlock(above, Blocks.STONE.defaultBlockState(), 3);
        // A pitch of -90 looks straight up.
        mc.player.setXRot(-90F);
        // The click registers one press, and setDown keeps the key held so mining can continue
        // over the next ticks.
        mc.options.keyAttack.click();
        mc.options.keyAttack.setDown(true);
        Runnable release = () -> {
            mc.options.keyAttack.setDown(false);
            mc.player.setXRot(xRot);
            sp.removeData(ZenkaiDataAttachments.CARRIED_BODY.get());
            level.removeBlock(above, false);
        };
        helper.runAfterDelay(40, () -> {
            boolean kept = level.getBlockState(above).is(Blocks.STONE);
            // Cleans up before the assertion throws, so a failing test does not leave the key held
            // and mining.
            if (!kept) release.run();
            helper.assertTrue(kept, "Carrying a body, the block is not mined");
            // With the carry gone and the key still held, mining can start during the next 40
            // ticks.
            sp.removeData(ZenkaiDataAttachments.CARRIED_BODY.get());
        });
        helper.runAfterDelay(80, () -> {
            boolean broken = level.getBlockState(above).isAir();
            // Release runs before the assertion so the cleanup happens even when the check fails.
            release.run();
            helper.assertTrue(broken, "With the hands free, held attack breaks the block");
            helper.succeed();
        });
    }
}

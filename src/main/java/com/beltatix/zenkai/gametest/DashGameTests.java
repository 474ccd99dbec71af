/*
 * Exercises the dash by calling the packet handler directly with a fake context for one player.
 * The steps run in a fixed sequence: a forward dash outside combat mode must leave horizontal
 * velocity at zero, the same dash in combat mode must set the configured dash speed along +Z, an
 * immediate left dash must be blocked by the cooldown, and a right dash scheduled past the
 * cooldown must push toward -X. Velocity is zeroed beforehand, so any horizontal motion can only
 * come from the handler.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.combat.CombatModeServerState;
import com.beltatix.zenkai.feature.combat.DashPacket;
import com.beltatix.zenkai.feature.combat.DashServer;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** El dash por su paquete: solo en modo combate, empuja hacia donde se pide y respeta el enfriamiento. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class DashGameTests {

    private DashGameTests() {}

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void dashPushesOnlyInCombatModeAndCoolsDown(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        sp.setYRot(0f);
        sp.setDeltaMovement(Vec3.ZERO);

        DashPacket.handle(new DashPacket(DashServer.DIR_FORWARD), ZenkaiGameTestHelpers.fakeCtx(sp));
        helper.assertTrue(horizontal(sp) == 0, "Hubo dash fuera del modo combate");

        // Combat mode is switched on only after the first packet, so the first step isolates the
        // mode requirement.
        CombatModeServerState.update(sp, true);
        DashPacket.handle(new DashPacket(DashServer.DIR_FORWARD), ZenkaiGameTestHelpers.fakeCtx(sp));
        Vec3 v = sp.getDeltaMovement();
        // Mirando con yaw 0, adelante es +Z.
        helper.assertTrue(Math.abs(v.z - ServerConfig.dashSpeed()) < 1e-6 && Math.abs(v.x) < 1e-6,
                "El dash adelante no empujó hacia +Z a la velocidad de dash: " + v);

        sp.setDeltaMovement(Vec3.ZERO);
        DashPacket.handle(new DashPacket(DashServer.DIR_LEFT), ZenkaiGameTestHelpers.fakeCtx(sp));
        helper.assertTrue(horizontal(sp) == 0, "Un segundo dash ignoró el enfriamiento");

        // Waiting one tick beyond the cooldown keeps the last dash clear of the boundary; succeed
        // is called inside the callback, so the test ends only after it runs.
        helper.runAfterDelay(ServerConfig.dashCooldownTicks() + 1, () -> {
            DashPacket.handle(new DashPacket(DashServer.DIR_RIGHT), ZenkaiGameTestHelpers.fakeCtx(sp));
            helper.assertTrue(sp.getDeltaMovement().x < 0, "Tras el enfriamiento el dash a la derecha no empujó hacia -X: "
                    + sp.getDeltaMovement());
            helper.succeed();
        });
    }

    /**
     * Returns the squared horizontal speed: comparing it with zero needs no square root, and
     * vertical motion is left out.
     */
    private static double horizontal(ServerPlayer sp) {
        Vec3 v = sp.getDeltaMovement();
        return v.x * v.x + v.z * v.z;
    }
}

/*
 * Launches a space pod from the Otherworld dimension to the Overworld with a mock player riding
 * it. The player sends the vertical control payload to lift the pod. Five ticks later the player
 * releases it and sends launch packets, first for an unknown destination and then for a known one.
 * After LAUNCH_TICKS plus ten ticks the test checks the player's dimension and that the player's
 * vehicle is in the same level, then discards that vehicle.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.content.entity.misc.SpacePodEntity;
import com.beltatix.zenkai.feature.spacepod.SpacePodLaunchPacket;
import com.beltatix.zenkai.network.vehicle.VehicleControlPayload;
import com.beltatix.zenkai.registry.ModDimensions;
import com.beltatix.zenkai.registry.ModEntities;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** La nave despega hacia el destino que elige el piloto y aterriza en su dimensión con él dentro. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class SpacePodGameTests {

    private SpacePodGameTests() {}

    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 200)
    public static void podLaunchesToEarthWithItsPilot(GameTestHelper helper) {
        // Mock player created in the test level, then moved into the Otherworld at the pod's spawn
        // point.
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        ServerLevel otherworld = sp.server.getLevel(ModDimensions.OTHERWORLD_LEVEL);
        sp.teleportTo(otherworld, 0.5, 100, 0.5, 0f, 0f);
        SpacePodEntity pod = ModEntities.SPACE_POD.get().create(otherworld);
        pod.moveTo(0.5, 100, 0.5, 0f, 0f);
        otherworld.addFreshEntity(pod);
        sp.startRiding(pod);
        // El piloto la sube con el control vertical.
        VehicleControlPayload.handle(new VehicleControlPayload(true, false), ZenkaiGameTestHelpers.fakeCtx(sp));

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(pod.getY() > 100, "El control vertical sube la nave: y=" + pod.getY());
            // The (false, false) payload stops the vertical lift before the launch.
            VehicleControlPayload.handle(new VehicleControlPayload(false, false), ZenkaiGameTestHelpers.fakeCtx(sp));
            // Un destino desconocido no hace nada.
            SpacePodLaunchPacket.handle(new SpacePodLaunchPacket("nowhere"), ZenkaiGameTestHelpers.fakeCtx(sp));
            // An unknown destination id must leave the pod idle.
            helper.assertFalse(pod.isLaunching(), "Un destino desconocido no despega");
            SpacePodLaunchPacket.handle(new SpacePodLaunchPacket("earth"), ZenkaiGameTestHelpers.fakeCtx(sp));
            helper.assertTrue(pod.isLaunching(), "Despega hacia la Tierra");
        });
        // Both delays count from the start of the test; the launch begins at tick 5, so this
        // leaves a margin over LAUNCH_TICKS.
        helper.runAfterDelay(SpacePodEntity.LAUNCH_TICKS + 10, () -> {
            helper.assertTrue(sp.level().dimension() == Level.OVERWORLD, "El piloto llega a la Tierra");
            // The vehicle is read again from the player, not from the pod variable, and must be in
            // the player's new level.
            helper.assertTrue(sp.getVehicle() != null && sp.getVehicle().level() == sp.level(), "Llega dentro de la nave");
            // Discards the vehicle so it does not stay in the Overworld after the test.
            sp.getVehicle().discard();
            helper.succeed();
        });
    }
}

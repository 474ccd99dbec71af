package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.dev;

import com.beltatix.zenkai.client.action.ActionStateClient;
import com.beltatix.zenkai.feature.action.ActionResolver;

import net.minecraft.client.Minecraft;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Partes que el juego ya une: lo que el servidor decide llega al cliente. */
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
            helper.assertTrue(ActionStateClient.local().isNone(), "Al acabar, el cliente vuelve a reposo");
            helper.succeed();
        });
    }
}

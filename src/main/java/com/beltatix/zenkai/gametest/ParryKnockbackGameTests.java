/*
 * Checks that ParryServer.speedForDistance and ParryServer.travelled agree, so the speed computed
 * for a requested distance covers that distance when fed back through travelled with the same 0.2
 * argument.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.feature.combat.ParryServer;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * La velocidad del knockback del parry debe recorrer la distancia configurada.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class ParryKnockbackGameTests {

    private ParryKnockbackGameTests() {
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void knockbackLandsNearTheConfiguredDistance(GameTestHelper helper) {
        for (double blocks : new double[]{1.0, 2.0, 2.5, 3.0, 5.0}) {
            // The same 0.2 goes to both calls; mismatched values would compare speed and travel
            // under different parameters.
            double v = ParryServer.speedForDistance(blocks, 0.2);
            double real = ParryServer.travelled(v, 0.2);
            // The tolerance is 0.05 blocks, so asking for 2.5 passes only if travelled returns
            // between 2.45 and 2.55.
            helper.assertTrue(Math.abs(real - blocks) < 0.05, "pedido " + blocks
                    + " bloques, la velocidad " + v + " recorre " + real);
        }

        // Cero bloques, cero empuje; y pedir más distancia exige más velocidad.
        helper.assertTrue(ParryServer.speedForDistance(0.0, 0.2) == 0.0, "0 bloques no empuja");
        // Compares 3.0 against 2.0 to check that speed grows with distance.
        helper.assertTrue(ParryServer.speedForDistance(3.0, 0.2) > ParryServer.speedForDistance(2.0, 0.2),
                "más distancia exige más velocidad");
        helper.succeed();
    }
}

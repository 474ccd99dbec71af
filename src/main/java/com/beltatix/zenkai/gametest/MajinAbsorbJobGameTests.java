/*
 * Calls MajinAbsorption.onMassHit twice on a mock player while a listener counts this owner's
 * MajinAbsorbEvent posts and sets their cancel flag from a shared array. The first call is
 * cancelled and must return false, leave the target alive and keep mass at 0. The second call is
 * not cancelled and must return true, kill the target and bring mass and total to 1. The listener
 * is unregistered in the finally block.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.api.event.MajinAbsorbEvent;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.race.MajinAbsorption;

import java.util.function.Consumer;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** La masa Majin que golpea publica {@link MajinAbsorbEvent}: cancelado no absorbe, si no suma masa. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class MajinAbsorbJobGameTests {

    private MajinAbsorbJobGameTests() {}

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void absorbEventCanStopTheAbsorption(GameTestHelper helper) {
        ServerPlayer owner = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(owner);
        att.setRace(Race.MAJIN);
        Player target = helper.makeMockPlayer();
        // One-element arrays let the listener lambda read the flag and bump the count, which are
        // changed between the two calls.
        boolean[] cancel = {true};
        int[] fired = {0};
        Consumer<MajinAbsorbEvent> listener = e -> {
            // Events for any other owner are ignored, so the count covers only this test's player.
            if (e.owner() != owner) return;
            fired[0]++;
            e.setCanceled(cancel[0]);
        };
        NeoForge.EVENT_BUS.addListener(MajinAbsorbEvent.class, listener);
        try {
            // fired[0] == 1 also checks that exactly one event is posted per hit.
            helper.assertTrue(!MajinAbsorption.onMassHit(owner, target) && fired[0] == 1
                            && target.isAlive() && att.flags().getAbsorbMass() == 0,
                    "Cancelado: no absorbe; eventos=" + fired[0]);
            // Changing the flag here changes what the listener, still registered, does on the next
            // hit.
            cancel[0] = false;
            helper.assertTrue(MajinAbsorption.onMassHit(owner, target) && fired[0] == 2
                            && !target.isAlive() && att.flags().getAbsorbMass() == 1
                            && att.flags().getAbsorbedTotal() == 1,
                    "Sin cancelar: absorbe y suma un stack; masa=" + att.flags().getAbsorbMass());
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
        helper.succeed();
    }
}

/*
 * Checks that granting God Ki through the addon path to a player with a chosen race works once,
 * returns false on a repeat, and publishes exactly one GodKiGrantedEvent whose via is "event". A
 * listener on the NeoForge bus collects only this player's events into a list, and the finally
 * block unregisters it whether or not an assertion throws.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.api.event.GodKiGrantedEvent;
import com.beltatix.zenkai.feature.skilltree.GodKi;
import com.beltatix.zenkai.feature.skilltree.SkillTree;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** El Ki Dios concedido por un addon publica {@link GodKiGrantedEvent} una sola vez. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class GodKiJobGameTests {

    private GodKiJobGameTests() {}

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void addonGrantFiresTheEventOnce(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        List<GodKiGrantedEvent> seen = new ArrayList<>();
        // Events are matched by identity with this player, so grants to anyone else on the shared
        // bus during the test are not counted.
        Consumer<GodKiGrantedEvent> listener = e -> { if (e.player() == sp) seen.add(e); };
        NeoForge.EVENT_BUS.addListener(GodKiGrantedEvent.class, listener);
        try {
            // The baseline must be false; otherwise the next grant could be a no-op and still
            // pass.
            helper.assertTrue(!SkillTree.hasGodKi(sp), "Antes no tiene Ki Dios");
            // The first grant must both return true and make hasGodKi report it.
            helper.assertTrue(GodKi.grantFromAddon(sp) && SkillTree.hasGodKi(sp), "La primera concesión lo da");
            helper.assertTrue(!GodKi.grantFromAddon(sp), "La segunda no hace nada");
            // A size of exactly one means the repeated grant published nothing.
            helper.assertTrue(seen.size() == 1 && seen.get(0).via().equals("event"),
                    "Un solo GodKiGrantedEvent con la vía 'event'; " + seen.size());
        } finally {
            // Runs in finally because a failed assertTrue throws, and the listener would otherwise
            // stay on the bus for later tests.
            NeoForge.EVENT_BUS.unregister(listener);
        }
        helper.succeed();
    }
}

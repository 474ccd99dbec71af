/*
 * Game test that checks, through the server-wide PartyManager, that a player belongs to one party
 * at a time. Creating or joining another party moves the player out of the previous one. The test
 * disbands what it built so the shared manager keeps no leftover party.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.feature.party.PartyManager;

import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Los grupos: un solo grupo por jugador.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class PartyGameTests {

    private PartyGameTests() {
    }

    /** Entrar en otro grupo saca del anterior; el que queda vacío desaparece. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void playerIsInOnePartyAtATime(GameTestHelper helper) {
        PartyManager pm = PartyManager.get(helper.getLevel().getServer());
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        PartyManager.Party first = pm.createFor(a);
        pm.addMember(first, b);
        // b already belongs to first, so creating a party for b must pull b out of first.
        PartyManager.Party second = pm.createFor(b);
        try {
            helper.assertTrue(pm.partyOf(b) == second && !first.members.contains(b), "b cambia de grupo");
            pm.addMember(second, a);
            helper.assertTrue(pm.partyOf(a) == second && second.members.size() == 2, "a se va con b");
            helper.assertTrue(first.members.isEmpty(), "El primer grupo queda vacío");
        } finally {
            // This runs even when an assertion throws. Only second is disbanded because the
            // assertions expect first to be empty by this point.
            pm.disband(second);
        }
        helper.succeed();
    }
}

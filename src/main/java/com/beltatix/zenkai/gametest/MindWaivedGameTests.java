package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.feature.player.PlayerSkills;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillDef;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Un nivel que el servidor entrega no debe cobrarse en MIND; los niveles comprados sí.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class MindWaivedGameTests {

    private static final String SKILL = "super_forms";

    private MindWaivedGameTests() {
    }

    /** Un nivel entregado no consume MIND. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void waivedLevelCostsNoMind(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerSkills sk = PlayerStatsAttachment.get(sp).skills();

        SkillDef def = SkillDef.get(SKILL);
        helper.assertTrue(def != null, SKILL + " no está cargada como SkillDef");

        // MIND is measured against this starting value, since the player may already hold MIND
        // from other skills.
        int before = sk.mindUsed();
        sk.grantWaived(SKILL, 2);
        helper.assertTrue(sk.level(SKILL) == 2, "grantWaived debería dejar el nivel en 2 y es "
                + sk.level(SKILL));
        helper.assertTrue(sk.mindUsed() == before, "Un nivel regalado no debe ocupar MIND: antes="
                + before + " ahora=" + sk.mindUsed());

        // Control: grant() normal sí ocupa MIND.
        PlayerSkills plain = new PlayerSkills();
        plain.grant(SKILL, 2);
        helper.assertTrue(plain.mindUsed() == def.mindReqFor(2),
                "Control: grant() normal debería ocupar " + def.mindReqFor(2) + " y ocupa " + plain.mindUsed());
        helper.succeed();
    }

    /** Un nivel comprado encima del regalado cobra solo su delta. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void levelBoughtOnTopStillCharges(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerSkills sk = PlayerStatsAttachment.get(sp).skills();
        SkillDef def = SkillDef.get(SKILL);

        // Nivel 2 exento y después el jugador compra 2 → 3.
        int before = sk.mindUsed();
        sk.grantWaived(SKILL, 2);
        // The test expects this call to step the level only from 2 to 3, not up to the maximum.
        sk.raise(SKILL, def.maxLevel()); // 2 → 3, entrenable: cuesta el delta

        // Se mide la diferencia de esta skill: el nivel 2 no se cobra otra vez.
        int expected = def.mindReqFor(3) - def.mindReqFor(2);
        helper.assertTrue(sk.level(SKILL) == 3, "raise debería llevar a nivel 3 y es " + sk.level(SKILL));
        helper.assertTrue(sk.mindUsed() - before == expected,
                "El nivel 3 comprado debe cobrar solo su delta (" + expected + ") y cobra "
                        + (sk.mindUsed() - before));
        helper.succeed();
    }

    /**
     * El respec baja al nivel regalado sin borrar la exención, y lo regalado no cuenta como comprado.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void respecKeepsWaivedAndNoFakeRefund(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerSkills sk = PlayerStatsAttachment.get(sp).skills();
        SkillDef def = SkillDef.get(SKILL);

        // Nivel 2 regalado.
        sk.grantWaived(SKILL, 2);
        // A waived level must not count as bought, or a respec would refund TP that was never
        // paid.
        helper.assertTrue(sk.boughtLevels(SKILL) == 0,
                "Lo regalado no cuenta como comprado (reembolsaría TP falsos): boughtLevels="
                        + sk.boughtLevels(SKILL));
        sk.raise(SKILL, def.maxLevel()); // compra → 3
        // clearBought drops only the purchased levels, back to the waived level 2, and keeps
        // mindWaivedUpTo.
        sk.clearBought();                // respec
        helper.assertTrue(sk.level(SKILL) == 2, "El respec debe bajar al nivel regalado (2) y deja "
                + sk.level(SKILL));
        helper.assertTrue(sk.mindWaivedUpTo(SKILL) == 2,
                "El respec no debe borrar la exención: " + sk.mindWaivedUpTo(SKILL));

        // revoke, en cambio, sí borra la exención.
        sk.revoke(SKILL);
        helper.assertTrue(sk.mindWaivedUpTo(SKILL) == 0,
                "revoke debe borrar la exención: " + sk.mindWaivedUpTo(SKILL));
        helper.succeed();
    }

    /** La exención sobrevive al guardar/cargar. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void waiverSurvivesSaveLoad(GameTestHelper helper) {
        PlayerSkills a = new PlayerSkills();
        a.grantWaived(SKILL, 3);
        int used = a.mindUsed();

        PlayerSkills b = new PlayerSkills();
        // The round trip must keep both the exemption and the MIND total. Losing the waiver would
        // start charging levels 1 to 3.
        b.load(a.save());
        helper.assertTrue(b.mindWaivedUpTo(SKILL) == 3,
                "La exención se pierde al guardar/cargar: " + b.mindWaivedUpTo(SKILL));
        helper.assertTrue(b.mindUsed() == used,
                "mindUsed cambia tras guardar/cargar: " + used + " -> " + b.mindUsed());
        helper.succeed();
    }
}

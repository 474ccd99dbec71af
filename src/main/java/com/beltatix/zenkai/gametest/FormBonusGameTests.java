package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.raceChosenPlayer;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.forms.LegendaryForms;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.OverlayStateDef;
import com.beltatix.zenkai.feature.skills.SkillToggles;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Los medidores en combate (carga del Ultra Ego, esquiva del Ultra Instinto, PP arcosianos) y los bonus de forma en el poder. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class FormBonusGameTests {

    private FormBonusGameTests() {}

    private static ServerPlayer fighter(GameTestHelper helper, Race race) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.setRace(race);
        att.refillOnRespawn();
        return sp;
    }

    private static void wear(ServerPlayer sp, ResourceLocation form) {
        sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).setFormId(form);
    }

    private static DamageSource punch(ServerPlayer from) {
        return from.damageSources().source(DamageTypes.PLAYER_ATTACK, from);
    }

    /** El bonus de stats de una forma a maestría 0 para la raza del jugador. */
    private static double formPercent(ServerPlayer sp, ResourceLocation form) {
        return FormDef.get(form).statPercent(PlayerStatsAttachment.get(sp).getRace(), 0f);
    }

    /** Un tick del jugador y su poder liberable, en múltiplos de {@code base}, debe ser {@code expected}. */
    private static void assertPower(GameTestHelper helper, ServerPlayer sp, long base, double expected) {
        sp.doTick();
        double got = PlayerStatsAttachment.get(sp).getReleasablePowerLevel() / (double) base;
        helper.assertTrue(Math.abs(got - expected) < 0.002, "Poder x" + got + ", se esperaba x" + expected);
    }

    /** Con el Ultra Ego puesto (nivel 5), el cuerpo que quita un golpe carga el medidor: el % perdido por UeCharge. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aHitTakenChargesUltraEgo(GameTestHelper helper) {
        ServerPlayer sp = fighter(helper, Race.HUMAN);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.skills().setLevel("ultra_ego", 5);
        wear(sp, FormIds.ULTRA_EGO);
        int body = att.getBody();
        sp.hurt(punch(fighter(helper, Race.HUMAN)), 4.0F);
        double expected = (body - att.getBody()) * 100.0 / att.getBodyMax() * ServerConfig.ueCharge();
        helper.assertTrue(att.getBody() < body && Math.abs(att.getUeCharge() - expected) < 1e-9,
                "Carga " + att.getUeCharge() + ", se esperaba " + expected);
        helper.succeed();
    }

    /** Con el Ultra Instinto encendido y la esquiva segura, el golpe se anula y cobra ki; lo que mata a la fuerza no se esquiva. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void ultraInstinctDodgesAHit(GameTestHelper helper) {
        double chance = ServerConfig.UI_DODGE_CHANCE.get(), max = ServerConfig.UI_DODGE_CHANCE_MAX.get();
        ServerConfig.UI_DODGE_CHANCE.set(100.0);
        ServerConfig.UI_DODGE_CHANCE_MAX.set(100.0);
        try {
            ServerPlayer sp = fighter(helper, Race.HUMAN);
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            att.skills().setLevel("ultra_instinct", 1);
            SkillToggles.set(sp, "ultra_instinct", true);
            int body = att.getBody(), ki = att.getEnergy();
            helper.assertTrue(!sp.hurt(punch(fighter(helper, Race.HUMAN)), 4.0F), "El golpe se esquiva");
            helper.assertTrue(att.getBody() == body && att.getEnergy() < ki,
                    "Cuerpo " + body + " -> " + att.getBody() + ", ki " + ki + " -> " + att.getEnergy());
            helper.assertTrue(sp.hurt(sp.damageSources().genericKill(), 1.0F), "Lo que atraviesa la invulnerabilidad entra");
        } finally {
            ServerConfig.UI_DODGE_CHANCE.set(chance);
            ServerConfig.UI_DODGE_CHANCE_MAX.set(max);
        }
        helper.succeed();
    }

    /** En la Segunda Forma bajo el poder pleno, el golpe da PP a quien lo da y a quien lo recibe. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aHitGivesArcosianPowerToBothSides(GameTestHelper helper) {
        ServerPlayer attacker = fighter(helper, Race.ARCOSIAN), target = fighter(helper, Race.ARCOSIAN);
        for (ServerPlayer sp : new ServerPlayer[]{attacker, target}) {
            PlayerStatsAttachment.get(sp).skills().setLevel("arcosian_power", 1);
            PlayerStatsAttachment.get(sp).setPowerPercent(80, 100);
            wear(sp, FormIds.SECOND_FORM);
        }
        target.hurt(punch(attacker), 2.0F);
        double dealt = PlayerStatsAttachment.get(attacker).getArcosianPp(), taken = PlayerStatsAttachment.get(target).getArcosianPp();
        helper.assertTrue(dealt == ServerConfig.arcPpCombatDealt() && taken == ServerConfig.arcPpCombatTaken(),
                "PP dado " + dealt + ", recibido " + taken);
        helper.succeed();
    }

    /** Los PP llenos en la Forma Final al 100 % suman ArcPpStat (en %) al bonus de la forma. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void arcosianPowerRaisesThePowerLevel(GameTestHelper helper) {
        ServerPlayer sp = fighter(helper, Race.ARCOSIAN);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        long base = att.getReleasablePowerLevel();
        att.skills().setLevel("arcosian_power", 1);
        att.setArcosianPp(1000); // sobre el tope: tras el gasto del tick queda lleno
        wear(sp, FormIds.FINAL_FORM);
        assertPower(helper, sp, base, 1.0 + formPercent(sp, FormIds.FINAL_FORM) + ServerConfig.arcPpStat() / 100.0);
        helper.succeed();
    }

    /** Dos pilas de masa vivas dan a un Majin en la base su bonus por pila. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void majinMassRaisesThePowerLevel(GameTestHelper helper) {
        ServerPlayer sp = fighter(helper, Race.MAJIN);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        long base = att.getReleasablePowerLevel();
        att.flags().setAbsorbMass(2);
        att.flags().setAbsorbMassUntil(sp.level().getGameTime() + 100);
        assertPower(helper, sp, base, 1.0 + 2 * ServerConfig.majinMassStatPerStack());
        helper.succeed();
    }

    /** El Ultra Ego a nivel 10 con la carga llena suma UeStatBonusLv10 (en %) al bonus de la forma. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void ultraEgoChargeRaisesThePowerLevel(GameTestHelper helper) {
        ServerPlayer sp = fighter(helper, Race.HUMAN);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        long base = att.getReleasablePowerLevel();
        att.skills().setLevel("ultra_ego", 10);
        att.setUeCharge(200); // tras el gasto del tick sigue llena
        wear(sp, FormIds.ULTRA_EGO);
        assertPower(helper, sp, base, 1.0 + formPercent(sp, FormIds.ULTRA_EGO) + ServerConfig.ueStatBonusLv10() / 100.0);
        helper.succeed();
    }

    /** Un overlay state encendido suma su stat_percent (el del Kaioken, antes del x2 de su grado 1). */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void overlayStateRaisesThePowerLevel(GameTestHelper helper) {
        Map<String, OverlayStateDef> before = new LinkedHashMap<>();
        for (OverlayStateDef d : OverlayStateDef.all()) before.put(d.id(), d);
        Map<String, OverlayStateDef> with = new LinkedHashMap<>(before);
        with.put("kaioken", new OverlayStateDef("kaioken", -1, 0, Map.of("default", Map.of("stat_percent", 0.25))));
        OverlayStateDef.replaceAll(with);
        try {
            ServerPlayer sp = fighter(helper, Race.HUMAN);
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            long base = att.getReleasablePowerLevel();
            att.skills().setLevel("kaioken", 1);
            SkillToggles.set(sp, "kaioken", true);
            assertPower(helper, sp, base, 1.25 * 2);
        } finally {
            OverlayStateDef.replaceAll(before);
        }
        helper.succeed();
    }

    /** La legendaria arcosiana da su techo vivo (en %) a maestría 0: el suelo de la curva, no el stat_percent de su ficha. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void legendaryGrantsItsLiveCeiling(GameTestHelper helper) {
        ServerPlayer sp = fighter(helper, Race.ARCOSIAN);
        long base = PlayerStatsAttachment.get(sp).getReleasablePowerLevel();
        wear(sp, FormIds.ARCOSIAN_LEGENDARY);
        assertPower(helper, sp, base, 1.0 + LegendaryForms.MASTERY_FLOOR_FACTOR * ServerConfig.arcosianLegendPercent() / 100.0);
        helper.succeed();
    }
}

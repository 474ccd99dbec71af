package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.raceChosenPlayer;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillToggles;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Los medidores en combate: carga del Ultra Ego, esquiva del Ultra Instinto y PP arcosianos. */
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
}

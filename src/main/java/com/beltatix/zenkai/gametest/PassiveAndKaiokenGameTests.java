package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.raceChosenPlayer;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillToggles;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** El grado del Kaioken en el poder y la stamina que devuelve la pasiva Humana, por el tick del jugador. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class PassiveAndKaiokenGameTests {

    private PassiveAndKaiokenGameTests() {}

    /** Kaioken encendido a nivel 4 (x10): un tick del jugador multiplica su poder liberable por 10. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void kaiokenTierMultipliesThePowerLevel(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        long base = att.getReleasablePowerLevel();
        att.skills().setLevel("kaioken", 4);
        SkillToggles.set(sp, "kaioken", true);
        sp.doTick();
        helper.assertTrue(Math.abs(att.getReleasablePowerLevel() - base * 10) <= 10,
                "Poder " + att.getReleasablePowerLevel() + " con Kaioken x10, base " + base);
        helper.succeed();
    }

    /** Sin stamina, un segundo de ticks devuelve la stamina_regen de la pasiva a un Humano; a un Saiyano, nada. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void humanPassiveRegeneratesStamina(GameTestHelper helper) {
        ServerPlayer human = raceChosenPlayer(helper), saiyan = raceChosenPlayer(helper);
        PlayerStatsAttachment.get(saiyan).setRace(Race.SAIYAN);
        for (ServerPlayer sp : new ServerPlayer[] {human, saiyan}) {
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            att.addStamina(-att.getStamina());
            for (int i = 0; i < 20; i++) sp.doTick();
        }
        int h = PlayerStatsAttachment.get(human).getStamina(), s = PlayerStatsAttachment.get(saiyan).getStamina();
        helper.assertTrue(h > 0 && s == 0, "Stamina tras un segundo: humano " + h + ", saiyano " + s);
        helper.succeed();
    }
}

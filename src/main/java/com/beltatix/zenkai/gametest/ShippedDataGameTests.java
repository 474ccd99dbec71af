package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.fakeCtx;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.raceChosenPlayer;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.combat.CombatModeServerState;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.technique.KiCombatServer;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Los datos que trae el mod, en juego: una forma gasta ki y sube el poder, ki_block para parte del golpe, el medidor arcosiano se llena. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class ShippedDataGameTests {

    private ShippedDataGameTests() {}

    /** Un segundo en SSJ1, tal como viene su ficha, gasta ki y sube el poder. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void shippedFormDrainsKiAndRaisesPower(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.setRace(Race.SAIYAN);
        att.refillOnRespawn();
        sp.doTick();
        int ki = att.getEnergy();
        long pl = att.getPowerLevel();
        sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).setFormId(FormIds.SSJ1);
        for (int i = 0; i < 20; i++) sp.doTick();
        helper.assertTrue(att.getEnergy() < ki, "SSJ1 gasta ki: " + ki + " -> " + att.getEnergy());
        helper.assertTrue(att.getPowerLevel() > pl, "SSJ1 sube el poder: " + pl + " -> " + att.getPowerLevel());
        helper.succeed();
    }

    /** En guardia, el golpe entra entero sin ki_block y con ki_block comprado entra menos. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void guardWithKiBlockTakesLessOfAHit(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        CombatModeServerState.update(sp, true);
        KiCombatServer.GuardPacket.handle(new KiCombatServer.GuardPacket(true), fakeCtx(sp));
        int body = att.getBody();
        sp.hurt(sp.damageSources().generic(), 4f);
        int bare = body - att.getBody();
        att.skills().grant("ki_block", 1);
        body = att.getBody();
        sp.hurt(sp.damageSources().generic(), 4f);
        int blocked = body - att.getBody();
        helper.assertTrue(bare > 0 && blocked < bare, "ki_block para parte del golpe: " + bare + " -> " + blocked);
        helper.succeed();
    }

    /** Con arcosian_power y bajo la mitad de poder, el tick del jugador llena los PP. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void arcosianPowerMeterFills(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.setRace(Race.ARCOSIAN);
        att.skills().grant("arcosian_power", 1);
        att.setPowerPercent(40, 100);
        for (int i = 0; i < 20; i++) sp.doTick();
        helper.assertTrue(att.getArcosianPp() > 0, "Los PP se llenan: " + att.getArcosianPp());
        helper.succeed();
    }
}

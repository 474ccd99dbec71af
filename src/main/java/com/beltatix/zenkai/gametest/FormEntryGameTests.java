/*
 * Game tests for how a player enters forms. One test sends TransformPacket.Pick for the Arcosian
 * legendary form. The other lets the player tick apply the full-moon Oozaru change. Two helpers
 * build a race-chosen player with the race under test and fetch its form attachment. Each test
 * changes one condition at a time and checks the resulting hold target or form id.
 */
package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.fakeCtx;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.raceChosenPlayer;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.forms.TransformPacket;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Cómo se entra en las formas: la legendaria arcosiana, el primer peldaño arcosiano y majin, y la luna llena. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class FormEntryGameTests {

    private FormEntryGameTests() {}

    /**
     * The race from raceChosenPlayer is overwritten in the stats attachment, so later checks see
     * the requested race.
     */
    private static ServerPlayer player(GameTestHelper helper, Race race) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment.get(sp).setRace(race);
        return sp;
    }

    private static PlayerFormAttachment form(ServerPlayer sp) {
        return sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
    }

    /** La rueda lleva a la legendaria arcosiana desde una forma, no desde la base ni en su enfriamiento. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void legendaryPickNeedsAFormAndNoCooldown(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.ARCOSIAN);
        PlayerStatsAttachment.get(sp).setLegendary(true);
        PlayerFormAttachment forms = form(sp);
        TransformPacket.Pick pick = new TransformPacket.Pick(FormIds.ARCOSIAN_LEGENDARY);
        // This first pick is sent from the base form, and the test expects it to leave no hold
        // target.
        TransformPacket.Pick.handle(pick, fakeCtx(sp));
        helper.assertTrue(forms.getHoldTargetForm() == null, "Desde la base no: " + forms.getHoldTargetForm());
        // The player moves to the second form while a cooldown ends 100 ticks after the current
        // game time, so only the cooldown can block this second pick.
        forms.setFormId(FormIds.SECOND_FORM);
        forms.setLegendCooldownUntil(helper.getLevel().getGameTime() + 100);
        TransformPacket.Pick.handle(pick, fakeCtx(sp));
        helper.assertTrue(forms.getHoldTargetForm() == null, "En el enfriamiento no: " + forms.getHoldTargetForm());
        // A cooldown end of 0 is never ahead of the game time, so the third pick is blocked by
        // nothing.
        forms.setLegendCooldownUntil(0L);
        TransformPacket.Pick.handle(pick, fakeCtx(sp));
        helper.assertTrue(FormIds.ARCOSIAN_LEGENDARY.equals(forms.getHoldTargetForm()), "Desde la segunda forma sí");
        helper.succeed();
    }

    /** Bajo la luna llena, el Saiyano con cola que la mira es Oozaru (Super Oozaru con SSJ1); con otra fase, la base. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void fullMoonMakesATailedSaiyanOozaru(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.SAIYAN);
        // The day time is saved so the finally block can restore it, because other tests share
        // this level's clock.
        long time = helper.getLevel().getDayTime();
        try {
            // With Minecraft's moon phase taken as (dayTime / 24000) % 8, the value 18000 is
            // midnight of day 0, phase 0, which is a full moon.
            helper.getLevel().setDayTime(18000L);
            // A pitch of -90 makes the player look straight up at the sky.
            sp.setXRot(-90f);
            sp.doTick();
            helper.assertTrue(FormIds.OOZARU.equals(form(sp).getFormId()), "Oozaru: " + form(sp).getFormId());
            // 18000 + 24000 is midnight of day 1, phase 1, so the moon is not full and the player
            // should return to base.
            helper.getLevel().setDayTime(18000L + 24000L);
            sp.doTick();
            helper.assertTrue(FormIds.BASE.equals(form(sp).getFormId()), "Otra fase, la base: " + form(sp).getFormId());
            // The super_forms skill at level 2 is what makes the next full moon give Super Oozaru
            // instead of Oozaru.
            PlayerStatsAttachment.get(sp).skills().grantAdmin("super_forms", 2);
            // 18000 + 8 × 24000 is midnight of day 8, and 8 % 8 = 0, so this is a full moon again.
            helper.getLevel().setDayTime(18000L + 8 * 24000L);
            sp.doTick();
            helper.assertTrue(FormIds.SUPER_OOZARU.equals(form(sp).getFormId())
                    && PlayerStatsAttachment.get(sp).hasReachedSuperOozaru(), "Super Oozaru: " + form(sp).getFormId());
        } finally {
            helper.getLevel().setDayTime(time);
        }
        helper.succeed();
    }
}

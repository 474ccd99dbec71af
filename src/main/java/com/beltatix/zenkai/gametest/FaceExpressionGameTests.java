/*
 * Checks the face expression computed for a server player across three states. With full stamina
 * the mouth is neutral, with the whole maximum spent it is tired, and at zero health the eyes are
 * dead while the mouth goes back to neutral. The second argument to current stays 0 throughout.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.face.FaceExpression;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** La expresión de la cara: cansancio por la stamina y los ojos de muerto. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class FaceExpressionGameTests {

    private FaceExpressionGameTests() {}

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void tiredMouthAndDeadEyes(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // The same maximum is consumed below, so the two mouth checks take stamina from the top of
        // its range to the bottom.
        att.addStamina(att.getStaminaMax());
        helper.assertTrue(FaceExpression.current(sp, 0f).mouth() == FaceExpression.Expression.NEUTRAL,
                "Con la stamina llena la boca no está neutra");

        att.consumeStamina(att.getStaminaMax());
        helper.assertTrue(FaceExpression.current(sp, 0f).mouth() == FaceExpression.Expression.TIRED,
                "Sin stamina la boca no está cansada");

        // Stamina stays empty here, so a neutral mouth shows that the dead state overrides the
        // tired one.
        sp.setHealth(0f);
        FaceExpression.State dead = FaceExpression.current(sp, 0f);
        helper.assertTrue(dead.eyes() == FaceExpression.Expression.DEAD && dead.mouth() == FaceExpression.Expression.NEUTRAL,
                "Muerto no pone ojos de muerto y boca neutra: " + dead);
        helper.succeed();
    }
}

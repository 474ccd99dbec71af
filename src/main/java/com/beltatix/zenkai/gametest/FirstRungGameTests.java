/*
 * Tests the first rung of the super_forms chain and the buyable levels of kaioken and ki_sense by
 * calling the purchase packet handlers directly with a fake context. For Arcosian and Majin, the
 * TP granted covers exactly super_forms level 1 plus the rung's price, so each step can be checked
 * by the TP left: the canvas refuses the rung, toribot teaches the skill and leaves exactly the
 * rung's price, and the canvas then sells it and leaves 0. The second test adds each level's cost
 * just before buying that level, so TP returns to 0 after every purchase.
 */
package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.fakeCtx;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.raceChosenPlayer;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.ZenkaiAttributes;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.KaiokenTier;
import com.beltatix.zenkai.feature.forms.TransformPacket;
import com.beltatix.zenkai.feature.master.MasterPurchasePacket;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillBuyPacket;
import com.beltatix.zenkai.feature.skills.SkillDef;
import com.beltatix.zenkai.feature.skills.SuperForms;
import com.beltatix.zenkai.feature.skilltree.SkillTreeBuyPacket;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** El primer peldaño de una cadena (super_forms 1 de un maestro, el peldaño en el lienzo) y los niveles que leen kaioken y ki_sense. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class FirstRungGameTests {

    private FirstRungGameTests() {}

    /** Arcosiano y Majin: el lienzo no vende el primer peldaño sin la doctrina; Toribot la enseña y el peldaño se compra y se entra. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void masterTeachesTheDoctrineThenTheCanvasSellsTheFirstRung(GameTestHelper helper) {
        // Each race gets a fresh player from raceChosenPlayer, whose race is then overwritten.
        for (Race race : new Race[] {Race.ARCOSIAN, Race.MAJIN}) {
            ServerPlayer sp = raceChosenPlayer(helper);
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            att.setRace(race);
            att.setAttribute(ZenkaiAttributes.MIND, 20);
            // The first entry of the race's chain is the rung under test.
            ResourceLocation rung = SuperForms.chain(race).get(0);
            int price = FormDef.get(rung).tpCost();
            att.addTP(SkillDef.get(SuperForms.SKILL).tpCostFor(1) + price);

            SkillTreeBuyPacket.handle(new SkillTreeBuyPacket(rung), fakeCtx(sp));
            // The later check that TP equals the rung's price also shows that this refused
            // purchase spent nothing.
            helper.assertFalse(SuperForms.unlocked(sp, rung), race + ": sin la doctrina el lienzo vendió " + rung);
            MasterPurchasePacket.handle(new MasterPurchasePacket("toribot", "skill:" + SuperForms.SKILL), fakeCtx(sp));
            helper.assertTrue(SuperForms.level(sp) == 1 && att.getTP() == price,
                    race + ": Toribot enseña super_forms 1; nivel " + SuperForms.level(sp) + ", TP " + att.getTP());
            SkillTreeBuyPacket.handle(new SkillTreeBuyPacket(rung), fakeCtx(sp));
            helper.assertTrue(SuperForms.unlocked(sp, rung) && att.getTP() == 0,
                    race + ": el lienzo vende " + rung + " por " + price + " TP; TP " + att.getTP());
            // Picking the bought rung on the wheel must store it as the hold target in the
            // PLAYER_FORM attachment.
            TransformPacket.Pick.handle(new TransformPacket.Pick(rung), fakeCtx(sp));
            helper.assertTrue(rung.equals(sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getHoldTargetForm()),
                    race + ": la rueda lleva a " + rung);
        }
        helper.succeed();
    }

    /** Cada nivel que el código lee (kaioken hasta x10, ki_sense hasta el panel de lectura, nivel 5) se compra por su coste. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void kaiokenAndKiSenseLevelsCostWhatTheirDataSays(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // Each row holds the master id, the skill id and the top level. For kaioken the top is one
        // less than the number of KaiokenTier values; for ki_sense it is 5.
        String[][] buys = {{"kaio", "kaioken", String.valueOf(KaiokenTier.values().length - 1)}, {"kami", "ki_sense", "5"}};
        for (String[] b : buys) {
            SkillDef def = SkillDef.get(b[1]);
            int top = Integer.parseInt(b[2]);
            att.addTP(def.tpCostFor(1));
            // The master sells level 1, and the loop buys levels 2 through top with
            // SkillBuyPacket.
            MasterPurchasePacket.handle(new MasterPurchasePacket(b[0], "skill:" + b[1]), fakeCtx(sp));
            for (int level = 2; level <= top; level++) {
                // Exactly this level's cost is added. For example, if a level costs 40, then 40 is
                // added and 40 spent, leaving 0; any other price leaves a remainder or blocks the
                // buy.
                att.addTP(def.tpCostFor(level));
                SkillBuyPacket.handle(new SkillBuyPacket(b[1]), fakeCtx(sp));
                helper.assertTrue(att.skills().level(b[1]) == level && att.getTP() == 0,
                        b[1] + " " + level + " por " + def.tpCostFor(level) + " TP: nivel "
                                + att.skills().level(b[1]) + ", TP " + att.getTP());
            }
        }
        helper.succeed();
    }
}

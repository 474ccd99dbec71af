/*
 * Checks that choosing the Earth visit in Uranai Baba's dialogue starts the visit only when she is
 * close, and that it takes the Soul items. The test turns permadeath on for its run. It gives a
 * human player in the Otherworld exactly EarthVisit.soulCost() souls and spawns her 20 blocks
 * away. It then moves her to 2 blocks and tries the choices again. The finally block puts the
 * config value back even if an assertion throws.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.otherworld.UranaiBabaEntity;
import com.beltatix.zenkai.feature.player.EarthVisit;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ModItems;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Uranai Baba: la visita a la Tierra se elige hablando con ella, cerca y pagando el Alma. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class UranaiBabaGameTests {

    private UranaiBabaGameTests() {}

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void visitChoiceStartsTheVisitOnlyNearHer(GameTestHelper helper) {
        // The server config is shared, so its old value is kept here for the finally block to
        // restore.
        boolean permadeath = ServerConfig.PERMADEATH_ENABLED.get();
        ServerConfig.PERMADEATH_ENABLED.set(true);
        try {
            ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
            PlayerStatsAttachment.get(sp).flags().setInOtherworld(true);
            // Exactly the cost, so the later soulsHeld == 0 check shows that the whole price was
            // taken.
            sp.getInventory().add(new ItemStack(ModItems.SOUL.get(), EarthVisit.soulCost()));
            UranaiBabaEntity baba = ModEntities.URANAI_BABA.get().create(helper.getLevel());
            // 20 blocks along X, which is far enough that the first "visit" choice must be
            // refused.
            baba.moveTo(sp.getX() + 20, sp.getY(), sp.getZ(), 0f, 0f);
            helper.getLevel().addFreshEntity(baba);

            baba.interact(sp, InteractionHand.MAIN_HAND);
            baba.onDialogueChoice(sp, "visit");
            helper.assertFalse(EarthVisit.isOnVisit(sp), "La visita empezó lejos de ella");

            // With her 2 blocks away, "leave" is tried first to show that only "visit" starts the
            // visit.
            baba.moveTo(sp.getX() + 2, sp.getY(), sp.getZ(), 0f, 0f);
            baba.onDialogueChoice(sp, "leave");
            helper.assertFalse(EarthVisit.isOnVisit(sp), "Marcharse empezó la visita");
            baba.onDialogueChoice(sp, "visit");
            helper.assertTrue(EarthVisit.isOnVisit(sp), "Elegir la visita a su lado no la empezó");
            helper.assertTrue(EarthVisit.soulsHeld(sp) == 0, "La visita no cobró el Alma");
        } finally {
            ServerConfig.PERMADEATH_ENABLED.set(permadeath);
        }
        helper.succeed();
    }
}

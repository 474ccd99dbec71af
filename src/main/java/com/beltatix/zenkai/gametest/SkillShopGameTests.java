/*
 * Drives the skill shop and the skill tree through the same packet handlers the client triggers,
 * using a race-chosen test player and a fake payload context. Each test puts TP straight onto the
 * stats attachment and sends buy, toggle, forget or tree-buy packets. It then checks skill level,
 * toggle state and TP balance together, so a half-applied purchase fails. The tree tests listen
 * for SkillTreeNodePurchaseEvent on the global NeoForge bus and unregister in a finally block,
 * since a leftover listener would see or veto purchases in later tests.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.api.event.SkillTreeNodePurchaseEvent;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.master.MasterPurchasePacket;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.ForgetSkillPacket;
import com.beltatix.zenkai.feature.skills.SkillTogglePacket;
import com.beltatix.zenkai.feature.skills.SkillToggles;
import com.beltatix.zenkai.feature.skilltree.SkillTree;
import com.beltatix.zenkai.feature.skilltree.SkillTreeBuyPacket;
import com.beltatix.zenkai.feature.skilltree.SkillTreeNodes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Skills con TP: comprar, encender/apagar y olvidar (ki_sword, 50 TP), y comprar un nodo del árbol
 * (el pasivo humano nivel 2: 60 TP, pide ki_sword).
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class SkillShopGameTests {

    /**
     * Shared skill id; the TP arithmetic below expects buying it to cost exactly 50 TP and
     * forgetting it to refund all 50.
     */
    private static final String SKILL = "ki_sword";
    /**
     * Node id resolved once for the human race; the tree tests expect it to need SKILL owned and
     * to cost 60 TP to reach level 2.
     */
    private static final ResourceLocation NODE = SkillTreeNodes.passiveNode(Race.HUMAN);

    private SkillShopGameTests() {
    }

    /** Comprar gasta el TP; el interruptor se enciende y se apaga; olvidar devuelve el TP y la apaga. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void buyToggleAndForgetSkill(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        IPayloadContext ctx = ZenkaiGameTestHelpers.fakeCtx(sp);
        // Exactly the price, so a successful purchase must leave the balance at 0.
        att.addTP(50);

        // The purchase goes through the master "kami", with an item id built as "skill:" plus the
        // skill id.
        MasterPurchasePacket.handle(new MasterPurchasePacket("kami", "skill:" + SKILL), ctx);
        helper.assertTrue(att.skills().level(SKILL) == 1 && att.getTP() == 0,
                "Comprada por 50 TP: nivel " + att.skills().level(SKILL) + ", TP " + att.getTP());

        // The toggle packet flips state, so sending the same packet twice must turn the skill on
        // and then off.
        SkillTogglePacket.handle(new SkillTogglePacket(SKILL), ctx);
        helper.assertTrue(SkillToggles.isOn(sp, SKILL), "El primer toggle la enciende");
        SkillTogglePacket.handle(new SkillTogglePacket(SKILL), ctx);
        helper.assertTrue(!SkillToggles.isOn(sp, SKILL), "El segundo la apaga");

        // Se olvida encendida: vuelve el TP y no sigue encendida.
        SkillTogglePacket.handle(new SkillTogglePacket(SKILL), ctx);
        // Forgetting while the toggle is on checks that forget also clears the toggle, not only
        // the level.
        ForgetSkillPacket.handle(new ForgetSkillPacket(SKILL), ctx);
        // The balance going from 0 back to 50 shows the refund equals the purchase price.
        helper.assertTrue(att.skills().level(SKILL) == 0 && att.getTP() == 50,
                "Olvidada con reembolso: nivel " + att.skills().level(SKILL) + ", TP " + att.getTP());
        helper.assertTrue(!SkillToggles.isOn(sp, SKILL), "Olvidada, no sigue encendida");
        helper.succeed();
    }

    /** Sin TP no se compra, lo no aprendido no se enciende y olvidarlo no da TP. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void skillRulesRefuseWhatIsNotEarned(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        IPayloadContext ctx = ZenkaiGameTestHelpers.fakeCtx(sp);
        // One TP short of the 50 TP price, the boundary case for a refused purchase.
        att.addTP(49);

        MasterPurchasePacket.handle(new MasterPurchasePacket("kami", "skill:" + SKILL), ctx);
        // A refused purchase must leave both the level and the TP untouched.
        helper.assertTrue(att.skills().level(SKILL) == 0 && att.getTP() == 49, "Con 49 TP no se compra");
        SkillTogglePacket.handle(new SkillTogglePacket(SKILL), ctx);
        helper.assertTrue(!SkillToggles.isOn(sp, SKILL), "No aprendida: no se enciende");
        // Forgetting a skill that was never learned must not act as a free refund.
        ForgetSkillPacket.handle(new ForgetSkillPacket(SKILL), ctx);
        helper.assertTrue(att.getTP() == 49, "Olvidar lo que no se tiene no da TP: " + att.getTP());
        helper.succeed();
    }

    /** Con el requisito cumplido, el nodo se compra: publica su evento y gasta el TP. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void buyTreeNodeFiresEventAndSpendsTp(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // Grants the prerequisite directly, bypassing the shop, so only the node purchase spends
        // TP.
        att.skills().grant(SKILL, 1);
        att.addTP(60);
        List<SkillTreeNodePurchaseEvent> seen = new ArrayList<>();
        // Kept in a variable because unregister needs the same object that was registered.
        Consumer<SkillTreeNodePurchaseEvent> listener = seen::add;
        NeoForge.EVENT_BUS.addListener(SkillTreeNodePurchaseEvent.class, listener);
        try {
            SkillTreeBuyPacket.handle(new SkillTreeBuyPacket(NODE), ZenkaiGameTestHelpers.fakeCtx(sp));
        } finally {
            // Unregistering in finally keeps the listener off the shared bus even if the handler
            // throws.
            NeoForge.EVENT_BUS.unregister(listener);
        }
        // Exactly one event, carrying this same player instance and this node id; a second firing
        // or a different node fails the test.
        helper.assertTrue(seen.size() == 1 && seen.get(0).player() == sp && NODE.equals(seen.get(0).nodeId()),
                "Un evento de compra con el jugador y el nodo; se vieron " + seen.size());
        // One purchase raises the node to level 2 and takes the 60 TP balance down to 0.
        helper.assertTrue(SkillTree.level(sp, NODE) == 2 && att.getTP() == 0,
                "Nodo a nivel 2 por 60 TP: nivel " + SkillTree.level(sp, NODE) + ", TP " + att.getTP());
        helper.succeed();
    }

    /** Sin el requisito, sin TP o con el evento cancelado, el nodo no se compra y el TP no se toca. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void treeNodeRefusedWithoutRequirementTpOrWhenCancelled(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        IPayloadContext ctx = ZenkaiGameTestHelpers.fakeCtx(sp);
        att.addTP(60);

        // First refusal: there is enough TP, but SKILL is not owned.
        SkillTreeBuyPacket.handle(new SkillTreeBuyPacket(NODE), ctx);   // falta ki_sword
        helper.assertTrue(SkillTree.level(sp, NODE) == 0 && att.getTP() == 60, "Sin el requisito no se compra");

        att.skills().grant(SKILL, 1);
        // Leaves 59 TP, one below the node's 60 TP cost, now with the requirement met.
        att.addTP(-1);
        SkillTreeBuyPacket.handle(new SkillTreeBuyPacket(NODE), ctx);   // 59 de 60 TP
        helper.assertTrue(SkillTree.level(sp, NODE) == 0 && att.getTP() == 59, "Sin TP no se compra");

        // Back to exactly 60 TP, so only the veto can stop the third attempt.
        att.addTP(1);
        // Cancels every purchase event while registered; a vetoed purchase must change neither
        // level nor TP.
        Consumer<SkillTreeNodePurchaseEvent> veto = e -> e.setCanceled(true);
        NeoForge.EVENT_BUS.addListener(SkillTreeNodePurchaseEvent.class, veto);
        try {
            SkillTreeBuyPacket.handle(new SkillTreeBuyPacket(NODE), ctx);
        } finally {
            NeoForge.EVENT_BUS.unregister(veto);
        }
        // TP still at 60 shows that a vetoed purchase leaves no charge behind.
        helper.assertTrue(SkillTree.level(sp, NODE) == 0 && att.getTP() == 60, "Cancelado: no se compra");
        helper.succeed();
    }
}

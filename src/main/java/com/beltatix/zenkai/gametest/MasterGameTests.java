/*
 * Spawns a master set to kaio through its save data and has a race-chosen player talk to it. It
 * then feeds MasterPurchasePacket.handle, through a fake context for that player, and checks TP
 * and unlocks after each purchase. The steps depend on the TP left by each one. 100 TP buys
 * instant_transmission level 1 and leaves 0. A disk lesson at 0 TP fails. A beam lesson with 150
 * TP is refused by kaio. The disk lesson then spends all 150.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.content.entity.misc.MasterEntity;
import com.beltatix.zenkai.feature.master.MasterPurchasePacket;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.registry.ModEntities;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Los maestros: hablarle lo da por conocido; su menú vende el primer nivel de sus skills y sus lecciones por TP. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class MasterGameTests {

    private MasterGameTests() {}

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void masterSellsItsSkillsAndLessons(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        IPayloadContext ctx = ZenkaiGameTestHelpers.fakeCtx(sp);
        MasterEntity kaio = ModEntities.MASTER.get().create(helper.getLevel());
        CompoundTag tag = new CompoundTag();
        tag.putString("Master", "kaio");
        // The Master key in the save data picks which master this entity is, and it is set before
        // the entity joins the level.
        kaio.readAdditionalSaveData(tag);
        kaio.moveTo(sp.getX() + 1, sp.getY(), sp.getZ(), 0f, 0f);
        helper.getLevel().addFreshEntity(kaio);

        kaio.interact(sp, InteractionHand.MAIN_HAND);
        helper.assertTrue(att.hasMetMaster("kaio"), "Hablarle no lo dio por conocido");

        att.addTP(100);
        MasterPurchasePacket.handle(new MasterPurchasePacket("kaio", "skill:instant_transmission"), ctx);
        helper.assertTrue(att.skills().level("instant_transmission") == 1 && att.getTP() == 0,
                "Nivel 1 por 100 TP: nivel " + att.skills().level("instant_transmission") + ", TP " + att.getTP());
        // TP is 0 after the skill purchase, so this disk purchase is expected to fail.
        MasterPurchasePacket.handle(new MasterPurchasePacket("kaio", "lesson:disk"), ctx);
        helper.assertFalse(att.techniques().isUnlocked(KiTechniqueType.DISK), "Sin TP aprendió el disco");
        att.addTP(150);
        // The beam purchase must be refused without spending TP; the last check needs the full 150
        // to buy the disk and end at exactly 0.
        MasterPurchasePacket.handle(new MasterPurchasePacket("kaio", "lesson:beam"), ctx);
        helper.assertFalse(att.techniques().isUnlocked(KiTechniqueType.BEAM), "Kaio enseñó una lección de Kami");
        MasterPurchasePacket.handle(new MasterPurchasePacket("kaio", "lesson:disk"), ctx);
        helper.assertTrue(att.techniques().isUnlocked(KiTechniqueType.DISK) && att.getTP() == 0,
                "Con 150 TP aprende el disco; TP " + att.getTP());
        helper.succeed();
    }
}

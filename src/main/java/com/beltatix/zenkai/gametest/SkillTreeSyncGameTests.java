/*
 * Checks that a tree rung the server grants without payment still shows as owned on the client
 * after a later, unrelated sync. The test works on the integrated-server player, matched to the
 * client player by UUID, with a fresh Saiyan attachment swapped in. The saved stats are restored
 * and synced in finally.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skilltree.SkillTreeNodes;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** El árbol que recibe el cliente: un peldaño concedido por el servidor sigue poseído tras otra sincronización. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class SkillTreeSyncGameTests {

    private SkillTreeSyncGameTests() {}

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void grantedRungStaysOwnedAfterTheNextSync(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        // NBT snapshot used to put the player's own stats back at the end.
        CompoundTag old = PlayerStatsAttachment.get(sp).save();
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        att.setRace(Race.SAIYAN);
        att.setRaceChosen(true);
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
        try {
            // Looks up the SSJ1 node once, so the same node is checked after both syncs.
            SkillTreeNodes.Node ssj1 = SkillTreeNodes.find(Race.SAIYAN, FormIds.SSJ1);
            // SSJ1 concedido como lo concede un despertar de ira: super_forms 2 sin cobrar.
            att.skills().grantWaived("super_forms", 2);
            // First sync sends the waived grant to the client.
            PlayerLifeCycle.sync(sp);
            helper.assertTrue(SkillTreeNodes.owned(mc.player, ssj1), "El cliente ve SSJ1 poseído");
            // Otra sincronización cualquiera (unos TP) no le quita el nodo.
            att.addTP(100);
            // Second sync carries only the changed TP total; the node must stay owned through this
            // full refresh.
            PlayerLifeCycle.sync(sp);
            helper.assertTrue(SkillTreeNodes.owned(mc.player, ssj1), "Tras otra sincronización SSJ1 sigue poseído");
        } finally {
            PlayerStatsAttachment back = new PlayerStatsAttachment();
            back.load(old);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), back);
            // Syncs the restored stats so the client no longer holds the test's values.
            PlayerLifeCycle.sync(sp);
        }
        helper.succeed();
    }
}

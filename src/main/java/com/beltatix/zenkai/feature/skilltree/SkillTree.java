package com.beltatix.zenkai.feature.skilltree;

import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The player skill tree facade: owns(node), level(node), grant.
 *
 * Reads and writes go through the player's stats attachment: the tree node map and the
 * skill map (which holds god_ki).
 */
public final class SkillTree {
    private SkillTree() {
    }

    /** Where a node was granted from. */
    public enum Via { TP, RITUAL, MASTER_TRIAL, DIVINE, EVENT, COMMAND }

    /** Does the player own this node? */
    public static boolean owns(Player p, ResourceLocation node) {
        return PlayerStatsAttachment.get(p).skillTree().owns(node);
    }

    /** The node's level in the player's tree. */
    public static int level(Player p, ResourceLocation node) {
        return PlayerStatsAttachment.get(p).skillTree().level(node);
    }

    /** Whether the player holds god-ki (stored in the skill map). */
    public static boolean hasGodKi(Player p) {
        // Any level above zero counts as held.
        return PlayerStatsAttachment.get(p).skills().level("god_ki") > 0;
    }

    /**
     * Grant a node. god_ki goes into the skill map only; any other node is written to the tree
     * node map, never lowering an already owned level. The caller syncs.
     */
    public static void grant(ServerPlayer sp, ResourceLocation node, int level, Via via) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // For god_ki the level argument is ignored and level 1 is always written. No tree entry is
        // made, so owns on this node does not report it.
        if (SkillTreeMigration.NODE_GOD_KI.equals(node)) {   // skill map only, no tree entry
            att.skills().grant("god_ki", 1);
            return;
        }
        // An equal or higher owned level makes this a no-op, so grants never downgrade a node.
        if (att.skillTree().ownedLevel(node) >= level) return;
        att.skillTree().setOwned(node, level);
    }

    /**
     * Buy a pre-evaluated node ({@link SkillTreeNodes.Eval}): checks that the node is ownable,
     * TP covers the cost and enough mind is free, then spends the TP, sets the node level and syncs.
     * @return false, touching nothing, if any check fails.
     */
    static boolean buyOwned(ServerPlayer sp, SkillTreeNodes.Node node, SkillTreeNodes.Eval e) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // All three checks run before any change, so a failed purchase leaves TP and the tree
        // untouched.
        if (!e.ownNode()
                || att.getTP() < e.cost()
                || att.mindFree() < e.mindDelta()) return false;
        att.addTP(-e.cost());
        att.skillTree().setOwned(node.id(), e.targetLevel());
        PlayerLifeCycle.sync(sp);
        return true;
    }

    /**
     * Divine rule: a divine player is granted God Ki directly. Returns true on first grant.
     */
    public static boolean ensureDivineGodKi(ServerPlayer sp) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // The grant happens only once. This method does not sync, post an event or give feedback.
        if (att.isDivine() && !hasGodKi(sp)) {
            att.skills().grant("god_ki", 1);   // writes only the skill map
            return true;
        }
        return false;
    }

    /** Admin reset: clears the tree, revokes god ki, clears the audience flag, then syncs. */
    public static void resetTree(ServerPlayer sp) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.skillTree().clear();
        att.skills().revoke("god_ki");
        att.setGodKiAudience(false);
        // The refresh runs after clearing and revoking, so derived tree state reflects the empty
        // tree before the sync.
        att.refreshSkillTree();
        PlayerLifeCycle.sync(sp);
    }
}

package com.beltatix.zenkai.feature.skilltree;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerSkills;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.DivineForms;
import com.beltatix.zenkai.feature.skills.EndgamePaths;
import com.beltatix.zenkai.feature.skills.SuperForms;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Derives the skill-tree owned set from the legacy skill levels and upgrades older
 * saves. Substrate skills (god_ki, arcosian_power, ultra_instinct, ultra_ego,
 * potential_unlock, namek_giant) are stored as zenkai:node/* entries.
 */
public final class SkillTreeMigration {
    private SkillTreeMigration() {}

    public static final ResourceLocation NODE_GOD_KI = node("god_ki");
    public static final ResourceLocation NODE_ARCOSIAN_POWER = node("arcosian_power");
    public static final ResourceLocation NODE_ULTRA_INSTINCT = node("ultra_instinct");
    public static final ResourceLocation NODE_ULTRA_EGO = node("ultra_ego");
    public static final ResourceLocation NODE_POTENTIAL_UNLOCK = node("potential_unlock");
    public static final ResourceLocation NODE_NAMEK_GIANT = node("namek_giant");

    static ResourceLocation node(String path) {
        return ResourceLocation.fromNamespaceAndPath("zenkai", "node/" + path);
    }

    /**
     * Whether this player holds the form through the legacy purchase gates; null when
     * the form is not decided by a purchase.
     */
    public static Boolean ownedByPurchase(PlayerSkills sk, Race race, FormDef d) {
        ResourceLocation id = d.id();
        if (FormIds.POTENTIAL_UNLOCK.equals(id)) return sk.level("potential_unlock") > 0;
        if (d.endgamePath()) {
            if (FormIds.ULTRA_EGO.equals(id)) return sk.level("ultra_ego") >= 5;
            int uiLevel = EndgamePaths.requiredUiLevel(id);
            // A required level of 0 means no UI gate, which leaves ownership undecided.
            if (uiLevel > 0) return sk.level("ultra_instinct") >= uiLevel;
            return null;
        }
        if (d.divineTier()) return null;
        if (!d.masteryReqs().isEmpty()) return null;
        int depth = SuperForms.depthOf(race, id);
        // Depth is offset by one, so a depth-1 form needs super_forms level 2 and depth 2 needs
        // level 3.
        if (depth > 0) return sk.level("super_forms") >= depth + 1;
        return null;
    }

    /** Pure derivation: purchased forms mapped to 1, plus the substrate nodes at their levels. */
    public static Map<ResourceLocation, Integer> derive(PlayerStatsAttachment att) {
        Map<ResourceLocation, Integer> out = new LinkedHashMap<>();
        // No race yields an empty map, not null.
        if (!att.isRaceChosen()) return out;
        Race race = att.getRace();
        if (race == null) return out;
        PlayerSkills sk = att.skills();
        for (FormDef d : FormDef.all()) {
            if (!d.allows(race)) continue;
            // Null and false both leave the form out, since only TRUE counts.
            if (Boolean.TRUE.equals(ownedByPurchase(sk, race, d))) out.put(d.id(), 1);
        }
        // god_ki is stored as 1 whatever its level, unlike the other substrate nodes, which keep
        // their level.
        if (sk.level("god_ki") > 0) out.put(NODE_GOD_KI, 1);
        putLevel(out, NODE_ARCOSIAN_POWER, sk.level("arcosian_power"));
        putLevel(out, NODE_ULTRA_INSTINCT, sk.level("ultra_instinct"));
        putLevel(out, NODE_ULTRA_EGO, sk.level("ultra_ego"));
        putLevel(out, NODE_POTENTIAL_UNLOCK, sk.level("potential_unlock"));
        putLevel(out, NODE_NAMEK_GIANT, sk.level("namek_giant"));
        return out;
    }

    private static void putLevel(Map<ResourceLocation, Integer> out, ResourceLocation id, int lvl) {
        if (lvl > 0) out.put(id, lvl);
    }

    /** Reconciles the container to the derived set. */
    public static void refresh(PlayerStatsAttachment att) {
        att.skillTree().replaceWith(derive(att));
    }

    /** Upgrades saves below version 3, reconciles the container and stamps version 3. */
    public static void migrate(PlayerStatsAttachment att) {
        PlayerSkills sk = att.skills();
        int version = att.skillTree().version();
        // Saves without a chosen race are still stamped 3 below, so this upgrade is not retried
        // for them later.
        if (version < 2 && att.isRaceChosen() && att.getRace() != null) {
            Race race = att.getRace();
            int godKi = sk.level("god_ki");
            // Grant every divine form whose depth is within the current god_ki level.
            if (godKi > 0) {
                for (FormDef d : FormDef.all()) {
                    if (!d.divineTier() || d.endgamePath() || !d.allows(race)) continue;
                    int depth = DivineForms.depthOf(race, d.id());
                    if (depth > 0 && depth <= godKi) att.skillTree().setOwned(d.id(), 1);
                }
            }
            // Normalize god_ki to 1 when above 1, or seed it for UI/UE holders and divine
            // players who have none.
            boolean doctrine = sk.level("ultra_instinct") > 0 || sk.level("ultra_ego") > 0;
            // Runs after the grant loop on purpose: the loop reads the pre-normalized god_ki, so a
            // level of 3 first grants divine depths 1 to 3 and only then drops to 1.
            if (godKi > 1 || ((doctrine || att.isDivine()) && godKi <= 0)) sk.setLevel("god_ki", 1);
        }
        // Namekians: re-bank one super-form level as the Giant Namekian node. Runs before
        // refresh() so the change is reconciled in this pass.
        if (version < 3 && att.isRaceChosen() && att.getRace() == Race.NAMEKIAN) {
            int lvl = sk.level("super_forms");
            // Requiring 2 keeps super_forms at 1 or more after the decrement; level 3 becomes 2
            // plus namek_giant 1.
            if (lvl >= 2) {
                sk.setLevel("namek_giant", 1);
                sk.setLevel("super_forms", lvl - 1);
            }
        }
        refresh(att);
        // Stamped after refresh, so a later call skips both upgrade blocks but still reconciles.
        att.skillTree().setVersion(3);
    }
}

package com.beltatix.zenkai.feature.skills;

import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.forms.FormRegistry;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Unlock gates for the endgame forms.
 *
 * <table>
 *   <tr><th>Form</th><th>Required skill</th><th>Level</th><th>Required</th></tr>
 *   <tr><td>Ultra Ego</td><td>ultra_ego</td><td>5</td><td>god_ki</td></tr>
 *   <tr><td>UI Sign</td><td>ultra_instinct</td><td>5</td><td>god_ki</td></tr>
 *   <tr><td>Ultra Instinct</td><td>ultra_instinct</td><td>9</td><td>god_ki</td></tr>
 *   <tr><td>Beast</td><td>potential_unlock</td><td>1</td><td>Beast Fury</td></tr>
 * </table>
 */
public final class EndgamePaths {
    private EndgamePaths() {}

    /** True when the player meets this form's endgame requirements; false for unknown or other forms. */
    public static boolean unlocked(Player player, ResourceLocation form) {
        // Unregistered ids fail before any skill lookup, so an id matching a gated form but
        // missing from the registry is never unlocked.
        if (FormRegistry.get(form) == null) return false;
        if (FormIds.ULTRA_EGO.equals(form)) {
            return hasGodKi(player) && SkillEffects.level(player, "ultra_ego") >= 5;
        }
        // UI Sign and Ultra Instinct share the ultra_instinct skill; 0 means no UI gate, so the
        // check falls through to Beast.
        int uiLevel = requiredUiLevel(form);
        if (uiLevel > 0) {
            return hasGodKi(player) && SkillEffects.level(player, "ultra_instinct") >= uiLevel;
        }
        if (FormIds.BEAST.equals(form)) {
            return SkillEffects.level(player, "potential_unlock") > 0
                && PlayerStatsAttachment.get(player).hasBeastFury();
        }
        return false;
    }

    /**
     * god_ki gates Ultra Ego and both UI forms; any level above zero counts.
     */
    public static boolean hasGodKi(Player player) {
        return SkillEffects.level(player, "god_ki") > 0;
    }

    /**
     * Minimum ultra_instinct level per UI form: a player at level 7 has UI Sign but not Ultra
     * Instinct.
     */
    public static int requiredUiLevel(ResourceLocation form) {
        if (FormIds.ULTRA_INSTINCT_SIGN.equals(form))   return 5;
        if (FormIds.ULTRA_INSTINCT.equals(form))        return 9;
        return 0; // Beast is gated by potential_unlock level inside unlocked(); others: 0
    }
}

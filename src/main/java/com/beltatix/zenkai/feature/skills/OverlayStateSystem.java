package com.beltatix.zenkai.feature.skills;

import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Consultas SOBRE los overlay states (datapack: zenkai_overlay_states/). Data-driven: añadir un
 * estado nuevo es añadir un JSON, sin tocar ganchos.
 *
 * Canal numérico usado aquí:
 *  - "stat_percent": ver {@link #statPercent}.
 */
public final class OverlayStateSystem {
    private OverlayStateSystem() {}

    /**
     * Suma del canal "stat_percent" de todos los overlay states activados por el player,
     * resuelto para su forma actual.
     */
    public static double statPercent(Player p) {
        // States without "stat_percent" for this form or for "default" add 0.
        double sum = 0.0;
        ResourceLocation formId = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId();
        for (OverlayStateDef def : OverlayStateDef.all()) {
            // Toggles are looked up by the state's id, so an unknown id counts as off.
            if (!SkillToggles.isOn(p, def.id())) continue;
            sum += def.modifier(formId, "stat_percent", 0.0);
        }
        return sum;
    }

    /**
     * El overlay state activado con aura de mayor priority; en empate gana el primero registrado.
     * Null si ninguno aplica.
     */
    public static OverlayStateDef highestPriorityAuraOverlay(Player p) {
        OverlayStateDef best = null;
        for (OverlayStateDef def : OverlayStateDef.all()) {
            if (!def.hasAura() || !SkillToggles.isOn(p, def.id())) continue;
            // Strict comparison keeps the earlier state on equal priority.
            if (best == null || def.priority() > best.priority()) best = def;
        }
        return best;
    }
}

package com.beltatix.zenkai.feature.forms;

import com.beltatix.zenkai.feature.mastery.MasteryEffects;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Eye colour for the Ssj Green forms. In Ssj Green the eyes shift from white
 * to green as active mastery rises past {@link #IRIS_APPEARS_AT}; in Ssj Green
 * Max they are green, or white during legendary overdrive.
 */
public final class LegendaryEyes {

    private LegendaryEyes() {}

    /** Eye colours (RGB). */
    public static final int WHITE = 0x00FF_FFFF;
    /**
     * Colours are packed as 0x00RRGGBB with the top byte zero, so -1 can never be a real colour.
     */
    public static final int GREEN = 0x006F_D65A;

    /**
     * Mastery at which the iris starts to colour in Ssj Green. From here to 100
     * it shifts linearly from white to green.
     */
    public static final float IRIS_APPEARS_AT = 50f;

    /**
     * RGB to force over the eyes for this {form, mastery, overdrive}, or -1 to
     * leave the eye untinted.
     */
    public static int rgb(ResourceLocation form, float mastery, boolean overdrive) {
        if (FormIds.SSJ_GREEN.equals(form)) {
            // t is 0 at mastery 50 or below and 1 at 100. Example: mastery 75 → t = 0.5.
            float t = Math.max(0f, Math.min(1f, (mastery - IRIS_APPEARS_AT) / (100f - IRIS_APPEARS_AT)));
            return mix(WHITE, GREEN, t);
        }
        // Ssj Green Max: green, white in overdrive.
        if (FormIds.SSJ_GREEN_MAX.equals(form)) return overdrive ? WHITE : GREEN;
        // -1 means leave the eye untinted; callers must test for it before using it as a colour.
        return -1;
    }

    public static int rgb(Player player) {
        PlayerFormAttachment form = player.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        return rgb(form.getFormId(), form.activeMastery(), MasteryEffects.isLegendaryOverdrive(player));
    }

    private static int mix(int a, int b, float t) {
        // Each channel is blended separately. Example: t = 0.5 → red = round(255 × 0.5 + 0x6F ×
        // 0.5) = 183.
        int r = Math.round(((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = Math.round(((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = Math.round((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        // Same 0x00RRGGBB layout as WHITE and GREEN, with no alpha.
        return (r << 16) | (g << 8) | bl;
    }
}

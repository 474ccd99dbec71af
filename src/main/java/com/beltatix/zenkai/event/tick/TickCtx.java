package com.beltatix.zenkai.event.tick;

import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;

import net.minecraft.world.entity.player.Player;

/**
 * Resolved per-player state for a tick: the player together with its stats, form and visual
 * attachments, bundled into one record.
 */
public record TickCtx(
        Player p,
        PlayerStatsAttachment att,
        PlayerFormAttachment form,
        PlayerVisualAttachment visual) {
}

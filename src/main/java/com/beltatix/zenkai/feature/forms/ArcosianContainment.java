package com.beltatix.zenkai.feature.forms;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Containment mechanics for the Arcosian Legendary Form.
 * While worn, a tension clock runs; when it expires the form collapses:
 * back to base, energy and stamina emptied, and a cooldown before the next
 * Legendary draw. Lifting the form early pays a share of that cooldown
 * proportional to how much of the hold was used.
 */
public final class ArcosianContainment {

    private ArcosianContainment() {}

    /** True while the Legendary form occupies the player. */
    public static boolean wearing(PlayerFormAttachment form) {
        return FormIds.ARCOSIAN_LEGENDARY.equals(form.getFormId());
    }

    /**
     * Entry gate: not from base, not while already worn, and only once the
     * current cooldown (legendCooldownUntil) has elapsed.
     */
    public static boolean canEnter(Player player, PlayerFormAttachment form) {
        if (FormIds.BASE.equals(form.getFormId()) || wearing(form)) return false; // already worn / not from base
        return player.level().getGameTime() >= form.getLegendCooldownUntil();
    }

    /**
     * Per-tick update. Handles both entering (starting the tension clock once
     * morphed) and containment (collapse when the clock runs out).
     */
    public static void tick(Player player, PlayerStatsAttachment att, PlayerFormAttachment form) {
        if (!(player instanceof ServerPlayer sp)) return;
        long now = player.level().getGameTime();

        if (wearing(form)) {
            // A tensionUntil of 0 means the clock has not started. Both collapse and lifting reset
            // it to 0 so the next draw starts fresh.
            if (form.getTensionUntil() <= 0L) {
                // Just morphed in: start the clock. Mastery extends the hold.
                double mult = 1.0 + ServerConfig.arcosianLegendTensionMasteryBonus()
                        * form.activeMastery() / 100.0;
                // Example: 30 s, mastery bonus 50, mastery 40 → mult 1.2 → 30 × 20 × 1.2 = 720
                // ticks.
                long total = Math.round(ServerConfig.arcosianLegendTensionSeconds() * 20.0 * mult);
                form.setTension(now + total, total);
                // The client needs the new deadline and total.
                PlayerLifeCycle.syncFormIfServer(player);
            } else if (now >= form.getTensionUntil()) {
                collapse(sp, att, form, now);
            }
            return;
        }

        // Not wearing it: if the clock was left running, the player chose to lift
        // it. Charge a cooldown proportional to how much of the hold was used.
        // Skipped after a collapse, which already set the cooldown.
        if (form.getTensionUntil() > 0L) {
            // Example: total 600, 150 ticks left → usedFrac 0.75. Math.max(1, total) avoids
            // dividing by zero when the total is 0.
            double usedFrac = 1.0 - Math.max(0L, form.getTensionUntil() - now)
                    / (double) Math.max(1L, form.getTensionTotal());
            // Clamped to [0, 1], so the penalty runs from none up to the full cooldown. Example:
            // 0.75 × 1200 = 900 ticks.
            long penalty = Math.round(cooldownTicks() * Math.max(0.0, Math.min(1.0, usedFrac)));
            form.setLegendCooldownUntil(now + penalty);
            // Clearing the clock makes this charge apply once; the next tick skips this branch.
            form.setTension(0L, 0L);
            PlayerLifeCycle.syncFormIfServer(player);
        }
    }

    /** Clock ran out: back to base, energy and stamina emptied, Arcosian PP reset, full cooldown. */
    private static void collapse(ServerPlayer sp, PlayerStatsAttachment att, PlayerFormAttachment form, long now) {
        // Cleared before forceBase, so the next non-wearing tick does not charge the proportional
        // penalty on top of the full cooldown.
        form.setTension(0L, 0L);
        form.forceBase();
        att.consumeEnergy(att.getEnergy());
        att.addStamina(-att.getStamina());
        form.setLegendCooldownUntil(now + cooldownTicks());
        att.setArcosianPp(0.0);

        sp.displayClientMessage(Component.translatable("messages.zenkai.arcosian_legendary.collapse"), true);
        // Stats and form both changed, so a full sync is sent.
        PlayerLifeCycle.sync(sp);
    }

    private static long cooldownTicks() {
        // Seconds to ticks at 20 ticks per second.
        return Math.round(ServerConfig.arcosianLegendCooldownSeconds() * 20.0);
    }
}

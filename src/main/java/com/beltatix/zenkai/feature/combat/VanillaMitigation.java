package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.event.tick.OverlayMetersSystem;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Deference to VANILLA's own mitigation sources, with configurable weights:
 *
 * ARMOR (``vanillaArmorWeight``): vanilla armor/enchants/effects have already
 * folded themselves into the event's new damage, so the cut they made is read
 * back as newDamage / originalDamage and blended in by the weight.
 *
 * ABSORPTION HEARTS (``absorptionWeight``): vanilla absorption points are
 * converted into body points (scaled by body max / max health and the weight)
 * and spent before the damage reaches the body.
 */
public final class VanillaMitigation {
    private VanillaMitigation() {}

    /**
     * Cut fraction × armor weight → a whole-hit multiplier.
     * = 1.0 when the weight is 0, when the original damage is ~0 or when
     * the ratio is not finite.
     */
    public static double armorMultiplier(LivingDamageEvent.Pre e) {
        double w = ServerConfig.vanillaArmorWeight();
        // A weight of 0 or less disables the armor blend.
        if (w <= 0.0) return 1.0;
        double original = e.getContainer().getOriginalDamage();
        // Near-zero original damage would make the ratio blow up, so it counts as no cut.
        if (original <= 1e-6) return 1.0;
        double ratio = e.getNewDamage() / original;
        if (!Double.isFinite(ratio)) return 1.0;
        // The clamp keeps a vanilla increase from amplifying the hit and stops the ratio going
        // negative.
        ratio = Math.max(0.0, Math.min(1.0, ratio));
        // Ultra Ego's penetration: the attacker gets that share of the cut back.
        ratio += (1.0 - ratio) * OverlayMetersSystem.uePenetration(e.getSource().getEntity());
        // Example: weight 0.5, ratio 0.6 gives 0.5 + 0.3 = 0.8.
        return (1.0 - w) + w * ratio;
    }

    public static double originalDamage(LivingDamageEvent.Pre e) {
        return e.getContainer().getOriginalDamage();
    }

    // ---- absorption: hearts as body points -------------------------------------------

    /**
     * Spends the player's absorption hearts against {@code damage} (in body points)
     * and returns what is left to apply to the body.
     */
    public static double consumeAbsorption(ServerPlayer sp, ZenkaiCombatStats st, double damage) {
        if (damage <= 0.0) return damage;
        float abs = sp.getAbsorptionAmount();
        if (abs <= 0f) return damage;
        float maxHp = sp.getMaxHealth();
        int bodyMax = st.getBodyMax();
        if (maxHp <= 0f || bodyMax <= 0) return damage;
        // Body points one absorption point is worth.
        double perPoint = (double) bodyMax / maxHp * ServerConfig.absorptionWeight();
        if (perPoint <= 1e-9) return damage;
        double shield = abs * perPoint;
        if (shield >= damage) {
            // Only the part needed is spent. Example: 4 absorption at 10 per point against 25
            // damage spends 2.5 and leaves 1.5.
            float spent = (float) (damage / perPoint);
            sp.setAbsorptionAmount(Math.max(0f, abs - spent));
            return 0.0;
        }
        // When the shield is smaller than the hit, all absorption is used and the rest goes
        // through.
        sp.setAbsorptionAmount(0f);
        return damage - shield;
    }
}

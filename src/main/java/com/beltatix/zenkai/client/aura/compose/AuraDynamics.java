/*
 * Reads a client player's form and stats into the state fields below, then turns those fields into
 * multipliers for aura body parameters and particle rates. read must run before applyToBody or any
 * factor method, since those only consult the fields it fills. For the local player, read then
 * lets debug-forced values replace the detected ones. applyToBody multiplies keys on an
 * AuraBodyParams in a fixed order, so overlapping states compound, and each factor method returns
 * a plain multiplier that starts from 1.
 */
package com.beltatix.zenkai.client.aura.compose;

import com.beltatix.zenkai.client.aura.AuraClientState;
import com.beltatix.zenkai.feature.aura.AuraManager;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.Locale;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;

/**
 * Detects the runtime aura states from player data and turns them into
 * multipliers applied on top of the authored body parameters and particle rates.
 * States can be queried via {@link #is(State)}.
 */
public final class AuraDynamics {

    /** The states an aura context can be in. */
    public enum State {
        CHARGING, HIGH_CHARGE, TRANSFORMING, TURBO, KAIOKEN, LOW_KI, SUPPRESSED, FLYING, PERTURBED;

        /**
         * Lowercase constant name, e.g. HIGH_CHARGE gives "high_charge".
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public boolean charging;
    public boolean highCharge;
    public boolean transforming;
    public boolean turbo;
    /**
     * Any value above zero counts as the KAIOKEN state, and its size scales several multipliers
     * below.
     */
    public float kaioken;                // 0..1
    public float kiFrac = 1f;            // 0..1
    public boolean lowKi;
    public boolean suppressed;           // power well below its maximum
    public boolean flying;
    public boolean perturbed;            // recently hurt

    /**
     * Fills every field from the player's attachments; self marks the local player, the only one
     * debug forcing applies to.
     */
    public void read(AbstractClientPlayer p, boolean self) {
        PlayerFormAttachment form = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        PlayerStatsAttachment stats = PlayerStatsAttachment.get(p);

        transforming = form.isTransforming();
        charging = AuraClientState.isChargingOrTransforming(p);
        turbo = AuraClientState.isTurbo(p);
        kaioken = AuraManager.kaiokenIntensity(form.getKaioken());
        // Math.max(1, ...) avoids dividing by zero when the energy maximum is 0; e.g. 30 of 120
        // gives 0.25, which is not lowKi because the check is strict.
        kiFrac = Mth.clamp((float) stats.getEnergy() / Math.max(1, stats.getEnergyMax()), 0f, 1f);
        lowKi = kiFrac < 0.25f;
        // Power is measured against the skill-limited maximum: 45 of 100 gives 0.45 and so
        // suppressed, while highCharge also needs charging and at least 0.90.
        int max = Math.max(1, SkillEffects.maxPowerPercent(stats));
        float relative = (float) stats.getPowerPercent() / max;
        highCharge = charging && relative >= 0.90f;
        suppressed = relative < 0.50f;
        // Flying needs flight enabled and the player off the ground.
        flying = stats.isFlyEnabled() && !p.onGround();
        perturbed = p.hurtTime > 0;

        if (self) {
            applyForced();
        }
    }

    /** Debug-forced states override the detected ones (self only). */
    private void applyForced() {
        for (State s : State.values()) {
            Boolean v = AuraDebug.FORCED.get(s);
            // States with no entry keep their detected value.
            if (v == null) continue;
            boolean on = v;
            switch (s) {
                case CHARGING -> charging = on;
                case HIGH_CHARGE -> {
                    highCharge = on;
                    // Forcing high charge on also turns charging on, so both multiplier sets
                    // stack; forcing it off leaves charging unchanged.
                    if (on) charging = true;
                }
                case TRANSFORMING -> transforming = on;
                case TURBO -> turbo = on;
                // Forced on guarantees at least 0.6 intensity; forced off zeroes it.
                case KAIOKEN -> kaioken = on ? Math.max(kaioken, 0.6f) : 0f;
                case LOW_KI -> {
                    lowKi = on;
                    // A forced low ki of 0.08 gives a depth of 1 - 0.08/0.25 = 0.68 in
                    // applyToBody; forced off raises kiFrac to at least 0.5.
                    kiFrac = on ? 0.08f : Math.max(kiFrac, 0.5f);
                }
                case SUPPRESSED -> suppressed = on;
                case FLYING -> flying = on;
                case PERTURBED -> perturbed = on;
            }
        }
    }

    /** Whether the given state is currently active. */
    public boolean is(State state) {
        return switch (state) {
            case CHARGING -> charging;
            case HIGH_CHARGE -> highCharge;
            case TRANSFORMING -> transforming;
            case TURBO -> turbo;
            case KAIOKEN -> kaioken > 0f;
            case LOW_KI -> lowKi;
            case SUPPRESSED -> suppressed;
            case FLYING -> flying;
            case PERTURBED -> perturbed;
        };
    }

    /** Animated pulse 0..1 (heartbeat, double beat) for kaioken. */
    public float kaiokenBeat(float seconds) {
        if (kaioken <= 0f) return 0f;
        // Beat rate is 1.2 cycles per second at zero intensity and 2.4 at intensity 1.
        float phase = (seconds * (1.2f + 1.2f * kaioken)) % 1f;
        // Two triangular pulses with half-width 0.07 peak at phase 0.08 (height 1) and 0.27
        // (height 0.6); phase 0.5 gives 0.
        float d1 = Mth.clamp(1f - Math.abs(phase - 0.08f) / 0.07f, 0f, 1f);
        float d2 = 0.6f * Mth.clamp(1f - Math.abs(phase - 0.27f) / 0.07f, 0f, 1f);
        return Math.max(d1, d2);
    }

    /** Applies body parameter multipliers depending on the active states. */
    public void applyToBody(AuraBodyParams b, float seconds, int seed) {
        if (charging) {
            b.mul(AuraBodyParams.Key.SPEED, 1.25f);
            b.mul(AuraBodyParams.Key.DETAIL, 1.20f);
        }
        if (highCharge) {
            b.mul(AuraBodyParams.Key.SPEED, 1.20f);
            b.mul(AuraBodyParams.Key.DETAIL, 1.30f);
            b.mul(AuraBodyParams.Key.AMP, 1.12f);
            b.mul(AuraBodyParams.Key.EMIT_EDGE, 1.10f);
        }
        if (transforming) {
            b.mul(AuraBodyParams.Key.SPEED, 1.50f);
            b.mul(AuraBodyParams.Key.DETAIL, 1.40f);
            // Radius oscillates between 0.89 and 0.97.
            b.mul(AuraBodyParams.Key.RADIUS, 0.93f + 0.04f * Mth.sin(seconds * 18f));
        }
        if (turbo) {
            b.mul(AuraBodyParams.Key.ALPHA_CENTER, 1.25f);
            b.mul(AuraBodyParams.Key.EMIT_EDGE, 1.15f);
        }
        if (kaioken > 0f) {
            float beat = kaiokenBeat(seconds);
            b.mul(AuraBodyParams.Key.SPEED, 1f + 0.6f * kaioken);
            b.mul(AuraBodyParams.Key.DETAIL, 1f + 0.7f * kaioken);
            // Radius, amplitude and edge emission swell only during beats, because they scale with
            // beat.
            b.mul(AuraBodyParams.Key.RADIUS, 1f + 0.07f * kaioken * beat);
            b.mul(AuraBodyParams.Key.AMP, 1f + 0.25f * kaioken * beat);
            b.mul(AuraBodyParams.Key.EMIT_EDGE, 1f + 0.20f * beat);
        }
        if (suppressed) {
            b.mul(AuraBodyParams.Key.SPEED, 0.70f);
            b.mul(AuraBodyParams.Key.AMP, 0.75f);
            b.mul(AuraBodyParams.Key.DETAIL, 0.70f);
        }
        if (perturbed) {
            b.mul(AuraBodyParams.Key.DETAIL, 1.80f);
            // The seed offsets the phase so separate auras do not flicker in sync; the factor
            // stays between 0.70 and 1.0.
            b.mul(AuraBodyParams.Key.OPACITY, 0.85f + 0.15f * Mth.sin(seconds * 40f + seed));
        }
        if (lowKi) {
            // Depth is 0 at kiFrac 0.25 and rises to 1 at 0.
            float depth = 1f - kiFrac / 0.25f;   // 0..1
            // The sine product lies in -1..1, so flicker lies in 0..1 and the opacity factor
            // ranges from 1 - 0.65*depth to 1 - 0.35*depth.
            float flicker = 0.5f + 0.5f * Mth.sin(seconds * 13f + seed) * Mth.sin(seconds * 7.3f + seed * 0.7f);
            b.mul(AuraBodyParams.Key.OPACITY, 1f - depth * (0.35f + 0.30f * flicker));
            b.mul(AuraBodyParams.Key.ALPHA_CENTER, 1f - 0.4f * depth);
            b.mul(AuraBodyParams.Key.AMP, 1f - 0.3f * depth);
        }
    }

    /** Multiplies aggregated emission factors. */
    public float emissionFactor() {
        float f = 1f;
        // Charging with high charge gives 1.6 * 1.4 = 2.24; suppressed and lowKi each halve the
        // result.
        if (charging) f *= 1.6f;
        if (highCharge) f *= 1.4f;
        if (transforming) f *= 1.5f;
        if (turbo) f *= 1.3f;
        if (kaioken > 0f) f *= 1f + 0.5f * kaioken;
        if (suppressed) f *= 0.5f;
        if (lowKi) f *= 0.5f;
        return f;
    }

    /** Emission factor, raised further by high charge and transforming, lowered again by low ki. */
    public float electricityFactor() {
        float f = emissionFactor();
        // Built on emissionFactor, so high charge ends at 3.36 and low ki is halved twice, to
        // 0.25.
        if (highCharge) f *= 1.5f;
        if (transforming) f *= 1.5f;
        if (lowKi) f *= 0.5f;
        return f;
    }

    /** Rhythm factor for pulsing particles. */
    public float pulseRateFactor() {
        float f = 1f;
        if (highCharge) f *= 1.4f;
        // Full kaioken intensity doubles the rate.
        if (kaioken > 0f) f *= 1f + kaioken;
        if (suppressed) f *= 0.7f;
        return f;
    }
}

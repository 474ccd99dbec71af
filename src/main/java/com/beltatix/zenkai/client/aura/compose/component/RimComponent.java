/*
 * Builds a "rim" aura layer from a JSON entry and submits it each frame as an edge-only FLOW body
 * layer. Config.parse reads and clamps the keys, and create() wraps the resulting record in a
 * component. Each frame, submit copies the frame's body parameters, overrides them for an edge
 * look and hands them to AuraComposer. update does nothing, so all state lives in the immutable
 * config.
 */
package com.beltatix.zenkai.client.aura.compose.component;

import com.google.gson.JsonObject;
import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.aura.compose.AuraBodyKind;
import com.beltatix.zenkai.client.aura.compose.AuraBodyParams;
import com.beltatix.zenkai.client.aura.compose.AuraComposer;
import com.beltatix.zenkai.client.aura.compose.AuraFrame;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;
import java.util.Set;

import net.minecraft.util.Mth;

/**
 * Component "rim" — contorno de la silueta. Un FLOW con rim‑only alto sobre el
 * cuerpo del jugador + peculiares: {@code flecks} (escamas/chispas sobre el
 * borde), {@code steady} (borde fijo, sin ondulación).
 */
public final class RimComponent implements AuraComponent {

    public static final String TYPE = "rim";

    @Override public String type() { return TYPE; }

    /** Configuración del contorno. */
    public record Config(float strength, float width, ShellComponent.Pulse pulse, float pulseHz,
                         float pulseAmp, TintSpec color, float flecks, boolean steady)
            implements AuraComponentConfig {
        @Override public String type() { return TYPE; }
        @Override public AuraComponent create() { return new RimComponent(this); }

        private static final Set<String> KEYS = Set.of(
                "strength", "width", "pulse", "pulse_hz", "pulse_amp", "color", "flecks", "steady");

        /**
         * Unknown keys are logged and then ignored. strength and flecks clamp to 0..1 and width
         * floors at 0, so strength 1.4 becomes 1. An unrecognised pulse name makes Pulse.valueOf
         * throw IllegalArgumentException. steady is false when the key is absent.
         */
        public static Config parse(JsonObject o) {
            String bad = AuraComponentTypes.unknownKeys(o, KEYS);
            if (bad != null) Zenkai.LOGGER.warn("[Zenkai] Contorno de aura: claves desconocidas ignoradas: {}", bad);
            return new Config(
                    Mth.clamp(AuraComponentTypes.f(o, "strength", 0.45f), 0f, 1f),
                    Math.max(0f, AuraComponentTypes.f(o, "width", 0.25f)),
                    ShellComponent.Pulse.valueOf(AuraComponentTypes.s(o, "pulse", "sine").toUpperCase(Locale.ROOT)),
                    AuraComponentTypes.f(o, "pulse_hz", 1.5f),
                    AuraComponentTypes.f(o, "pulse_amp", 0.2f),
                    TintSpec.parse(AuraComponentTypes.s(o, "color", "hot")),
                    Mth.clamp(AuraComponentTypes.f(o, "flecks", 0f), 0f, 1f),
                    o.has("steady") && o.get("steady").getAsBoolean());
        }
    }

    private final Config cfg;

    private RimComponent(Config cfg) { this.cfg = cfg; }

    @Override public boolean alive() { return false; }

    @Override public void update(AuraFrame f) { }

    @Override
    public void submit(AuraFrame f, PoseStack pose) {
        // Draws nothing without a body, in the player's own first-person view, or while growth is
        // at or below 0.01.
        if (f.body == null || f.selfFirstPerson || f.growth <= 0.01f) return;
        // The overrides below go into the result of copy() rather than into f.body itself.
        AuraBodyParams p = f.body.copy();
        // The configured rate is scaled by the frame's pulse-rate factor, so pulse_hz 1.5 with a
        // factor of 2 beats at 3 Hz.
        float beat = ShellComponent.pulse(cfg.pulse(), cfg.pulseHz() * f.dynamics.pulseRateFactor(),
                cfg.pulseAmp(), f.seconds);

        p.put(AuraBodyParams.Key.INFLATE, cfg.width());
        p.put(AuraBodyParams.Key.LICKS, 0f);
        p.put(AuraBodyParams.Key.FLECKS, cfg.flecks());
        // Edge alpha rides the beat and is clamped, e.g. a strength of 0.45 times a beat of 1.2
        // gives 0.54.
        p.put(AuraBodyParams.Key.ALPHA_EDGE, Mth.clamp(cfg.strength() * beat, 0f, 1f));
        p.put(AuraBodyParams.Key.SPEED, 0.8f);
        // Steady mode zeroes the wave amplitude and uses RIM_ONLY 3. Otherwise amplitude grows
        // with powerScale, e.g. a powerScale of 2 gives 0.04.
        if (cfg.steady()) {
            p.put(AuraBodyParams.Key.AMP, 0f);
            p.put(AuraBodyParams.Key.RIM_ONLY, 3f);
            p.put(AuraBodyParams.Key.EMIT_EDGE, 0.9f);
        } else {
            p.put(AuraBodyParams.Key.AMP, 0.02f * f.powerScale);
            p.put(AuraBodyParams.Key.RIM_ONLY, 1f);
            p.put(AuraBodyParams.Key.CEL_RIM, 0.55f);
            p.put(AuraBodyParams.Key.FRESNEL_POWER, 1.5f);
            p.put(AuraBodyParams.Key.FRESNEL_DIVIS, 0.8f);
            p.put(AuraBodyParams.Key.BAND_SOFT, 0.05f);
            p.put(AuraBodyParams.Key.EMIT_EDGE, 0.6f);
        }
        float[] accent = cfg.color().of(f);
        // The same accent colour is passed in both colour slots.
        AuraComposer.submitBodyLayer(f, pose, AuraBodyKind.FLOW, p, accent, accent, f.extras, 0.999f);
    }
}

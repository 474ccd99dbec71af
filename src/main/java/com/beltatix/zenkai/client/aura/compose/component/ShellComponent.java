package com.beltatix.zenkai.client.aura.compose.component;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.aura.compose.AuraBodyKind;
import com.beltatix.zenkai.client.aura.compose.AuraBodyMesh;
import com.beltatix.zenkai.client.aura.compose.AuraBodyParams;
import com.beltatix.zenkai.client.aura.compose.AuraComposer;
import com.beltatix.zenkai.client.aura.compose.AuraFrame;
import com.beltatix.zenkai.client.aura.compose.AuraStyleManager;
import com.beltatix.zenkai.client.aura.flame.AuraFlameColors;
import com.mojang.blaze3d.vertex.PoseStack;

import org.jetbrains.annotations.Nullable;

/**
 * Componente CÁSCARA: una capa extra del cuerpo del aura vía {@link AuraComposer#submitBodyLayer},
 * escalada y pulsante, sin estado propio.
 */
public final class ShellComponent implements AuraComponent {

    public static final String TYPE = "shell";

    private final Config cfg;

    private ShellComponent(Config cfg) {
        this.cfg = cfg;
    }

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public boolean alive() {
        // Has no state that could outlive emission, so it never reports itself alive.
        return false;
    }

    @Override
    public void update(AuraFrame f) {
    }

    /** Multiplicador del pulso (1 = neutro). */
    static float pulse(Pulse kind, float hz, float amp, float seconds) {
        return switch (kind) {
            case NONE -> 1f;
            // Example: amp 0.05 swings the scale between 0.95 and 1.05.
            case SINE -> 1f + amp * net.minecraft.util.Mth.sin(seconds * hz * (float) (Math.PI * 2));
            case HEARTBEAT -> {
                // Dos golpes cortos por ciclo (lub-dub): picos triangulares, el segundo más débil.
                float ph = seconds * hz % 1f;
                // Peaks at 8% and 26% of the cycle, each 0.12 of the cycle wide at the base. The
                // second peak reaches 0.6 of the first.
                float beat = Math.max(bump(ph, 0.08f, 0.06f), 0.6f * bump(ph, 0.26f, 0.06f));
                yield 1f + amp * beat;
            }
        };
    }

    private static float bump(float ph, float center, float w) {
        return net.minecraft.util.Mth.clamp(1f - Math.abs(ph - center) / w, 0f, 1f);
    }

    /** La familia FLOW no sirve de cáscara: cae a soft. */
    public static AuraBodyKind kindOf(Config cfg, AuraBodyKind bodyKind) {
        // An explicit kind always wins, and parse() never lets it be FLOW. Only an inherited FLOW
        // body needs the fallback.
        return cfg.kind() != null ? cfg.kind()
                : (bodyKind == AuraBodyKind.FLOW ? AuraBodyKind.SOFT : bodyKind);
    }

    /**
     * Parámetros del cuerpo para la cáscara: copia del cuerpo escalada, con opacidad,
     * turbulencia y ajustes propios.
     */
    public static AuraBodyParams paramsOf(Config cfg, AuraBodyParams body, float seconds) {
        // Works on a copy, so the frame's body parameters stay untouched.
        AuraBodyParams p = body.copy();
        // Example: scale 1.3 with a sine pulse at its peak (1.05) gives k = 1.365.
        float k = cfg.scale() * pulse(cfg.pulse(), cfg.pulseHz(), cfg.pulseAmp(), seconds);
        for (AuraBodyParams.Key key : AuraBodyParams.Key.values()) {
            if (key.dimensional) {
                p.mul(key, k);
            }
        }
        // Reset to the body's value so the shell scales around the same center.
        p.put(AuraBodyParams.Key.CENTER_Y, body.get(AuraBodyParams.Key.CENTER_Y));
        // amp: turbulencia propia de la cáscara.
        p.mul(AuraBodyParams.Key.AMP, cfg.amp());
        // alpha: el centro recibe la mitad de la opacidad del borde.
        p.mul(AuraBodyParams.Key.ALPHA_CENTER, cfg.alpha() * 0.5f);
        p.mul(AuraBodyParams.Key.ALPHA_EDGE, cfg.alpha());
        // El body_set gana al escalado dimensional: la cáscara declara su valor absoluto.
        for (var e : cfg.bodySet().entrySet()) {
            p.set(e.getKey(), e.getValue());
        }
        // Multiplicadores después de body_set, sobre los valores ya fijados.
        for (var e : cfg.bodyMul().entrySet()) {
            p.mul(e.getKey(), e.getValue());
        }
        // Peaks se redondea a un entero de al menos 1.
        p.put(AuraBodyParams.Key.PEAKS, Math.max(1f, Math.round(p.get(AuraBodyParams.Key.PEAKS))));
        return p;
    }

    @Override
    public void submit(AuraFrame f, PoseStack pose) {
        if (f.body == null || f.lod == AuraBodyMesh.LOD_FAR || f.growth <= 0.01f) {
            return;
        }
        AuraBodyParams p = paramsOf(cfg, f.body, f.seconds);
        // El centro se calienta hacia blanco según core_white de los parámetros.
        float[] edge = cfg.color().of(f).clone();
        float[] center = AuraFlameColors.heatedCenter(edge, p.get(AuraBodyParams.Key.CORE_WHITE));
        AuraComposer.submitBodyLayer(f, pose, kindOf(cfg, f.bodyKind), p, center, edge, f.extras, 1.0005f);
    }

    /** Forma del pulso de escala — véase {@link #pulse}. */
    public enum Pulse {NONE, SINE, HEARTBEAT}

    public record Config(
            @Nullable AuraBodyKind kind, float scale, float amp, float alpha, TintSpec color,
            Pulse pulse, float pulseHz, float pulseAmp,
            java.util.Map<AuraBodyParams.Key, Float> bodySet, java.util.Map<AuraBodyParams.Key, Float> bodyMul)
            implements AuraComponentConfig {

        private static final java.util.Set<String> KEYS =
                java.util.Set.of("kind", "scale", "amp", "alpha", "color", "pulse",
                        "pulse_hz", "pulse_amp", "body_set", "body");

        @Override
        public String type() {
            return TYPE;
        }

        @Override
        public AuraComponent create() {
            return new ShellComponent(this);
        }

        public static Config parse(com.google.gson.JsonObject o) {
            String unknown = AuraComponentTypes.unknownKeys(o, KEYS);
            if (unknown != null) {
                Zenkai.LOGGER.warn("[Zenkai] Cáscara de aura: claves desconocidas ignoradas: {}", unknown);
            }
            AuraBodyKind kind = null;
            Pulse pulse;
            try {
                if (o.has("kind")) {
                    kind = AuraBodyKind.valueOf(o.get("kind").getAsString().toUpperCase(java.util.Locale.ROOT));
                }
                // Pulse defaults to sine. Kind defaults to null, which means it follows the body.
                pulse = Pulse.valueOf(AuraComponentTypes.s(o, "pulse", "sine").toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                throw new com.google.gson.JsonParseException(
                        "kind (flame, soft, dense, flow) o pulse (none, sine, heartbeat) desconocido");
            }
            // Rejected here, so kindOf only has to handle an inherited FLOW.
            if (kind == AuraBodyKind.FLOW) {
                throw new com.google.gson.JsonParseException(
                        "una cáscara no puede ser flow (el cuerpo flow es solo el de la familia flowing)");
            }
            // Defaults: scale 1.3, amp 1.5, alpha 0.5, color outer, 0.9 Hz, pulse amp 0.05.
            return new Config(kind, AuraComponentTypes.f(o, "scale", 1.3f), AuraComponentTypes.f(o, "amp", 1.5f),
                    AuraComponentTypes.f(o, "alpha", 0.5f), TintSpec.parse(AuraComponentTypes.s(o, "color", "outer")),
                    pulse, AuraComponentTypes.f(o, "pulse_hz", 0.9f), AuraComponentTypes.f(o, "pulse_amp", 0.05f),
                    AuraStyleManager.keyMap("shell", o, "body_set"), AuraStyleManager.keyMap("shell", o, "body"));
        }

        /** Familia de la cáscara (null = del cuerpo; flow cae a soft). */
        @Nullable
        public AuraBodyKind kind() {
            return kind;
        }
    }
}

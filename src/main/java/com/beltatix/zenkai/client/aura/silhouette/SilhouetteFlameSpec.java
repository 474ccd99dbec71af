package com.beltatix.zenkai.client.aura.silhouette;

import com.google.gson.JsonObject;
import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.aura.compose.component.AuraComponentTypes;
import com.beltatix.zenkai.client.aura.compose.component.TintSpec;
import com.beltatix.zenkai.client.aura.flame.AuraFlameColors;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxColors;
import com.beltatix.zenkai.feature.aura.AuraColors;

import java.util.Set;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Forma de un contorno de silueta de fuego. Los tintes son {@code TintSpec} y
 * los escalares quedan acotados en el parse.
 */
public record SilhouetteFlameSpec(TintSpec inner, TintSpec outer,
                                  float thickness, float reach, float speed, float alpha,
                                  boolean whileCharging) {

    private static final Set<String> KEYS = Set.of(
            "inner", "outer", "thickness", "reach", "speed", "alpha", "while_charging");

    public static SilhouetteFlameSpec parse(String type, JsonObject o) {
        // Unknown keys only log a warning; parsing continues.
        String unknown = AuraComponentTypes.unknownKeys(o, KEYS);
        if (unknown != null) {
            Zenkai.LOGGER.warn("[Zenkai] Estilo de aura {}: claves de silhouette desconocidas: {}",
                    type, unknown);
        }
        // Thickness is kept at 0.05 or above. Reach is capped at 4, speed at 5, and alpha at 1. A
        // missing while_charging means false.
        return new SilhouetteFlameSpec(
                TintSpec.parse(AuraComponentTypes.s(o, "inner", "hot")),
                TintSpec.parse(AuraComponentTypes.s(o, "outer", "outer")),
                Mth.clamp(AuraComponentTypes.f(o, "thickness", 1f), 0.05f, 4f),
                Mth.clamp(AuraComponentTypes.f(o, "reach", 1f), 0f, 4f),
                Mth.clamp(AuraComponentTypes.f(o, "speed", 1f), 0f, 5f),
                Mth.clamp(AuraComponentTypes.f(o, "alpha", 0.95f), 0f, 1f),
                o.has("while_charging") && o.get("while_charging").getAsBoolean());
    }

    /**
     * Los dos tintes de la llama (inner/outer) para este jugador, evaluados sobre
     * los colores saturados de sus capas de aura; sin capa exterior se usa la interior.
     */
    public float[][] colors(Player p) {
        AuraColors.Layers layers = AuraColors.resolveLayers(p);
        float[] in = AuraFlameColors.saturated(layers.inner());
        // Without an outer layer, both tints derive from the inner colour.
        float[] out = AuraFlameColors.saturated(layers.hasOuter() ? layers.outer() : layers.inner());
        // The hot colour is derived from the outer colour. Each TintSpec picks from in, out and
        // hot.
        float[] hot = KiVfxColors.derivedHot(out[0], out[1], out[2]);
        return new float[][] { inner.of(in, out, hot), outer.of(in, out, hot) };
    }
}

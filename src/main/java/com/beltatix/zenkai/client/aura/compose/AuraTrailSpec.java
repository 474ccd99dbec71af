package com.beltatix.zenkai.client.aura.compose;

import com.google.gson.JsonObject;
import com.beltatix.zenkai.client.aura.compose.component.AuraComponentTypes;

import net.minecraft.util.Mth;

/**
 * Estela de vuelo de la familia: ancho, dentado, vaivén, alfa, núcleo,
 * modo profundo y número máximo de puntos.
 */
public record AuraTrailSpec(float width, float jag, float sway, float alpha,
							float core, boolean deep, int points) {

	/** Estela base. */
	public static final AuraTrailSpec FLAME =
			new AuraTrailSpec(0.8f, 0.35f, 0f, 0.55f, 0.85f, false, 18);

	/** Merges a trail json over these values, clamped to valid ranges. */
	public AuraTrailSpec withJson(JsonObject o) {
		// Absent fields keep the current values. Width is not clamped. Points are truncated and
		// then clamped, e.g. 30.7 → 24 and 2 → 4. The upper bound matches FlightTrail.CAP.
		return new AuraTrailSpec(
				AuraComponentTypes.f(o, "width", width),
				Mth.clamp(AuraComponentTypes
						.f(o, "jag", jag), 0f, 0.8f),
				Mth.clamp(AuraComponentTypes
						.f(o, "sway", sway), 0f, 1f),
				Mth.clamp(AuraComponentTypes
						.f(o, "alpha", alpha), 0f, 1f),
				Mth.clamp(AuraComponentTypes
						.f(o, "core", core), 0f, 1f),
				o.has("deep") ? o.get("deep").getAsBoolean() : deep,
				Mth.clamp((int) AuraComponentTypes
						.f(o, "points", points), 4, FlightTrail.CAP));
	}
}

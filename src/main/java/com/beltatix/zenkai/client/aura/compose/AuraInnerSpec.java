package com.beltatix.zenkai.client.aura.compose;

import org.jetbrains.annotations.Nullable;

/**
 * Capa interior por familia: mode dice CUÁNDO se dibuja (dos tonos, siempre,
 * nunca); el resto son multiplicadores sobre el cuerpo exterior.
 */
public record AuraInnerSpec(AuraInnerSpec.Mode mode,
							@Nullable AuraBodyKind kind,
							float scale, float amp, float alpha,
							float tip, float emit) {

	public enum Mode { NONE, TWO_TONE, ALWAYS }

	/**
	 * Never draws. Every multiplier is 1 and kind is null, so callers fall back to the outer body
	 * kind.
	 */
	public static final AuraInnerSpec NONE =
			new AuraInnerSpec(Mode.NONE, null, 1f, 1f, 1f, 1f, 1f);

	/** ¿Se pinta la capa interior? */
	public boolean draws(boolean twoTone) {
		// TWO_TONE draws only when the frame's type is two-tone. ALWAYS ignores the flag.
		return mode == Mode.ALWAYS || (mode == Mode.TWO_TONE && twoTone);
	}

	/** El cuerpo interior, derivado del exterior: escalado, aplanado y atenuado. */
	public AuraBodyParams innerOf(AuraBodyParams outer) {
		AuraBodyParams in = outer.copy();
		for (AuraBodyParams.Key k : AuraBodyParams.Key.values()) {
			if (k.dimensional) in.mul(k, scale);
		}
		// Puts back the outer center height after the dimensional scaling, so the inner body stays
		// centered with the outer one.
		in.put(AuraBodyParams.Key.CENTER_Y, outer.get(AuraBodyParams.Key.CENTER_Y));
		in.mul(AuraBodyParams.Key.AMP, amp);
		in.mul(AuraBodyParams.Key.TIP, tip);
		in.mul(AuraBodyParams.Key.TOP_BOOST, 0.5f);
		in.mul(AuraBodyParams.Key.SHARP, 0.4f);
		// Center alpha is capped at 0.5, e.g. 0.8 × 1.0 gives 0.5, not 0.8.
		in.put(AuraBodyParams.Key.ALPHA_CENTER,
				Math.min(0.5f, outer.get(AuraBodyParams.Key.ALPHA_CENTER) * alpha));
		in.mul(AuraBodyParams.Key.ALPHA_EDGE, 0.8f);
		in.mul(AuraBodyParams.Key.EMIT_BODY, emit);
		in.mul(AuraBodyParams.Key.EMIT_EDGE, emit);
		return in;
	}

	@Nullable public AuraBodyKind kind() { return kind; }
}

package com.beltatix.zenkai.client.aura.compose;

import com.beltatix.zenkai.client.aura.compose.component.AuraComponentConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Estilo de un tipo de aura: familia, ajustes de cuerpo (bodyMul multiplica,
 * bodySet fija), capa interior, componentes, suelo, transformación y estela.
 * Los campos null caen a los valores de la familia.
 */
public record AuraStyle(
        String auraType,
        AuraFamily family,
        Map<AuraBodyParams.Key, Float> bodyMul,
        Map<AuraBodyParams.Key, Float> bodySet,
        @Nullable AuraInnerSpec inner,
        @Nullable List<AuraComponentConfig> components,
        List<AuraComponentConfig> extra,
        @Nullable String ground,
        @Nullable String transform,
        @Nullable AuraTrailSpec trail) {

	/** Estilo sin datos propios: solo la familia. */
	public static AuraStyle bare(String auraType, AuraFamily family) {
		// No body tweaks and no extra components. Every nullable field is null, so inner,
		// components and trail all come from the family.
		return new AuraStyle(auraType, family, Map.of(), Map.of(), null, null, List.of(),
				null, null, null);
	}

	public AuraInnerSpec effectiveInner() { return inner != null ? inner : family.inner(); }

	public AuraTrailSpec effectiveTrail() { return trail != null ? trail : family.trail(); }

	/** The style's (or family's) components first, then the style's extra ones. */
	public List<AuraComponentConfig> effectiveComponents() {
		List<AuraComponentConfig> base = components != null ? components : family.components();
		// With no extras the base list is returned as it is.
		if (extra.isEmpty()) return base;
		ArrayList<AuraComponentConfig> all = new ArrayList<>(base);
		all.addAll(extra);
		// The merged list is an unmodifiable copy, so callers cannot add to it.
		return List.copyOf(all);
	}

	/** Family shape, then bodySet, then bodyMul, applied to the body. */
	public void shape(AuraBodyParams b) {
		// bodySet overrides the family values, then bodyMul scales the result. A key in both, set
		// to 2 and multiplied by 1.5, ends at 3. PEAKS then becomes 2.6 → 3 and 0.3 → 1.
		family.shape().accept(b);
		for (var e : bodySet.entrySet()) b.set(e.getKey(), e.getValue());
		for (var e : bodyMul.entrySet()) b.mul(e.getKey(), e.getValue());
		// Peaks is an integer count: round it, at least 1.
		b.put(AuraBodyParams.Key.PEAKS,
				java.lang.Math.max(1f, java.lang.Math.round(
						b.get(AuraBodyParams.Key.PEAKS))));
	}

	// ── raw accessors: exactly what the data declared ──

	@Nullable public AuraInnerSpec inner() { return inner; }
	@Nullable public List<AuraComponentConfig> components() { return components; }
	@Nullable public String ground() { return ground; }
	@Nullable public String transform() { return transform; }
	@Nullable public AuraTrailSpec trail() { return trail; }
}

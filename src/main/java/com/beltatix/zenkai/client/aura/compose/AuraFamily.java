/*
 * Bundles one named aura look into an immutable record whose shape callback edits body parameters
 * in place.
 */
package com.beltatix.zenkai.client.aura.compose;

import com.beltatix.zenkai.client.aura.compose.component.AuraComponentConfig;

import java.util.List;
import java.util.function.Consumer;

/**
 * The id serves as the registry key, so ids must differ.
 */
public record AuraFamily(String id, AuraBodyKind body, AuraInnerSpec inner,
                         Consumer<AuraBodyParams> shape, List<AuraComponentConfig> components,
                         String ground, String transform, AuraTrailSpec trail) {
}

package com.beltatix.zenkai.feature.skills;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * Estado de overlay definido por datapack (zenkai_overlay_states/*.json). DATA-DRIVEN: añadir
 * un estado nuevo es añadir un JSON.
 *
 * Un estado declara:
 *  - su color del aura sobre el player (aura_rgb, negativo = sin aura),
 *  - su prioridad frente a otros estados con aura (priority),
 *  - modificadores numéricos POR CANAL y por forma (form_modifiers), con "default" como respaldo.
 *
 * Cualquier canal se lee por nombre vía {@link #modifier}.
 */
public record OverlayStateDef(
        String id,
        int auraRgb,
        int priority,
        Map<String, Map<String, Double>> formModifiers) {

    /**
     * Replaced whole and never changed in place; volatile so readers on other threads see either
     * the old map or the new one, never a partial one.
     */
    private static volatile Map<String, OverlayStateDef> REGISTRY = Map.of();

    /**
     * Writer and reader must keep the same field order. auraRgb uses a plain int because -1 (no
     * aura) is a valid value.
     */
    public static final StreamCodec<FriendlyByteBuf, OverlayStateDef> STREAM_CODEC = StreamCodec.of(
            (buf, d) -> {
                buf.writeUtf(d.id());
                buf.writeInt(d.auraRgb());
                buf.writeVarInt(d.priority());
                buf.writeVarInt(d.formModifiers().size());
                for (Map.Entry<String, Map<String, Double>> outer : d.formModifiers().entrySet()) {
                    buf.writeUtf(outer.getKey());
                    buf.writeVarInt(outer.getValue().size());
                    for (Map.Entry<String, Double> inner : outer.getValue().entrySet()) {
                        buf.writeUtf(inner.getKey());
                        buf.writeDouble(inner.getValue());
                    }
                }
            },
            buf -> {
                String id = buf.readUtf();
                int auraRgb = buf.readInt();
                int priority = buf.readVarInt();
                int n = buf.readVarInt();
                // Insertion order is kept so entries come out in the order they were sent.
                Map<String, Map<String, Double>> mods = new LinkedHashMap<>();
                for (int i = 0; i < n; i++) {
                    String outerKey = buf.readUtf();
                    int m = buf.readVarInt();
                    Map<String, Double> inner = new LinkedHashMap<>();
                    for (int j = 0; j < m; j++) {
                        inner.put(buf.readUtf(), buf.readDouble());
                    }
                    mods.put(outerKey, Collections.unmodifiableMap(inner));
                }
                return new OverlayStateDef(id, auraRgb, priority, Collections.unmodifiableMap(mods));
            });

    /**
     * readRgb masks colours to 24 bits, so only a missing aura_rgb produces a negative value.
     */
    public boolean hasAura() {
        return auraRgb >= 0;
    }

    /** Modificador del estado para una forma y un canal → fallback a "default". */
    public double modifier(ResourceLocation formId, String channel, double fallback) {
        // Form keys are matched as ResourceLocation strings, for example "zenkai:base". A null
        // formId goes straight to "default".
        Map<String, Double> perForm = formId == null ? null : formModifiers.get(formId.toString());
        // A channel set on the form takes precedence over "default"; the fallback is used only if
        // neither has it.
        if (perForm != null && perForm.containsKey(channel)) return perForm.get(channel);
        Map<String, Double> def = formModifiers.get("default");
        if (def != null && def.containsKey(channel)) return def.get(channel);
        return fallback;
    }

    public static void replaceAll(Map<String, OverlayStateDef> defs) {
        // The copy keeps the caller's iteration order, and later changes to the caller's map do
        // not reach the registry.
        REGISTRY = Collections.unmodifiableMap(new LinkedHashMap<>(defs));
    }

    public static OverlayStateDef get(String id) {
        return id == null ? null : REGISTRY.get(id);
    }

    public static Collection<OverlayStateDef> all() {
        // This is a view of the current snapshot; a later replaceAll does not change a collection
        // already returned.
        return REGISTRY.values();
    }
}

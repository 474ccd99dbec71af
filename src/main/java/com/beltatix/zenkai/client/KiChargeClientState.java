package com.beltatix.zenkai.client;

import com.beltatix.zenkai.feature.technique.KiTechniqueType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

/** Cargas de técnicas de ki que el cliente ve en curso, por id de entidad. */
public final class KiChargeClientState {
    private KiChargeClientState() {}

    /** Una carga: técnica, color, tamaño, tick de inicio y ticks hasta llenarse. */
    public record Charge(KiTechniqueType type, int rgb, int size, long startTick, int fullTicks) {}

    private static final Map<Integer, Charge> CHARGES = new ConcurrentHashMap<>();

    public static Charge of(Entity e) { return CHARGES.get(e.getId()); }

    public static void set(int entityId, Charge c) {
        if (c == null) CHARGES.remove(entityId); else CHARGES.put(entityId, c);
    }

    /** Fracción cargada en {@code now}, de 0 a 1. */
    public static float progress(Charge c, long now) {
        if (c.fullTicks() <= 0) return 1f;
        return Math.max(0f, Math.min(1f, (now - c.startTick()) / (float) c.fullTicks()));
    }
}

package com.beltatix.zenkai.client.render_and_model_entities.kivfx;

import java.util.Locale;

/**
 * Modo de depuración del ki, fijado al arrancar con {@code -Dzenkai.kivfx=geometry}: en GEOMETRY
 * solo se dibuja la geometría, sin partículas.
 */
public enum KiVfxDebugMode {
    FULL(true),
    GEOMETRY(false);

    private static final KiVfxDebugMode CURRENT = parse(System.getProperty("zenkai.kivfx", "full"));

    private final boolean particles;

    KiVfxDebugMode(boolean particles) { this.particles = particles; }

    public boolean showsParticles() { return particles; }

    public static KiVfxDebugMode current() { return CURRENT; }

    private static KiVfxDebugMode parse(String s) {
        for (KiVfxDebugMode m : values()) if (m.name().equalsIgnoreCase(s.trim())) return m;
        return FULL;
    }
}

package com.beltatix.zenkai.feature.technique;

/** Efecto extra de una técnica de ki al impactar; cada uno encarece el coste. */
public enum TechniqueEffect {
    NONE(1.0), STUN(1.25), PIERCE(1.3);

    private final double costMult;

    TechniqueEffect(double costMult) { this.costMult = costMult; }

    public double costMult() { return costMult; }

    /** Un nombre desconocido da {@link #NONE}. */
    public static TechniqueEffect byName(String name) {
        for (TechniqueEffect e : values()) if (e.name().equalsIgnoreCase(name)) return e;
        return NONE;
    }
}

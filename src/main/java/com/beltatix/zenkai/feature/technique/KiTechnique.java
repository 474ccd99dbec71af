package com.beltatix.zenkai.feature.technique;

import net.minecraft.nbt.CompoundTag;

/**
 * Una técnica de ki personalizada en una ranura: familia, tamaño (1..5), efecto, colores y
 * variante visual.
 */
public record KiTechnique(String name, KiTechniqueType type, int size, TechniqueEffect effect,
                          int rgb, int rgb2, int visual) {

    public static final int MIN_SIZE = 1;
    public static final int MAX_SIZE = 5;

    public KiTechnique {
        size = Math.max(MIN_SIZE, Math.min(MAX_SIZE, size));
        if (effect == null) effect = TechniqueEffect.NONE;
    }

    /** La técnica por defecto de una familia, con su color. */
    public static KiTechnique basic(KiTechniqueType type) {
        return new KiTechnique(type.id(), type, 1, TechniqueEffect.NONE, type.defaultRgb(), 0xFFFFFF, 0);
    }

    public String id() { return name; }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putString("name", name);
        t.putString("type", type.name());
        t.putInt("size", size);
        t.putString("effect", effect.name());
        t.putInt("rgb", rgb);
        t.putInt("rgb2", rgb2);
        t.putInt("visual", visual);
        return t;
    }

    /** Null si la familia guardada ya no existe. */
    public static KiTechnique load(CompoundTag t) {
        KiTechniqueType type = KiTechniqueType.byName(t.getString("type"));
        if (type == null) return null;
        return new KiTechnique(t.getString("name"), type, t.getInt("size"),
                TechniqueEffect.byName(t.getString("effect")), t.getInt("rgb"), t.getInt("rgb2"), t.getInt("visual"));
    }
}

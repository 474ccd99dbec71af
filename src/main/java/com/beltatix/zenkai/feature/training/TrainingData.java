package com.beltatix.zenkai.feature.training;

import net.minecraft.nbt.CompoundTag;

/** Datos de entrenamiento del jugador; sobreviven a la reencarnación. */
public final class TrainingData {

    /** TP que tenía el jugador al empezar la sesión de sombra en curso; 0 = ninguna. */
    private int shadowSessionStartTp;

    public void setShadowSessionStartTp(int tp) { shadowSessionStartTp = tp; }

    /** Mejor TP ganado en una sesión, por modo de entrenamiento. */
    private final java.util.Map<String, Integer> records = new java.util.HashMap<>();

    public int record(String mode) { return records.getOrDefault(mode, 0); }

    /** Anota {@code tp} si supera el récord del modo; devuelve el récord que queda. */
    public int offerRecord(String mode, int tp) { return records.merge(mode, Math.max(0, tp), Math::max); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("shadowSessionStartTp", shadowSessionStartTp);
        CompoundTag r = new CompoundTag();
        records.forEach(r::putInt);
        tag.put("records", r);
        return tag;
    }

    public void load(CompoundTag tag) {
        shadowSessionStartTp = tag.getInt("shadowSessionStartTp");
        records.clear();
        CompoundTag r = tag.getCompound("records");
        for (String k : r.getAllKeys()) records.put(k, r.getInt(k));
    }
}

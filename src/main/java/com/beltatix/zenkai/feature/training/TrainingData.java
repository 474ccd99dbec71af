package com.beltatix.zenkai.feature.training;

import net.minecraft.nbt.CompoundTag;

/** Datos de entrenamiento del jugador; sobreviven a la reencarnación. */
public final class TrainingData {

    /** TP que tenía el jugador al empezar la sesión de sombra en curso; 0 = ninguna. */
    private int shadowSessionStartTp;

    public void setShadowSessionStartTp(int tp) { shadowSessionStartTp = tp; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("shadowSessionStartTp", shadowSessionStartTp);
        return tag;
    }

    public void load(CompoundTag tag) {
        shadowSessionStartTp = tag.getInt("shadowSessionStartTp");
    }
}

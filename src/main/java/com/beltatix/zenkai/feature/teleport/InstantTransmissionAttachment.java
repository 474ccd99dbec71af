package com.beltatix.zenkai.feature.teleport;

import net.minecraft.nbt.CompoundTag;

/**
 * Estado de Transmisión Instantánea del jugador. La reencarnación lo cambia por uno nuevo;
 * aún no guarda nada propio.
 */
public final class InstantTransmissionAttachment {

    public CompoundTag save() { return new CompoundTag(); }

    public void load(CompoundTag tag) {}
}

package com.beltatix.zenkai.feature.party;

/** Servidor → cliente: los miembros del grupo. Sus miembros llegan con sus llamadores (y el estado del cliente). */
public final class PartySyncPacket {
    private PartySyncPacket() {}
}

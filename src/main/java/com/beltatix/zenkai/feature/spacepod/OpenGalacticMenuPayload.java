/*
 * Network payload with no fields that asks for the galactic travel menu to open; its type id names
 * it on the wire, and its codec carries no data.
 */
package com.beltatix.zenkai.feature.spacepod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Payload vacío que pide abrir el menú de viaje galáctico.
 */
public record OpenGalacticMenuPayload() implements CustomPacketPayload {

    public static final Type<OpenGalacticMenuPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "open_galactic_menu"));

    /**
     * `StreamCodec.unit` writes no bytes, and every decode yields this same instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenGalacticMenuPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenGalacticMenuPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

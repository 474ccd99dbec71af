package com.beltatix.zenkai.feature.wishes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * Server → cliente: una sesión de deseo abrió — abrí la pantalla de deseos.
 * No lleva datos.
 */
public record OpenWishScreenPayload()
        implements CustomPacketPayload {

    /**
     * The packet carries no fields: the codec writes no bytes and reads back a new empty record,
     * so its arrival alone is the signal.
     */
    public static final Type<OpenWishScreenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "open_wish_screen"));

    // El packet es solo la señal de "abrí la pantalla": no se serializa ningún campo.
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenWishScreenPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> {}, buf -> new OpenWishScreenPayload());

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() { return TYPE; }
}

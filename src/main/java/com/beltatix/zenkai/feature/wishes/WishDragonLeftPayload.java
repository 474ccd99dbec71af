/*
 * Empty server-to-client signal sent after a wish once the session's dragon has been removed, so
 * the client closes the wish screen.
 */
package com.beltatix.zenkai.feature.wishes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → cliente: el dragón se fue con el último deseo — cerrá la pantalla de deseos. */
public record WishDragonLeftPayload() implements CustomPacketPayload {

    public static final Type<WishDragonLeftPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "wish_dragon_left"));

    /**
     * StreamCodec.unit writes no bytes and always decodes to this one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WishDragonLeftPayload> STREAM_CODEC =
            StreamCodec.unit(new WishDragonLeftPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}

package com.beltatix.zenkai.feature.wishes;

import com.beltatix.zenkai.api.wish.CustomWish;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * Server → cliente: la lista de deseos personalizados (hasta 64) para mostrar
 * en el cliente.
 * <p>Solo viajan id, nombre e icono de cada deseo.
 */
public record CustomWishListPayload(List<CustomWishListPayload.Entry> wishes) implements CustomPacketPayload {

    /**
     * Campos de {@link com.beltatix.zenkai.api.wish.CustomWish} que la tarjeta
     * necesita; {@code iconItem} es el {@link ResourceLocation} del item.
     */
    public record Entry(ResourceLocation id, Component name, ResourceLocation iconItem) {
        /**
         * Only the three fields the client card shows are copied from the wish.
         */
        public static Entry of(CustomWish w) { return new Entry(w.id(), w.name(), w.iconItem()); }
    }

    public static final Type<CustomWishListPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "custom_wish_list"));

    /**
     * Field order on the wire is id, name, icon. Both sides decode with this same codec, so the
     * order must not change.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Entry> ENTRY_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, Entry::id,
            ComponentSerialization.STREAM_CODEC, Entry::name,
            ResourceLocation.STREAM_CODEC, Entry::iconItem,
            Entry::new
    );

    /**
     * list(64) caps the entry count: more than 64 entries fail to encode or decode, so a longer
     * registry must be trimmed before sending.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CustomWishListPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ENTRY_CODEC.apply(ByteBufCodecs.list(64)), CustomWishListPayload::wishes,
                    CustomWishListPayload::new
            );

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() { return TYPE; }
}

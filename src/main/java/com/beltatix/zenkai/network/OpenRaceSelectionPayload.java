/*
 * Declares a payload with no fields, identified only by its channel id zenkai:open_race_selection.
 */
package com.beltatix.zenkai.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Asks the client to open the race selection screen. */
public record OpenRaceSelectionPayload() implements CustomPacketPayload {
    public static final Type<OpenRaceSelectionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "open_race_selection"));
    /**
     * StreamCodec.unit writes no bytes and decodes to this one shared instance, so a receiver
     * reacts only to the packet arriving. Any instance can be encoded because field-less records
     * are all equal.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenRaceSelectionPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenRaceSelectionPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}

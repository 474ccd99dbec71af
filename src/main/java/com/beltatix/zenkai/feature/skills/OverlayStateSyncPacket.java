/*
 * Carries the full list of overlay state definitions from server to client. Its codec writes each
 * definition as a length-prefixed list, and handle rebuilds an id-keyed map and replaces the
 * client registry with it on the main thread.
 */
package com.beltatix.zenkai.feature.skills;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sincroniza al CLIENTE la lista entera de overlay states cargada del datapack.
 */
public record OverlayStateSyncPacket(List<OverlayStateDef> states) implements CustomPacketPayload {
    public static final Type<OverlayStateSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "overlay_state_sync"));

    /**
     * The list codec prefixes the element count and delegates each element to the definition's own
     * codec.
     */
    public static final StreamCodec<FriendlyByteBuf, OverlayStateSyncPacket> STREAM_CODEC = StreamCodec.composite(
            OverlayStateDef.STREAM_CODEC.apply(ByteBufCodecs.list()), OverlayStateSyncPacket::states,
            OverlayStateSyncPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Reemplaza el registro local con los estados recibidos. */
    public static void handle(OverlayStateSyncPacket pkt, IPayloadContext ctx) {
        // The registry swap is queued onto the main thread rather than done on the network thread.
        ctx.enqueueWork(() -> {
            Map<String, OverlayStateDef> map = new LinkedHashMap<>();
            // The received order is kept, which decides priority ties in
            // highestPriorityAuraOverlay, and a repeated id keeps the later definition.
            for (OverlayStateDef d : pkt.states()) map.put(d.id(), d);
            OverlayStateDef.replaceAll(map);
        });
    }
}

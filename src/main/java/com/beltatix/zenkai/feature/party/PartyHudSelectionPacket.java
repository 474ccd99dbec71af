/*
 * Sends the client's chosen HUD vitals targets to the server, in order. Encode and decode both cap
 * the list at PartyVitalsServer.MAX_SHOWN. The handler passes the list on the server thread to
 * PartyVitalsServer.setSelection, which drops the player's own id and duplicates and removes the
 * entry when none remain.
 */
package com.beltatix.zenkai.feature.party;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The player's chosen vitals targets for the HUD, in render order, capped to
 * {@link PartyVitalsServer#MAX_SHOWN} entries.
 */
public record PartyHudSelectionPacket(List<UUID> ids) implements CustomPacketPayload {

    public static final Type<PartyHudSelectionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "party_hud_selection"));

    public static final StreamCodec<FriendlyByteBuf, PartyHudSelectionPacket> STREAM_CODEC = StreamCodec.of(
            PartyHudSelectionPacket::encode, PartyHudSelectionPacket::decode);

    private static void encode(FriendlyByteBuf buf, PartyHudSelectionPacket pkt) {
        // Ids past the cap are not sent, so with 6 ids and MAX_SHOWN 4 only the first four go out.
        int n = Math.min(pkt.ids().size(), PartyVitalsServer.MAX_SHOWN);
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) buf.writeUUID(pkt.ids().get(i));
    }

    private static PartyHudSelectionPacket decode(FriendlyByteBuf buf) {
        // The count read is capped as well, so allocation and reads stop at MAX_SHOWN whatever
        // count was sent.
        int n = Math.min(buf.readVarInt(), PartyVitalsServer.MAX_SHOWN);
        List<UUID> ids = new ArrayList<>(n);
        for (int i = 0; i < n; i++) ids.add(buf.readUUID());
        return new PartyHudSelectionPacket(ids);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PartyHudSelectionPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The selection is stored only when the sender is a ServerPlayer; any other sender is
            // ignored.
            if (ctx.player() instanceof ServerPlayer sp) {
                PartyVitalsServer.setSelection(sp, pkt.ids());
            }
        });
    }
}

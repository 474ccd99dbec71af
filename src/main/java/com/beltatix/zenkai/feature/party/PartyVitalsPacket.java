package com.beltatix.zenkai.feature.party;

import com.beltatix.zenkai.client.party.ClientPartyState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S to C - the player's chosen party members' vitals, sent to that player only.
 *
 * Each value is the fill fraction in thousandths (0..1000), or -1 when the stat
 * does not exist for that member, so every value fits a short.
 */
public record PartyVitalsPacket(List<Vital> vitals) implements CustomPacketPayload {

    /** One member's vitals, each in thousandths of its capacity or -1. */
    public record Vital(UUID id, int body, int stamina, int ki) {}

    public static final Type<PartyVitalsPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "party_vitals"));

    public static final StreamCodec<FriendlyByteBuf, PartyVitalsPacket> STREAM_CODEC = StreamCodec.of(
            PartyVitalsPacket::encode, PartyVitalsPacket::decode);

    /**
     * The count is written uncapped. onServerTick never builds more than MAX_SHOWN rows, because
     * each selection is capped in setSelection.
     */
    private static void encode(FriendlyByteBuf buf, PartyVitalsPacket pkt) {
        buf.writeVarInt(pkt.vitals().size());
        for (Vital v : pkt.vitals()) {
            buf.writeUUID(v.id());
            // writeShort holds the full 0..1000 range and the -1 sentinel.
            buf.writeShort(v.body());
            buf.writeShort(v.stamina());
            buf.writeShort(v.ki());
        }
    }

    private static PartyVitalsPacket decode(FriendlyByteBuf buf) {
        // Capped at MAX_SHOWN, so the client never allocates more rows than the HUD shows.
        int n = Math.min(buf.readVarInt(), PartyVitalsServer.MAX_SHOWN);
        List<Vital> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            out.add(new Vital(buf.readUUID(),
                    buf.readShort(), buf.readShort(), buf.readShort()));
        }
        return new PartyVitalsPacket(out);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PartyVitalsPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPartyState.onVitals(pkt));
    }
}

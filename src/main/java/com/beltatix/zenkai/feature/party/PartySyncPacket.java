/*
 * Carries a player's party member list from server to client, where an empty list means no party.
 * The codec writes a VarInt count and then one UUID per member, and it reads them back in that
 * same order. Handle passes the decoded list to the client party state on the main thread.
 */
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
 * Servidor → cliente: los miembros del grupo del jugador (vacío = sin grupo). Lo manda
 * {@link PartyManager} a los miembros conectados cada vez que el grupo cambia.
 */
public record PartySyncPacket(List<Member> members) implements CustomPacketPayload {

    /** Un miembro del grupo. */
    public record Member(UUID id) {}

    public static final Type<PartySyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "party_sync"));

    public static final StreamCodec<FriendlyByteBuf, PartySyncPacket> STREAM_CODEC = StreamCodec.of(
            PartySyncPacket::encode, PartySyncPacket::decode);

    private static void encode(FriendlyByteBuf buf, PartySyncPacket pkt) {
        // The count goes first so decode knows how many UUIDs to read: for example, two members
        // take one VarInt byte plus 32 UUID bytes.
        buf.writeVarInt(pkt.members().size());
        for (Member m : pkt.members()) buf.writeUUID(m.id());
    }

    private static PartySyncPacket decode(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<Member> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(new Member(buf.readUUID()));
        return new PartySyncPacket(out);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PartySyncPacket pkt, IPayloadContext ctx) {
        // enqueueWork runs the update on the main thread rather than the network thread.
        ctx.enqueueWork(() -> ClientPartyState.onSync(pkt));
    }
}

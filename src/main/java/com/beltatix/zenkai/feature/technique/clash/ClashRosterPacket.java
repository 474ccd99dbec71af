/*
 * Sends a client the current line-up of both teams in a clash, together with each team's cursor
 * multiplier. The handler forwards the packet to the client clash state on the main thread. Each
 * side is encoded as a count followed by its members, capped at eight on both write and read.
 * Names are cut to 64 characters, and each member value is shifted by one on the wire.
 */
package com.beltatix.zenkai.feature.technique.clash;

import com.beltatix.zenkai.client.clash.ClashClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Server → client: the team rosters of an open clash — who takes part on each side, with
 * their button state — plus the two team cursor multipliers.
 */
public record ClashRosterPacket(int clashId,
                                List<Member> mine, List<Member> rival,
                                float multMine, float multRival) implements CustomPacketPayload {

    /** A fighting-roster entry. */
    public record Member(int entityId, String name, boolean isPlayer, UUID uuid,
                         boolean pressed, int value) {}

    /**
     * Serves both as the truncation length before writing and as the readUtf limit when reading,
     * so a truncated name passes the reader's check.
     */
    public static final int NAME_MAX = 64;

    public static final Type<ClashRosterPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "clash_roster"));
    public static final StreamCodec<FriendlyByteBuf, ClashRosterPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeVarInt(p.clashId());
                writeList(buf, p.mine());
                writeList(buf, p.rival());
                buf.writeFloat(p.multMine()); buf.writeFloat(p.multRival()); },
            buf -> new ClashRosterPacket(buf.readVarInt(),
                    readList(buf), readList(buf), buf.readFloat(), buf.readFloat()));

    /** value uses {@code varInt(value + 1)} so -1 round-trips. */
    private static void writeList(FriendlyByteBuf buf, List<Member> list) {
        // At most 8 members per side go out, matching what readList accepts.
        int count = Math.min(list.size(), 8);
        buf.writeVarInt(count);
        for (Member m : list.subList(0, count)) {
            buf.writeVarInt(m.entityId());
            // A null name is sent as an empty string. Longer names are cut to NAME_MAX characters
            // rather than handed to writeUtf over its limit.
            String n = m.name() == null ? "" : m.name();
            buf.writeUtf(n.length() > NAME_MAX ? n.substring(0, NAME_MAX) : n, NAME_MAX);
            buf.writeBoolean(m.isPlayer());
            buf.writeUUID(m.uuid());
            buf.writeBoolean(m.pressed());
            // Example: a value of -1 goes out as 0 and readList subtracts 1 to restore it; 500
            // goes out as 501.
            buf.writeVarInt(m.value() + 1);
        }
    }

    private static List<Member> readList(FriendlyByteBuf buf) {
        int n = Math.min(buf.readVarInt(), 8); // never trust the wire length
        List<Member> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates these arguments left to right, so the reads follow the exact field
            // order that writeList uses for each member.
            list.add(new Member(buf.readVarInt(), buf.readUtf(NAME_MAX), buf.readBoolean(),
                    buf.readUUID(), buf.readBoolean(), buf.readVarInt() - 1));
        }
        return list;
    }

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ClashRosterPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClashClientState.roster(pkt));
    }
}

package com.beltatix.zenkai.feature.rage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Payload s2c que lleva la crónica completa del jugador destinatario al cliente
 * (ver {@link RageChronicleRequestPacket}).
 * <p>
 * <b>Anti-spam / cap:</b> se envían como mucho {@link RageChronicle#CAP}
 * entradas, y el decoder también limita el count por si un payload malformado
 * intenta decodificar millones de entradas.
 */
public record RageChronicleSyncPacket(List<RageChronicle.Entry> entries) implements CustomPacketPayload {

    public static final Type<RageChronicleSyncPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "rage_chronicle_sync"));

    public static final StreamCodec<FriendlyByteBuf, RageChronicleSyncPacket> STREAM_CODEC =
        StreamCodec.of(RageChronicleSyncPacket::encode, RageChronicleSyncPacket::decode);

    // Capacidades máximas por campo, para defender del payload malformado.
    static final int MAX_ID = 96;
    /**
     * Encode truncates to these limits and readUtf rejects longer strings, so both sides must keep
     * the same values.
     */
    static final int MAX_TRIGGER = 32;
    static final int MAX_FORM = 128;
    static final int MAX_ENUM = 16;
    static final int MAX_RELATED = 64;

    /**
     * Truncating first keeps writeUtf from throwing on an over-long field.
     */
    private static String cut(String s, int max) {
        return s.length() <= max ? s : s.substring(0, max);
    }

    private static void encode(FriendlyByteBuf buf, RageChronicleSyncPacket pkt) {
        int n = Math.min(pkt.entries().size(), RageChronicle.CAP);
        buf.writeVarInt(n);
        // Si excede el cap, mandamos las MÁS RECIENTES (las últimas n de la lista).
        List<RageChronicle.Entry> list = pkt.entries().subList(pkt.entries().size() - n, pkt.entries().size());
        for (RageChronicle.Entry e : list) {
            buf.writeUtf(cut(e.eventId(), MAX_ID), MAX_ID);
            buf.writeUtf(cut(e.trigger(), MAX_TRIGGER), MAX_TRIGGER);
            buf.writeUtf(cut(e.targetForm(), MAX_FORM), MAX_FORM);
            buf.writeUtf(cut(e.result(), MAX_ENUM), MAX_ENUM);
            buf.writeUtf(cut(e.acquisition(), MAX_ENUM), MAX_ENUM);
            buf.writeUtf(cut(e.related(), MAX_RELATED), MAX_RELATED);
            buf.writeLong(e.worldTime());
            buf.writeFloat(e.masteryBefore());
            buf.writeFloat(e.masteryAfter());
            buf.writeBoolean(e.cinematicPlayed());
            buf.writeBoolean(e.interrupted());
            buf.writeBoolean(e.ignoredByCooldown());
        }
    }

    private static RageChronicleSyncPacket decode(FriendlyByteBuf buf) {
        // The count is clamped to CAP, so a malformed count cannot force a huge allocation or
        // loop.
        int n = Math.min(buf.readVarInt(), RageChronicle.CAP);
        List<RageChronicle.Entry> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Fields are read in exactly the order encode writes them, because the buffer carries
            // no field names.
            out.add(new RageChronicle.Entry(
                buf.readUtf(MAX_ID),
                buf.readUtf(MAX_TRIGGER),
                buf.readUtf(MAX_FORM),
                buf.readUtf(MAX_ENUM),
                buf.readUtf(MAX_ENUM),
                buf.readUtf(MAX_RELATED),
                buf.readLong(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean()));
        }
        return new RageChronicleSyncPacket(out);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Aplica la crónica recibida al estado del cliente. */
    public static void handle(RageChronicleSyncPacket pkt, IPayloadContext ctx) {
        // Applied on the client main thread. It replaces the whole client copy.
        ctx.enqueueWork(() -> RageChronicleClientState.onSync(pkt.entries()));
    }
}

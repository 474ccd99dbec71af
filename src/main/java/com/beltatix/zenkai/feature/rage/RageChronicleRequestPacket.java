package com.beltatix.zenkai.feature.rage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Payload c2s sin parámetros: el cliente pide su crónica. El servidor
 * responde con un {@link RageChronicleSyncPacket} del jugador solicitante.
 * <p>
 * <b>Anti-spam:</b> cooldown server-side por jugador. Una request cada
 * {@link #MIN_GAP_TICKS} ticks por jugador; las que llegan más rápido se ignoran.
 */
public record RageChronicleRequestPacket() implements CustomPacketPayload {

    public static final Type<RageChronicleRequestPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "rage_chronicle_request"));

    public static final StreamCodec<FriendlyByteBuf, RageChronicleRequestPacket> STREAM_CODEC =
        StreamCodec.unit(new RageChronicleRequestPacket());

    /** Cooldown anti-spam en ticks. */
    static final int MIN_GAP_TICKS = 10;

    /**
     * Holds the game time of the last accepted request per player. An entry stays until forget()
     * is called.
     */
    private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void forget(UUID id) { LAST.remove(id); }

    public static void handle(RageChronicleRequestPacket pkt, IPayloadContext ctx) {
        // The check and the put both run on the server main thread, so requests from one player
        // cannot race each other here.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            long now = sp.level().getGameTime();
            Long last = LAST.get(sp.getUUID());
            // With a gap of 10, a request accepted at tick 100 blocks ticks 101–109, and tick 110
            // is accepted. A rejected request does not update the timestamp, so spamming cannot
            // extend the wait.
            if (last != null && now - last < MIN_GAP_TICKS) {
                return;
            }
            LAST.put(sp.getUUID(), now);
            // Always sends the requester's own chronicle, never another player's.
            PacketDistributor.sendToPlayer(sp,
                new RageChronicleSyncPacket(com.beltatix.zenkai.feature.rage.RageChronicle.get(sp).entries()));
        });
    }
}

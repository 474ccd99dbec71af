package com.beltatix.zenkai.feature.rage;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Cliente→servidor: preferencia de transformación larga para todos los saltos, no solo las primeras
 * veces. El servidor guarda la preferencia por jugador.
 */
public record AlwaysLongPrefPacket(boolean on) implements CustomPacketPayload {

    public static final Type<AlwaysLongPrefPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "always_long_pref"));

    /**
     * The payload is a single boolean.
     */
    public static final StreamCodec<FriendlyByteBuf, AlwaysLongPrefPacket> STREAM_CODEC =
            StreamCodec.of((buf, p) -> buf.writeBoolean(p.on),
                    buf -> new AlwaysLongPrefPacket(buf.readBoolean()));

    /** Jugadores con la preferencia activa (servidor). */
    private static final Set<UUID> ON = ConcurrentHashMap.newKeySet();

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** ¿El jugador la quiere larga en todos los saltos? */
    public static boolean wants(UUID id) { return ON.contains(id); }

    public static void forget(UUID id) { ON.remove(id); }

    public static void handle(AlwaysLongPrefPacket pkt, IPayloadContext ctx) {
        // Runs on the main thread, not the network thread.
        ctx.enqueueWork(() -> {
            // Packets with no server player attached are ignored.
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            if (pkt.on) ON.add(sp.getUUID());
            else ON.remove(sp.getUUID());
        });
    }
}

package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.feature.technique.PhysicalCombatServer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S: the grabbed player pressed to escape during a skill check. Carries the
 * active {@code checkIndex} and the client's observed {@code elapsedTicks} at
 * the press so the server can resolve the check the player reacted to.
 */
public record GrabEscapePressPacket(int checkIndex, float elapsedTicks) implements CustomPacketPayload {
    public static final Type<GrabEscapePressPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "grab_escape_press"));

    public static final StreamCodec<FriendlyByteBuf, GrabEscapePressPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> { buf.writeVarInt(p.checkIndex()); buf.writeFloat(p.elapsedTicks()); },
                    buf -> new GrabEscapePressPacket(buf.readVarInt(), buf.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(GrabEscapePressPacket pkt, IPayloadContext ctx) {
        // Runs the handler on the server thread rather than the network thread.
        ctx.enqueueWork(() -> {
            // The press is only applied for a server player; the reported index and ticks go to
            // the server, which resolves the check.
            if (ctx.player() instanceof ServerPlayer sp) {
                PhysicalCombatServer.onEscapePress(sp, pkt.checkIndex(), pkt.elapsedTicks());
            }
        });
    }
}

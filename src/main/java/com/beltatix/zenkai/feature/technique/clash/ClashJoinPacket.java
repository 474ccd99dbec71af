/*
 * Carries a client's request to join the clash around a given entity on a given side, and passes
 * it to the server's clash manager. The codec sends both ints as VarInts in record order. The
 * handler runs the join on the main thread so it happens alongside normal game logic.
 */
package com.beltatix.zenkai.feature.technique.clash;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/** Client → server: I'm joining the clash around entity {@code targetEntityId}, on side {@code position}. */
public record ClashJoinPacket(int targetEntityId, int position) implements CustomPacketPayload {
    public static final Type<ClashJoinPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "clash_join"));
    public static final StreamCodec<FriendlyByteBuf, ClashJoinPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeVarInt(p.targetEntityId()); buf.writeVarInt(p.position()); },
            buf -> new ClashJoinPacket(buf.readVarInt(), buf.readVarInt()));

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ClashJoinPacket pkt, IPayloadContext ctx) {
        // Deferred to the main thread. Only a server-side player gets past the check, so a payload
        // with no server player behind it is dropped without effect.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            ClashManager.join(sp, pkt.targetEntityId(), pkt.position());
        });
    }
}

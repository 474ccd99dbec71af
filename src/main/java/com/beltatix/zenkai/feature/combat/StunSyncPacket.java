/*
 * Carries one stun update from the server to the client: the entity's network id, stun ticks,
 * immunity ticks and a visibility flag. The codec writes three var-ints and then a boolean, and
 * the reader decodes them in that same order. The handler hands the values to
 * StunClientState.accept.
 */
package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.client.combat.StunClientState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: a stun began ({@code ticks > 0}) or a target's stun cleared ({@code ticks == 0}), plus the immunity window and visibility. */
public record StunSyncPacket(int entityId, int ticks, int immunityTicks, boolean visible) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<StunSyncPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "stun_sync"));
    /**
     * The writer and reader lambdas must keep the same field order, so adding a field means
     * changing both lambdas and the record constructor together.
     */
    public static final StreamCodec<FriendlyByteBuf, StunSyncPacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> { buf.writeVarInt(p.entityId()); buf.writeVarInt(p.ticks()); buf.writeVarInt(p.immunityTicks());
                      buf.writeBoolean(p.visible()); },
        buf -> new StunSyncPacket(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean())
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    /**
     * enqueueWork defers the accept call to the client's main work queue instead of running it
     * inside the payload handler.
     */
    public static void handle(StunSyncPacket pkt, IPayloadContext ctx) {
        // Entity lookup and apply happen client-side in StunClientState.
        ctx.enqueueWork(() -> StunClientState.accept(pkt.entityId(), pkt.ticks(), pkt.immunityTicks(), pkt.visible()));
    }
}

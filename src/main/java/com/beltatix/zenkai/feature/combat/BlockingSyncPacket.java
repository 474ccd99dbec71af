/*
 * Carries an entity id and whether that entity is blocking. The codec writes the id as a VarInt
 * and then the flag as a boolean. handle passes both to CombatModeClientState on the main thread.
 */
package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.client.CombatModeClientState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: whether an entity is currently blocking. */
public record BlockingSyncPacket(int entityId, boolean blocking) implements CustomPacketPayload {

    public static final Type<BlockingSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "blocking_sync")
    );

    /**
     * The reader must take the VarInt before the boolean, mirroring the writer.
     */
    public static final StreamCodec<FriendlyByteBuf, BlockingSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> { buf.writeVarInt(pkt.entityId()); buf.writeBoolean(pkt.blocking()); },
            buf -> new BlockingSyncPacket(buf.readVarInt(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @SuppressWarnings("removal")
    public static void handle(BlockingSyncPacket pkt, IPayloadContext ctx) {
        // Nothing is looked up here; resolving the entity id is done inside onBlockingSync.
        ctx.enqueueWork(() -> CombatModeClientState.onBlockingSync(pkt.entityId(), pkt.blocking()));
    }
}

/*
 * Carries a player's visual attachment from server to client as an entity id and an NBT tag. The
 * `of` factory saves the full state, while `forTracker` uses the attachment's tracker form. The
 * codec writes the id, then the tag. On the receiving side, `handle` resolves the id to a player
 * and loads the tag into that player's attachment.
 */
package com.beltatix.zenkai.feature.player;

import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Servidor → cliente: el aspecto de un jugador (el propio o uno que se ve). */
public record PlayerVisualSyncPacket(int entityId, CompoundTag tag) implements CustomPacketPayload {

    public static final Type<PlayerVisualSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "player_visual_sync"));

    /**
     * The writer and reader must keep the same order, varint id first and tag second, or decoding
     * misreads the payload.
     */
    public static final StreamCodec<FriendlyByteBuf, PlayerVisualSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeVarInt(pkt.entityId());
                buf.writeNbt(pkt.tag());
            },
            buf -> new PlayerVisualSyncPacket(buf.readVarInt(), buf.readNbt()));

    public static PlayerVisualSyncPacket of(Player p) {
        return new PlayerVisualSyncPacket(p.getId(), p.getData(ZenkaiDataAttachments.PLAYER_VISUAL.get()).save());
    }

    /** Para quien lo ve: con el pelo importado que lleva puesto. */
    public static PlayerVisualSyncPacket forTracker(Player p) {
        return new PlayerVisualSyncPacket(p.getId(), p.getData(ZenkaiDataAttachments.PLAYER_VISUAL.get()).saveForTracker());
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PlayerVisualSyncPacket pkt, IPayloadContext ctx) {
        // The work is queued rather than run inline, since it reads entities and attachments on
        // the game thread.
        ctx.enqueueWork(() -> {
            Player me = ctx.player();
            if (me == null || pkt.tag() == null) return;
            // The receiver's own id is matched directly. Any other id is looked up in its level,
            // and unknown ids or non-player entities are ignored.
            if (!((me.getId() == pkt.entityId() ? me : me.level().getEntity(pkt.entityId())) instanceof Player p)) return;
            p.getData(ZenkaiDataAttachments.PLAYER_VISUAL.get()).load(pkt.tag());
        });
    }
}

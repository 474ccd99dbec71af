package com.beltatix.zenkai.feature.player;

import com.beltatix.zenkai.client.rage.ClientFormDelay;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Servidor → cliente: la forma de un jugador (el propio o uno que se ve). */
public record PlayerFormSyncPacket(int entityId, CompoundTag tag) implements CustomPacketPayload {

    public static final Type<PlayerFormSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "player_form_sync"));

    public static final StreamCodec<FriendlyByteBuf, PlayerFormSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeVarInt(pkt.entityId());
                buf.writeNbt(pkt.tag());
            },
            buf -> new PlayerFormSyncPacket(buf.readVarInt(), buf.readNbt()));

    /** La forma guardada y, mientras se sostiene la tecla, la retención (que no se guarda): el cliente la pinta. */
    public static PlayerFormSyncPacket of(Player p) {
        PlayerFormAttachment att = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        CompoundTag tag = att.save();
        if (att.getHoldTargetForm() != null) {
            tag.putString("holdTarget", att.getHoldTargetForm().toString());
            tag.putInt("holdTicks", att.getHoldTicks());
        }
        return new PlayerFormSyncPacket(p.getId(), tag);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PlayerFormSyncPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A player not (yet) in the client level is skipped.
            Player me = ctx.player();
            if (me == null || pkt.tag() == null) return;
            if (!((me.getId() == pkt.entityId() ? me : me.level().getEntity(pkt.entityId())) instanceof Player p)) return;
            PlayerFormAttachment att = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
            ResourceLocation before = att.getFormId();
            att.load(pkt.tag());
            att.setHold(pkt.tag().contains("holdTarget") ? ResourceLocation.tryParse(pkt.tag().getString("holdTarget")) : null,
                    pkt.tag().getInt("holdTicks"));
            // A long transformation may hold the visible change back.
            ClientFormDelay.afterLoad(p, att, before);
        });
    }
}

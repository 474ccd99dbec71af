/*
 * Sets the sender's power percent to a client-chosen value on the server thread, bounded only by
 * SkillEffects.maxPowerPercent and not by the overdrive ceiling the step-down packet uses; a
 * player with no chosen race is ignored.
 */
package com.beltatix.zenkai.feature.ki;

import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillEffects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: set power % to {@code percent}, clamped to the unlocked max. */
public record SetPowerPercentPacket(int percent) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SetPowerPercentPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "power_percent_set"));

    /**
     * The percent travels as a VarInt, so any int, negative values included, can arrive and
     * reaches setPowerPercent unchanged.
     */
    public static final StreamCodec<FriendlyByteBuf, SetPowerPercentPacket> STREAM_CODEC =
            StreamCodec.of((buf, pkt) -> buf.writeVarInt(pkt.percent()),
                           buf -> new SetPowerPercentPacket(buf.readVarInt()));

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SetPowerPercentPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
                if (!att.isRaceChosen()) return;
                // The ceiling is passed straight from the skill effects, and clients are synced
                // only when setPowerPercent returns true.
                if (att.setPowerPercent(pkt.percent(),
                        SkillEffects.maxPowerPercent(sp)))
                    PlayerLifeCycle.syncIfServer(sp);
            }
        });
    }
}

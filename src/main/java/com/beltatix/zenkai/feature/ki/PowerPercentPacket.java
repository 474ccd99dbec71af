/*
 * Lowers the sender's power percent by one 5-point step on the server thread. Players without a
 * chosen race are skipped; otherwise the new value goes to setPowerPercent with a ceiling taken
 * from skills or from the active form's overdrive, and clients are synced only when that call
 * reports a change.
 */
package com.beltatix.zenkai.feature.ki;

import com.beltatix.zenkai.event.tick.OverdriveSystem;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: decrease power percent by 5%, capped to unlocked maximum. */
public record PowerPercentPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PowerPercentPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "power_percent_down"));

    public static final StreamCodec<FriendlyByteBuf, PowerPercentPacket> STREAM_CODEC =
            StreamCodec.of(PowerPercentPacket::encode, PowerPercentPacket::decode);

    /**
     * The record has no components, so nothing is written and decoding just builds a new instance;
     * the packet's arrival is its whole message.
     */
    private static void encode(FriendlyByteBuf buf, PowerPercentPacket pkt) {}
    private static PowerPercentPacket decode(FriendlyByteBuf buf) { return new PowerPercentPacket(); }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PowerPercentPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
                if (!att.isRaceChosen()) return;
                PlayerFormAttachment fm =
                        sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
                // The ceiling is the larger of the skill cap and the overdrive cap, rounded to an
                // int: caps of 100 and 150.4 give 150.
                int ceiling = (int) Math.round(Math.max(
                        SkillEffects.maxPowerPercent(sp),
                        OverdriveSystem.ceilingFor(fm.activeDef())));
                // At 100 percent this requests 95; the return value gates the sync, so an
                // unchanged value sends nothing.
                if (att.setPowerPercent(att.getPowerPercent() - 5, ceiling))
                    PlayerLifeCycle.syncIfServer(sp);
            }
        });
    }
}

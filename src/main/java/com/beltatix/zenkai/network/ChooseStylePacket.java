/*
 * Carries the client's style choice to the server and applies it once. The codec moves a single
 * Style enum. handle defers to the server thread and ignores senders that are not server players,
 * or whose race is unset or whose style is already set. Otherwise it stores the style, clears the
 * reincarnation flag and syncs the player.
 */
package com.beltatix.zenkai.network;

import com.beltatix.zenkai.feature.Style;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Cliente → servidor: el estilo elegido tras la raza. Cierra una reencarnación en curso. */
public record ChooseStylePacket(Style style) implements CustomPacketPayload {

    public static final Type<ChooseStylePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "choose_style"));

    /**
     * writeEnum and readEnum send the constant's ordinal, so client and server need the same Style
     * constant order.
     */
    public static final StreamCodec<FriendlyByteBuf, ChooseStylePacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeEnum(pkt.style()),
            buf -> new ChooseStylePacket(buf.readEnum(Style.class)));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ChooseStylePacket pkt, IPayloadContext ctx) {
        // The checks and writes run inside the queued task, on the server thread rather than the
        // network thread.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            // The race comes first, and the style is chosen once per life.
            if (!att.isRaceChosen() || att.isStyleChosen()) return;
            att.setStyle(pkt.style());
            att.setReincarnating(false);
            // Runs after both changes so the client receives the new style and the cleared flag
            // together.
            PlayerLifeCycle.sync(sp);
        });
    }
}

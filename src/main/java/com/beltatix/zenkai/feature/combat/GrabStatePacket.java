package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.client.combat.GrabClientState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S2C: grab skill-check state for the client, handed to
 * {@link GrabClientState}.
 *
 * <p>Field meanings:
 * <ul>
 *   <li>{@code checkIndex} -- 0-based index of the current check.</li>
 *   <li>{@code seed} -- seed the zone position is derived from.</li>
 *   <li>{@code zoneSize} -- fraction of the bar the success zone spans.</li>
 *   <li>{@code needleTicks} -- ticks for the needle to cross the bar once.</li>
 *   <li>{@code checksDone} / {@code checksNeeded} -- escape progress.</li>
 *   <li>{@code holdTicks} -- hold duration in ticks.</li>
 *   <li>{@code lastResult} -- result code of the last press.</li>
 * </ul>
 * {@link #released()} builds the state with {@code held == false} and
 * {@code checkIndex == -1}.
 */
public record GrabStatePacket(boolean held, int checkIndex, long seed, float zoneSize,
                              int needleTicks, int checksDone, int checksNeeded,
                              int holdTicks, int lastResult) implements CustomPacketPayload {
    /**
     * The id must be identical on both sides for the payload to be matched.
     */
    public static final Type<GrabStatePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "grab_state"));

    public static final StreamCodec<FriendlyByteBuf, GrabStatePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // Field order must match the decoder's constructor argument order exactly.
                        buf.writeBoolean(p.held());
                        buf.writeVarInt(p.checkIndex() + 1);   // -1 -> 0, so VarInt stays non-negative
                        buf.writeLong(p.seed());
                        buf.writeFloat(p.zoneSize());
                        buf.writeVarInt(p.needleTicks());
                        buf.writeVarInt(p.checksDone());
                        buf.writeVarInt(p.checksNeeded());
                        buf.writeVarInt(p.holdTicks());
                        buf.writeVarInt(p.lastResult());
                    },
                    buf -> new GrabStatePacket(buf.readBoolean(), buf.readVarInt() - 1, buf.readLong(),
                            buf.readFloat(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                            buf.readVarInt(), buf.readVarInt()));

    /** Convenience: the "grab is over" packet. */
    public static GrabStatePacket released() {
        // seed, zone size and progress are zeroed; needleTicks is 1.
        return new GrabStatePacket(false, -1, 0L, 0f, 1, 0, 0, 0, 0);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(GrabStatePacket pkt, IPayloadContext ctx) {
        // Applied on the main client thread via enqueueWork.
        ctx.enqueueWork(() -> com.beltatix.zenkai.client.combat.GrabClientState.accept(pkt));
    }
}

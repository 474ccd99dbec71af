package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.feature.skills.UiDodgeChoice;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: “I just did basic-strike {@code variant}”.
 * <p>Server re-broadcasts it as {@link BasicStrikeAnimPacket} to trackers.
 * Gated by combat mode, stun and a minimum gap so it can't be spammed.
 */
public record BasicStrikePacket(int variant) implements CustomPacketPayload {

    public static final Type<BasicStrikePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "basic_strike")
    );

    public static final StreamCodec<FriendlyByteBuf, BasicStrikePacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarInt(p.variant()),
            buf -> new BasicStrikePacket(buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Minimum ticks between broadcast strikes per player. */
    private static final int MIN_GAP_TICKS = 3;
    /**
     * Last strike time per player UUID, in game ticks. Entries stay until forget() removes them.
     */
    private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

    @SuppressWarnings("removal")
    public static void handle(BasicStrikePacket pkt, IPayloadContext ctx) {
        // Deferred to the server thread before touching player state.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;
            // Only variants 0–3 are accepted. Others are dropped before the throttle timestamp is
            // touched.
            if (pkt.variant() < 0 || pkt.variant() > 3) return;
            // Strikes rejected here, outside combat mode or while stunned, leave the throttle
            // untouched.
            if (!CombatModeServerState.isActive(sp.getUUID()) || StunState.isStunned(sp)) return;

            long now = sp.level().getGameTime();
            // The time is stored before the gap check, so a rejected strike restarts the gap too.
            // With a gap of 3, strikes every 2 ticks are all dropped after the first.
            Long prev = LAST.put(sp.getUUID(), now);
            if (prev != null && now - prev < MIN_GAP_TICKS) return;

            // Let the dodge-choice logic know about this strike.
            UiDodgeChoice.noteBasicStrike(sp, pkt.variant());

            // Sent only to players tracking sp. The anim handler also skips the local player.
            PacketDistributor.sendToPlayersTrackingEntity(sp,
                    new BasicStrikeAnimPacket(sp.getId(), pkt.variant()));
        });
    }

    /** Drops the cached throttle state for a player. */
    public static void forget(UUID id) {
        LAST.remove(id);
    }
}

/*
 * Carries a skill id from client to server, where the handler asks SkillToggles to flip that
 * skill's on/off state for the sending player. The client sends only the id, not a desired state,
 * so repeated packets alternate the toggle.
 */
package com.beltatix.zenkai.feature.skills;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: flip a skill toggle's on/off state. Server-authoritative —
 * the state lives on {@link SkillToggles}.
 */
public record SkillTogglePacket(String skillId) implements CustomPacketPayload {
    public static final Type<SkillTogglePacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("zenkai", "skill_toggle"));

    /**
     * The payload is one UTF string in both directions.
     */
    public static final StreamCodec<FriendlyByteBuf, SkillTogglePacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, pkt) -> buf.writeUtf(pkt.skillId()),
            buf -> new SkillTogglePacket(buf.readUtf()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SkillTogglePacket pkt, IPayloadContext ctx) {
        // The flip is queued onto the main thread, and packets whose sender is not a ServerPlayer
        // are ignored.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // The id is passed through unchecked, so SkillToggles must handle unknown ids.
            SkillToggles.flip(sp, pkt.skillId());
        });
    }
}

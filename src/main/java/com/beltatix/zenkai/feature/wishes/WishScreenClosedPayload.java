/*
 * Carries the client's signal that the wish screen closed; the server drops the sender's open wish
 * session, so later wish packets fail validation until a new session opens.
 */
package com.beltatix.zenkai.feature.wishes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Cliente → server: la pantalla de Shen Long se cerró — cerrá la sesión de deseo. */
public record WishScreenClosedPayload()
        implements CustomPacketPayload {

    public static final Type<WishScreenClosedPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "wish_screen_closed"));

    /**
     * Unit codec: nothing is written, and each decode yields the same shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WishScreenClosedPayload> STREAM_CODEC =
            StreamCodec.unit(new WishScreenClosedPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(WishScreenClosedPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // The instanceof check skips non-server players; with no open session, the removal
            // does nothing.
            if (player instanceof ServerPlayer sp) WishSessions.close(sp);
        });
    }
}

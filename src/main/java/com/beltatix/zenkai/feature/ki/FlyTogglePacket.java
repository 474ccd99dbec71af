package com.beltatix.zenkai.feature.ki;

import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: la tecla de vuelo; el servidor enciende o apaga el vuelo de ki (y el del juego) y sincroniza. */
public record FlyTogglePacket() implements CustomPacketPayload {

    public static final Type<FlyTogglePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "fly_toggle"));

    public static final StreamCodec<FriendlyByteBuf, FlyTogglePacket> STREAM_CODEC =
            StreamCodec.unit(new FlyTogglePacket());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(FlyTogglePacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            // Encender pide raza elegida y no estar derribado; apagar vale siempre.
            boolean on = !att.isFlyEnabled() && att.isRaceChosen() && !att.flags().isDowned();
            if (on == att.isFlyEnabled()) return;
            att.flags().setFlyEnabled(on);
            if (!on) att.flags().setFlyThrust(false);
            applyAbilities(sp, on);
            PlayerLifeCycle.sync(sp);
        });
    }

    /** El vuelo de ki es el del juego: sin gravedad, con su freno vertical (FlightMovement cuenta con él). */
    public static void applyAbilities(ServerPlayer sp, boolean on) {
        sp.getAbilities().mayfly = on || sp.isCreative();
        sp.getAbilities().flying = on;
        sp.onUpdateAbilities();
    }
}

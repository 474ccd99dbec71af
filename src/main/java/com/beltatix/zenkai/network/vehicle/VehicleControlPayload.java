package com.beltatix.zenkai.network.vehicle;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * C2S vertical vehicle input. On receipt the server forwards the input into the
 * player's currently-ridden vehicle if it implements {@link VerticalControlVehicle}
 * and the player is its controlling passenger. No-op otherwise.
 */
public record VehicleControlPayload(boolean up, boolean down) implements CustomPacketPayload {

    public static final Type<VehicleControlPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "vehicle_ctrl"));

    /**
     * Encodes up then down; the decoder reads them in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, VehicleControlPayload> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeBoolean(msg.up);
                buf.writeBoolean(msg.down);
            },
            buf -> new VehicleControlPayload(buf.readBoolean(), buf.readBoolean())
    );

    @Override @NotNull
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(VehicleControlPayload msg, IPayloadContext ctx) {
        // Runs on the main server thread so entity state is not touched from the network thread.
        ctx.enqueueWork(() -> {
            Player p = ctx.player();
            Entity v = p.getVehicle();
            // If the player rides nothing, getVehicle is null and instanceof fails. Only the
            // first passenger, the pilot, may steer; other riders are ignored.
            if (v instanceof VerticalControlVehicle vehicle && v.getFirstPassenger() == p) {
                // Values are forwarded as received, so up and down may both be true.
                vehicle.setVerticalInput(msg.up(), msg.down());
            }
        });
    }
}

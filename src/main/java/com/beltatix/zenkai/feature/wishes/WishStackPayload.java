/*
 * Opens the stack wish menu for a sender with a valid wish session. The wish is not finalized
 * here; opening the menu is the whole action of this handler.
 */
package com.beltatix.zenkai.feature.wishes;

import com.beltatix.zenkai.client.gui.menu.StackWishMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Cliente → server: el jugador eligió el deseo de stack; con sesión abierta se le abre su menú. */
public record WishStackPayload() implements CustomPacketPayload {

    public static final Type<WishStackPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "wish_stack"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WishStackPayload> STREAM_CODEC =
            StreamCodec.unit(new WishStackPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(WishStackPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Invalid senders or sessions are ignored without a message.
            if (!(ctx.player() instanceof ServerPlayer player) || !WishSessions.validate(player)) return;
            // The menu provider builds a StackWishMenu from the container id and inventory, titled
            // by a translation key; the extra-data writer sends nothing.
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> new StackWishMenu(id, inv),
                    Component.translatable("screen.zenkai.option.stack")), buf -> {});
        });
    }
}

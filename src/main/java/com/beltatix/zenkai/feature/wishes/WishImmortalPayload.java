/*
 * Grants immortality on request. Once the sender and its wish session pass the checks, it sets the
 * immortal flag on the player's stats attachment, syncs it, then finalizes the wish and fires the
 * advancement trigger.
 */
package com.beltatix.zenkai.feature.wishes;

import com.beltatix.zenkai.feature.advancement.ZenkaiTriggers;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Cliente → server: el jugador eligió la inmortalidad. Sin sesión abierta o si ya es inmortal no
 * se concede (ni se gasta el deseo).
 */
public record WishImmortalPayload() implements CustomPacketPayload {

    public static final Type<WishImmortalPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "wish_immortal"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WishImmortalPayload> STREAM_CODEC =
            StreamCodec.unit(new WishImmortalPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(WishImmortalPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player) || !WishSessions.validate(player)) return;
            PlayerStatsAttachment att = PlayerStatsAttachment.get(player);
            // An already immortal player only gets a message; returning here leaves the wish
            // unspent, because finalizeWish is never reached.
            if (att.isImmortal()) {
                player.displayClientMessage(Component.translatable("messages.zenkai.wish.immortal_already"), false);
                return;
            }
            // The flag is set before finalizing, so WishGrantedEvent listeners already see the
            // player as immortal.
            att.setImmortal(true);
            PlayerLifeCycle.sync(player);
            WishFinalizer.finalizeWish(player, Component.translatable("messages.zenkai.wish_desc.immortal"));
            // The trigger fires after finalizeWish, with "immortal" as the wish key.
            ZenkaiTriggers.WISH_GRANTED.get().trigger(player, "immortal");
        });
    }
}

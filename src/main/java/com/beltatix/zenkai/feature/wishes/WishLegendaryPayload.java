package com.beltatix.zenkai.feature.wishes;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.effect.MajinEffect;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.advancement.ZenkaiTriggers;
import com.beltatix.zenkai.feature.forms.LegendaryForms;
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
 * Cliente → server: el jugador eligió awaken_legendary. El server RE-VALIDA todo: sin sesión abierta,
 * deseo deshabilitado, raza sin forma legendaria (ni Saiyan), o ya legendario → no concede (un cliente
 * manipulado no fuerza el grant). Con majin_legendary_exclusive un jugador con Majin activo NO recibe
 * el grant.
 */
public record WishLegendaryPayload()
        implements CustomPacketPayload {

    public static final Type<WishLegendaryPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "wish_legendary"));

    /**
     * The unit codec puts no bytes on the wire, and decoding always yields this one instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WishLegendaryPayload> STREAM_CODEC =
            StreamCodec.unit(new WishLegendaryPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static final class Handler {
        public static void handle(WishLegendaryPayload payload, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                // This cast assumes the packet always comes from a server-side player.
                ServerPlayer player = (ServerPlayer) ctx.player();
                // Sesión de deseo abierta con un dragón vivo y a mano.
                if (!WishSessions.validate(player)) return;
                // The session is checked before the config, so a disabled wish still needs a live
                // session before its disabled message shows.
                if (!ServerConfig.isEnabled(ServerConfig.WishType.LEGENDARY)) {
                    player.displayClientMessage(Component.translatable("messages.zenkai.wish_disabled"), false);
                    return;
                }
                PlayerStatsAttachment att = PlayerStatsAttachment.get(player);
                // Solo Saiyan o una raza con forma legendaria.
                if (att.getRace() != Race.SAIYAN && LegendaryForms.formOf(att.getRace()) == null) {
                    player.displayClientMessage(Component.translatable("messages.zenkai.wish.legendary_saiyan_only"), false);
                    return;
                }
                // An already legendary player gets no message, and the session stays open.
                if (att.isLegendary()) return;
                // Con la restricción de config, un jugador con Majin activo no recibe el deseo.
                if (ServerConfig.majinLegendaryExclusive() && MajinEffect.isActive(player)) {
                    player.displayClientMessage(Component.translatable("messages.zenkai.wish.legendary_majin_exclusive"), false);
                    return;
                }
                // Order: set the flag, sync it to the client, then finalize and fire the trigger
                // with the fixed id legendary.
                att.setLegendary(true);
                PlayerLifeCycle.sync(player);
                player.displayClientMessage(Component.translatable("messages.zenkai.legendary"), false);
                WishFinalizer.finalizeWish(player, Component.translatable("messages.zenkai.wish_desc.legendary"));
                // Criterio de advancement con el id del deseo.
                ZenkaiTriggers.WISH_GRANTED.get().trigger(player, "legendary");
            });
        }
    }
}

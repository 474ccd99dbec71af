package com.beltatix.zenkai.feature.wishes;

import com.beltatix.zenkai.api.event.WishGrantedEvent;
import com.beltatix.zenkai.content.entity.overworld.ShenLongEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Cierre común de todo deseo concedido: el dragón lo anuncia, los addons reciben
 * {@link WishGrantedEvent} y el deseo se descuenta del dragón de la sesión.
 */
public final class WishFinalizer {

    private WishFinalizer() {}

    public static void finalizeWish(ServerPlayer player, Component description) {
        ShenLongEntity dragon = WishSessions.dragonOf(player);
        player.displayClientMessage(Component.translatable("messages.zenkai.wish_granted", description), false);
        NeoForge.EVENT_BUS.post(new WishGrantedEvent(player, description));
        // La sesión sigue abierta mientras al dragón le queden deseos; con el último se va y su
        // pantalla se cierra.
        if (dragon != null) {
            dragon.consumeWish();
            if (dragon.isRemoved()) PacketDistributor.sendToPlayer(player, new WishDragonLeftPayload());
        }
    }
}

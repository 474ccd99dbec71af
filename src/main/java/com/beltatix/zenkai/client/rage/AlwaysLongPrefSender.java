package com.beltatix.zenkai.client.rage;

import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.rage.AlwaysLongPrefPacket;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Pushes the client's "always long transformations" config to the server whenever
 * it changes (see {@link AlwaysLongPrefPacket}).
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class AlwaysLongPrefSender {

    private AlwaysLongPrefSender() {}

    /**
     * null means nothing has been decided this session yet; the boxed Boolean gives a third state
     * beside on and off.
     */
    private static Boolean lastSent = null;

    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn e) {
        lastSent = null; // a fresh session hasn't told the server anything yet
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getConnection() == null) {
            return;
        }
        // Checks once every 20 player ticks instead of every client tick.
        if (mc.player.tickCount % 20 != 5) {
            return;
        }
        boolean now = ClientConfig.alwaysLongTransform();
        // Unchanged since the last send, so there is nothing to push.
        if (lastSent != null && lastSent == now) {
            return;
        }
        // A fresh session with the option off sends nothing; only a change to "on"
        // (and any later change) is sent.
        if (lastSent == null && !now) {
            lastSent = Boolean.FALSE;
            return;
        }
        lastSent = now;
        PacketDistributor.sendToServer(new AlwaysLongPrefPacket(now));
    }
}

package com.beltatix.zenkai.client;

import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.combat.ParryPrefPacket;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sincroniza el modo del parry con el server. Al (re)conectar y cada vez que el modo cambia,
 * manda un {@link ParryPrefPacket} con el booleano que deriva del toggle.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class ParryPrefSync {

    private ParryPrefSync() {}

    /** Ultimo valor enviado al server. NULL = nada enviado en esta sesion
     *  (asi el primer tick SIEMPRE manda, aunque el toggle sea false). */
    private static Boolean lastSent = null;

    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn e) {
        lastSent = null; // sesion nueva -> resincronizar
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // hace falta jugador y conexión para poder mandar el packet
        if (mc.player == null || mc.getConnection() == null) return;

        boolean now = ClientConfig.parryTrigger().allowsBlock();
        // The null check comes first, so unboxing lastSent in the comparison cannot throw.
        if (lastSent == null || lastSent != now) {
            lastSent = now;
            // Sent only when the value changes, not every tick.
            PacketDistributor.sendToServer(new ParryPrefPacket(now));
        }
    }
}

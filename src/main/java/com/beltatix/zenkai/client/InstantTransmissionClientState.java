package com.beltatix.zenkai.client;

import com.beltatix.zenkai.client.input.KeyBindings;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Cuenta los ticks que el jugador lleva quieto con la tecla de Teletransportación pulsada;
 * moverse o soltar la tecla vuelve a cero.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class InstantTransmissionClientState {

    private InstantTransmissionClientState() {}

    /** Desplazamiento por tick (bloques²) por debajo del cual el jugador cuenta como quieto. */
    private static final double STILL_SQ = 1.0e-4;

    private static int stillTicks;
    private static Vec3 lastPos;

    public static int stillTicks() { return stillTicks; }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        var player = Minecraft.getInstance().player;
        if (player == null || !KeyBindings.INSTANT_TRANSMISSION.isDown()) {
            stillTicks = 0;
            lastPos = null;
            return;
        }
        Vec3 pos = player.position();
        boolean still = lastPos != null && pos.distanceToSqr(lastPos) < STILL_SQ;
        stillTicks = still ? stillTicks + 1 : 0;
        lastPos = pos;
        // Armada (menú desbloqueado y 2 s quieto): se abre el menú de destinos.
        if (stillTicks == 40 && Minecraft.getInstance().screen == null
                && com.beltatix.zenkai.feature.skills.SkillEffects.instantTransmissionMenuUnlocked(player)) {
            Minecraft.getInstance().setScreen(new com.beltatix.zenkai.client.gui.screens.InstantTransmissionMenuScreen());
        }
    }
}

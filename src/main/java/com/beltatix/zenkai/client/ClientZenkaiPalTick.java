package com.beltatix.zenkai.client;

import com.beltatix.zenkai.client.fly.FlightController;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Tick de cliente de las animaciones de jugador: cada tick lee de cada jugador del nivel si
 * vuela (vuelo de ki activado y en el aire) y avanza su inclinación de vuelo.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class ClientZenkaiPalTick {

    private ClientZenkaiPalTick() {}

    /** Postura de vuelo de un jugador tal como la ven las capas de animación. */
    public record FlyPose(boolean flying) {
        static final FlyPose GROUND = new FlyPose(false);
    }

    private static final Map<UUID, FlyPose> POSES = new ConcurrentHashMap<>();

    public static FlyPose flyPoseOf(UUID id) { return POSES.getOrDefault(id, FlyPose.GROUND); }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            POSES.clear();
            FlightController.retain(Set.of());
            return;
        }
        Set<UUID> present = new HashSet<>();
        for (AbstractClientPlayer p : mc.level.players()) {
            boolean flying = PlayerStatsAttachment.get(p).isFlyEnabled() && !p.onGround();
            POSES.put(p.getUUID(), flying ? new FlyPose(true) : FlyPose.GROUND);
            FlightController.tick(p, flying);
            present.add(p.getUUID());
        }
        POSES.keySet().retainAll(present);
        FlightController.retain(present);
    }
}

package com.beltatix.zenkai.client;

import com.beltatix.zenkai.client.fly.FlightController;
import com.beltatix.zenkai.event.ZenkaiPalLayers;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Tick de cliente de las animaciones de jugador: cada tick lee de cada jugador del nivel si
 * vuela (vuelo de ki activado y en el aire, o como lo cuenta el servidor) y si acelera, avanza su
 * inclinación de vuelo y pone en su capa de vuelo el clip de volar o de acelerar.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class ClientZenkaiPalTick {

    private ClientZenkaiPalTick() {}

    /** Postura de vuelo de un jugador tal como la ven las capas de animación. */
    public record FlyPose(boolean flying, boolean boosting) {
        static final FlyPose GROUND = new FlyPose(false, false);
    }

    private static final ResourceLocation FLY = ResourceLocation.fromNamespaceAndPath("zenkai", "zenkai.fly");
    private static final ResourceLocation FLY_BOOST = ResourceLocation.fromNamespaceAndPath("zenkai", "zenkai.fly_boost");

    private static final Map<UUID, FlyPose> POSES = new ConcurrentHashMap<>();
    /** La pose de vuelo que el servidor cuenta de cada jugador, por id de entidad. */
    private static final Map<Integer, FlyPose> TOLD = new ConcurrentHashMap<>();

    public static FlyPose flyPoseOf(UUID id) { return POSES.getOrDefault(id, FlyPose.GROUND); }

    /** El servidor cuenta que el jugador {@code entityId} vuela / acelera. */
    public static void onFlyAnim(int entityId, boolean flying, boolean boosting) {
        if (!flying && !boosting) TOLD.remove(entityId);
        else TOLD.put(entityId, new FlyPose(flying, boosting));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            POSES.clear();
            TOLD.clear();
            FlightController.retain(Set.of());
            return;
        }
        Set<UUID> present = new HashSet<>();
        for (AbstractClientPlayer p : mc.level.players()) {
            FlyPose told = TOLD.getOrDefault(p.getId(), FlyPose.GROUND);
            boolean flying = PlayerStatsAttachment.get(p).isFlyEnabled() && !p.onGround() || told.flying();
            FlyPose pose = flying ? new FlyPose(true, told.boosting()) : FlyPose.GROUND;
            POSES.put(p.getUUID(), pose);
            FlightController.tick(p, flying);
            present.add(p.getUUID());
            // La capa de vuelo: volar o acelerar, y nada en el suelo; solo al cambiar.
            if (PlayerAnimationAccess.getPlayerAnimationLayer(p, ZenkaiPalLayers.FLY_LAYER) instanceof PlayerAnimationController c) {
                ResourceLocation clip = !pose.flying() ? null : pose.boosting() ? FLY_BOOST : FLY;
                if (clip == null) ZenkaiTransitions.stop(c, 5);
                else if (!clip.equals(ZenkaiTransitions.currentClip(c))) ZenkaiTransitions.play(c, clip, 5);
            }
        }
        POSES.keySet().retainAll(present);
        FlightController.retain(present);
    }
}

package com.beltatix.zenkai.event;

import com.beltatix.zenkai.client.ClientZenkaiPalTick;
import com.beltatix.zenkai.client.LegReleaseController;
import com.beltatix.zenkai.client.fly.FlyAnimationController;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationFactory;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Capas de animación del jugador que registra el mod, de menor a mayor prioridad: volar, cargar un
 * cuerpo (con las piernas sueltas al andar, {@link LegReleaseController}), estar derribado
 * (esta gana a la otra) y los clips sueltos de {@link ZenkaiPalAnimations} (golpe, dash, parry,
 * esquiva y escena de despertar), por encima de todas.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class ZenkaiPalLayers {

    private ZenkaiPalLayers() {}

    public static final ResourceLocation FLY_LAYER = ResourceLocation.fromNamespaceAndPath("zenkai", "fly");
    public static final ResourceLocation CARRY_LAYER = ResourceLocation.fromNamespaceAndPath("zenkai", "carry");
    public static final ResourceLocation DOWNED_LAYER = ResourceLocation.fromNamespaceAndPath("zenkai", "downed");
    public static final ResourceLocation ONE_SHOT_LAYER = ResourceLocation.fromNamespaceAndPath("zenkai", "one_shot");

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent e) {
        e.enqueueWork(() -> {
            // Volar: inclina cuerpo y cabeza con el vuelo mientras el jugador vuela.
            PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(FLY_LAYER, 1000,
                    p -> new FlyAnimationController(p, c -> ClientZenkaiPalTick.flyPoseOf(p.getUUID()).flying()));
            // Solo clips disparados: la capa sigue viva mientras suene uno.
            PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(CARRY_LAYER, 1100,
                    p -> new LegReleaseController(p, c -> ((PlayerAnimationController) c).getCurrentAnimationId() != null));
            PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(DOWNED_LAYER, 1200,
                    p -> new PlayerAnimationController(p, c -> ((PlayerAnimationController) c).getCurrentAnimationId() != null));
            PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(ONE_SHOT_LAYER, 1300,
                    p -> new PlayerAnimationController(p, c -> ((PlayerAnimationController) c).getCurrentAnimationId() != null));
        });
    }
}

/*
 * Adds a WeightGeoLayer to the player renderer of each skin model when the client registers entity
 * render layers, skipping any model that has no renderer.
 */
package com.beltatix.zenkai.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Añade la capa de peso ({@link WeightGeoLayer}) al PlayerRenderer de cada modelo de skin.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class WeightRenderHooks {

    private WeightRenderHooks() {}

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        Minecraft mc = Minecraft.getInstance();
        // The event gives a separate renderer for each skin model, so each one gets its own layer
        // instance.
        for (PlayerSkin.Model skin : PlayerSkin.Model.values()) {
            PlayerRenderer renderer = event.getSkin(skin);
            // A skin model with no renderer in this event is skipped instead of failing.
            if (renderer == null) continue;
            renderer.addLayer(new WeightGeoLayer(renderer, event.getEntityModels(), mc.getModelManager()));
        }
    }
}

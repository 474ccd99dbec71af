package com.beltatix.zenkai.client;

import com.beltatix.zenkai.client.face.BloodTextures;
import com.beltatix.zenkai.client.face.FaceExpression;
import com.beltatix.zenkai.client.gui.screens.skilltree.FormIcons;
import com.beltatix.zenkai.feature.race.RaceTextureUtil;
import com.beltatix.zenkai.feature.race.layer.TailWaistPose;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

/**
 * En la recarga de recursos limpia los caches cliente que dependen de las texturas y modelos:
 * texturas de raza, iconos de forma, caras re-mapeadas, sangre, expresiones y pose de cola.
 * Se reconstruyen solos al volver a pedirse.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class RaceTextureCacheReload {

    private RaceTextureCacheReload() {}

    @SubscribeEvent
    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        // Runs on every resource reload. Each cache rebuilds lazily on its next request.
        event.registerReloadListener((ResourceManagerReloadListener) rm -> {
            RaceTextureUtil.clearCache();
            FormIcons.clearCache();
            // This one also releases the dynamic textures it registered, not just its maps.
            FaceRemapTextures.clear();
            BloodTextures.clear();
            FaceExpression.clear();
            TailWaistPose.clear();
        });
    }
}

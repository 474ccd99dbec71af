package com.beltatix.zenkai.feature.race;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * {@link RenderType}s compartidos por los overlays de raza.
 */
public final class RaceRenderTypes {
    private RaceRenderTypes() {}

    /**
     * RenderType cutout sin cull para overlays sobre el cuerpo.
     */
    public static RenderType viewOffset(ResourceLocation tex) {
        // Cutout either draws or discards each pixel; no cull keeps back faces visible.
        return RenderType.armorCutoutNoCull(tex);
    }

    /**
     * RenderType translúcido de entidad.
     */
    public static RenderType translucent(ResourceLocation tex) {
        // Blends partial alpha, unlike viewOffset.
        return RenderType.entityTranslucent(tex);
    }
}

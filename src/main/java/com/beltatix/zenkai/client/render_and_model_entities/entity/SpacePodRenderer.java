package com.beltatix.zenkai.client.render_and_model_entities.entity;

import com.beltatix.zenkai.content.entity.misc.SpacePodEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * Renders the Space Pod as a generic GeckoLib model through
 * {@link GenericGeoRenderer} and {@link GenericGeoModel}.
 * <p>
 * The only extra draw is the glow layer.
 */
public class SpacePodRenderer extends GenericGeoRenderer<SpacePodEntity> {

    public SpacePodRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GenericGeoModel("space_pod", false, true), 1.0f);
        // Every space pod draws the glow layer on top of the base GeckoLib model.
        addRenderLayer(new SpacePodGlowLayer(this));
    }
}

package com.beltatix.zenkai.client.render_and_model_entities.entity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Renderer GeckoLib de una entidad a partir de su modelo, con la sombra del radio dado. */
public class GenericGeoRenderer<T extends Entity & GeoAnimatable> extends GeoEntityRenderer<T> {
    public GenericGeoRenderer(EntityRendererProvider.Context ctx, GeoModel<T> model, float shadowRadius) {
        super(ctx, model);
        this.shadowRadius = shadowRadius;
    }
}

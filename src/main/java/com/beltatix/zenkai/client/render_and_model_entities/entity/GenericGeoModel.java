package com.beltatix.zenkai.client.render_and_model_entities.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/**
 * Modelo GeckoLib por nombre: {@code geo/<name>.geo.json}, {@code textures/entity/<name>.png} y
 * {@code animations/<name>.animation.json}. Con {@code turnsHead} el hueso {@code head} sigue la
 * mirada de la entidad; sin {@code animated} no hay fichero de animaciones.
 */
public class GenericGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation model, texture, animation;
    private final boolean turnsHead;

    public GenericGeoModel(String name, boolean turnsHead, boolean animated) {
        this.model = ResourceLocation.fromNamespaceAndPath("zenkai", "geo/" + name + ".geo.json");
        this.texture = ResourceLocation.fromNamespaceAndPath("zenkai", "textures/entity/" + name + ".png");
        this.animation = animated ? ResourceLocation.fromNamespaceAndPath("zenkai", "animations/" + name + ".animation.json") : null;
        this.turnsHead = turnsHead;
    }

    @Override
    public ResourceLocation getModelResource(T animatable) { return model; }

    @Override
    public ResourceLocation getTextureResource(T animatable) { return texture; }

    @Override
    public ResourceLocation getAnimationResource(T animatable) { return animation; }

    @Override
    public void setCustomAnimations(T animatable, long instanceId, software.bernie.geckolib.animation.AnimationState<T> state) {
        if (!turnsHead || !(animatable instanceof Entity e)) return;
        // La cabeza gira hacia donde mira la entidad, relativo al cuerpo.
        float bodyYaw = e instanceof net.minecraft.world.entity.LivingEntity l ? l.yBodyRot : e.getYRot();
        getBone("head").ifPresent(head -> {
            head.setRotX(head.getInitialSnapshot().getRotX() - (float) Math.toRadians(e.getXRot()));
            head.setRotY(head.getInitialSnapshot().getRotY() - (float) Math.toRadians(e.getYRot() - bodyYaw));
        });
    }
}

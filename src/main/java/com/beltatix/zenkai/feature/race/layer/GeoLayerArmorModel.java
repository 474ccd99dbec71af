package com.beltatix.zenkai.feature.race.layer;

import com.beltatix.zenkai.client.hair.HairMotion;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Modelo de una pieza de raza: el geo y la textura de la pieza, y las animaciones junto al geo
 * ({@code geo/x.geo.json} → {@code animations/x.animation.json}). Tras animar, ciñe la cola a la
 * cintura si el jugador la lleva así y mueve el pelo.
 */
public class GeoLayerArmorModel extends GeoModel<GeoLayerArmorItem> {
    @Override
    public ResourceLocation getModelResource(GeoLayerArmorItem item) { return item.getModelPath(); }

    @Override
    public ResourceLocation getTextureResource(GeoLayerArmorItem item) { return item.resolveTexture(null); }

    @Override
    public ResourceLocation getAnimationResource(GeoLayerArmorItem item) {
        ResourceLocation m = item.getModelPath();
        String path = m.getPath().replaceFirst("^geo/", "animations/").replace(".geo.json", ".animation.json");
        return ResourceLocation.fromNamespaceAndPath(m.getNamespace(), path);
    }

    @Override
    public void setCustomAnimations(GeoLayerArmorItem item, long instanceId, AnimationState<GeoLayerArmorItem> state) {
        Player p = HairMotion.current;
        if (p == null) return;
        boolean waist = "waist".equals(PlayerVisualAttachment.get(p).getTailStyleId());
        TailWaistPose.weight = TailWaistPose.weightFor(p, waist, HairMotion.partialTick);
        TailWaistPose.apply(this, p.tickCount + HairMotion.partialTick);
        HairMotion.apply(this);
    }
}

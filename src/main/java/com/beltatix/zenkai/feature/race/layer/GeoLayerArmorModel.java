package com.beltatix.zenkai.feature.race.layer;

import com.beltatix.zenkai.client.hair.HairMotion;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Modelo de una pieza de raza o del pelo: el geo y la textura de la pieza (el pelo, los de su peinado), y las animaciones junto al geo
 * ({@code geo/x.geo.json} → {@code animations/x.animation.json}). Tras animar, ciñe la cola a la
 * cintura si el jugador la lleva así y mueve el pelo.
 */
public class GeoLayerArmorModel extends GeoModel<GeoLayerArmorItem> {
    /** El stack que se dibuja (lo pone el renderer): el pelo toma de él su peinado. */
    ItemStack stack = ItemStack.EMPTY;

    @Override
    public ResourceLocation getModelResource(GeoLayerArmorItem item) { return item.resolveModel(stack); }

    @Override
    public ResourceLocation getTextureResource(GeoLayerArmorItem item) { return item.resolveTexture(stack); }

    @Override
    public ResourceLocation getAnimationResource(GeoLayerArmorItem item) {
        ResourceLocation m = getModelResource(item);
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

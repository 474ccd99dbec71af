/*
 * Draws a separate halo model on an angel entity, but only while its head equipment slot holds the
 * halo item. On each render pass it fetches the baked halo geometry from GeckoLib's model cache.
 * It then re-renders that geometry through the parent renderer, reusing the current pose stack,
 * light and overlay, with the halo texture.
 */
package com.beltatix.zenkai.client.render_and_model_entities.entity;

import com.beltatix.zenkai.content.entity.otherworld.AngelEntity;
import com.beltatix.zenkai.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class AngelHaloLayer extends GeoRenderLayer<AngelEntity> {
    private static final ResourceLocation HALO_GEO =
            ResourceLocation.fromNamespaceAndPath("zenkai", "geo/halo.geo.json");
    private static final ResourceLocation HALO_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/models/races/halo.png");

    public AngelHaloLayer(GeoRenderer<AngelEntity> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, AngelEntity animatable, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {
        // Checked before the cache lookup, so angels without the halo cost nothing extra.
        if (!animatable.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.HALO.get())) return;

        BakedGeoModel halo = GeckoLibCache.getBakedModels().get(HALO_GEO);
        // The cache has no entry if the halo geo file failed to load; the layer then draws nothing
        // instead of failing.
        if (halo == null) return;

        RenderType rt = RenderType.entityCutoutNoCull(HALO_TEXTURE);
        // The buffer is fetched for the halo's own render type, because the passed-in buffer is
        // bound to the entity texture.
        this.getRenderer().reRender(
                halo, poseStack, bufferSource, animatable, rt,
                bufferSource.getBuffer(rt), partialTick, packedLight, packedOverlay, -1);
    }
}

/*
 * Draws the space pod's baked model a second time over the base render, using a separate glow
 * texture. It uses a translucent entity render type at full-bright light, so world lighting does
 * not dim the lights. Only the alpha of the tint changes: half when idle and full while the pod
 * reports that it is launching.
 */
package com.beltatix.zenkai.client.render_and_model_entities.entity;

import com.beltatix.zenkai.content.entity.misc.SpacePodEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** Las luces de la nave a brillo completo, sobre el modelo base; más intensas durante el despegue. */
public class SpacePodGlowLayer extends GeoRenderLayer<SpacePodEntity> {
    private static final ResourceLocation GLOW =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/entity/space_pod_glow.png");

    public SpacePodGlowLayer(GeoRenderer<SpacePodEntity> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, SpacePodEntity pod, BakedGeoModel bakedModel, RenderType renderType,
                       MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        // The render type is built from the glow texture instead of reusing the renderType
        // argument, which carries the base texture.
        RenderType glow = RenderType.entityTranslucent(GLOW);
        // En reposo la luz queda a media intensidad; al despegar, opaca.
        int alpha = pod.isLaunching() ? 0xFF : 0x80;
        // The color puts alpha in the top byte over white. For example, 0x80 << 24 | 0xFFFFFF =
        // 0x80FFFFFF, which is about 50% opacity with no color tint.
        getRenderer().reRender(bakedModel, poseStack, bufferSource, pod, glow, bufferSource.getBuffer(glow),
                partialTick, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, alpha << 24 | 0xFFFFFF);
    }
}

// Stand-in of GeckoLib 4 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;

/** Draws GeckoLib models; drawing is a no-op here. */
public interface GeoRenderer<T extends GeoAnimatable> {
    default void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
                          RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight,
                          int packedOverlay, int colour) {}
}

// Stand-in of GeckoLib 4 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.util.RenderUtil;

/** Draws GeckoLib models: walks the bone tree through the pose stack; the vertex writes are a no-op. */
public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    ResourceLocation getTextureLocation(T animatable);

    default void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
                          RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight,
                          int packedOverlay, int colour) {
        poseStack.pushPose();
        for (GeoBone bone : model.topLevelBones()) renderRecursively(poseStack, bone);
        poseStack.popPose();
    }

    private static void renderRecursively(PoseStack ps, GeoBone bone) {
        if (bone.isHidden()) return;
        ps.pushPose();
        RenderUtil.prepMatrixForBone(ps, bone);
        for (GeoBone child : bone.getChildBones()) renderRecursively(ps, child);
        ps.popPose();
    }
}

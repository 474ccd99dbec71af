// Stand-in of GeckoLib 4 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** Renders a GeckoLib block entity from its model. */
public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable> implements GeoRenderer<T>, BlockEntityRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();

    public GeoBlockRenderer(GeoModel<T> model) { this.model = model; }

    @Override
    public GeoModel<T> getGeoModel() { return model; }

    @Override
    public ResourceLocation getTextureLocation(T animatable) { return model.getTextureResource(animatable); }

    @Override
    public void render(T be, float partialTick, PoseStack ps, MultiBufferSource buffers, int light, int overlay) {
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(be));
        if (baked == null) return;
        RenderType type = RenderType.entityCutoutNoCull(getTextureLocation(be));
        ps.pushPose();
        // The model is only centred on the block, unlike GeckoLib, which also rotates it to the
        // block's facing.
        ps.translate(0.5, 0, 0.5);
        model.handleAnimations(be, 0, null, partialTick);
        reRender(baked, ps, buffers, be, type, buffers.getBuffer(type), partialTick, light, overlay, -1);
        for (GeoRenderLayer<T> layer : renderLayers) layer.render(ps, be, baked, type, buffers, buffers.getBuffer(type), partialTick, light, overlay);
        ps.popPose();
    }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

/** Poses the model from the entity, draws it, then each layer. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context ctx, M model, float shadowRadius) {
        super(ctx);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }

    @Override
    public M getModel() { return model; }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack ps, MultiBufferSource buffers, int light) {
        ps.pushPose();
        float bodyRot = entity.yBodyRot;
        float age = entity.tickCount + partialTick;
        ps.mulPose(Axis.YP.rotationDegrees(180f - bodyRot));
        ps.scale(-1f, -1f, 1f);
        ps.translate(0f, -1.501f, 0f);
        float headYaw = entity.getYRot() - bodyRot;
        model.attackTime = entity.getAttackAnim(partialTick);
        model.prepareMobModel(entity, 0f, 0f, partialTick);
        // Limb swing and its amount are fixed at 0 here, so limbs never swing, unlike Minecraft,
        // which takes both from the entity's walk animation.
        model.setupAnim(entity, 0f, 0f, age, headYaw, entity.getXRot());
        // The overlay is always NO_OVERLAY here, so no red hurt flash shows, unlike Minecraft.
        model.renderToBuffer(ps, buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity))), light,
                OverlayTexture.NO_OVERLAY);
        for (RenderLayer<T, M> layer : layers) {
            if (buffers instanceof net.minecraft.client.renderer.GameRenderer.Recording frame) frame.drawer(layer.getClass().getSimpleName());
            layer.render(ps, buffers, light, entity, 0f, 0f, partialTick, age, headYaw, entity.getXRot());
        }
        if (buffers instanceof net.minecraft.client.renderer.GameRenderer.Recording frame) frame.drawer(null);
        ps.popPose();
        super.render(entity, yaw, partialTick, ps, buffers, light);
    }
}

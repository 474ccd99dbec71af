// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

/** A model posed from an entity each frame. */
public abstract class EntityModel<T extends Entity> {
    public boolean young;
    /** The arm swing's progress this frame (0 to 1), which the renderer gives the model before posing it. */
    public float attackTime;

    public abstract void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);

    public void prepareMobModel(T entity, float limbSwing, float limbSwingAmount, float partialTick) {}

    public abstract void renderToBuffer(PoseStack ps, VertexConsumer vc, int light, int overlay, int color);

    public final void renderToBuffer(PoseStack ps, VertexConsumer vc, int light, int overlay) {
        renderToBuffer(ps, vc, light, overlay, -1);
    }
}

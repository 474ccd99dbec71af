// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws one kind of entity; the base draw (name tag) only posts its event here. */
public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context ctx) { this.entityRenderDispatcher = ctx.getEntityRenderDispatcher(); }

    public boolean shouldRender(T entity, Frustum frustum, double x, double y, double z) { return true; }

    /** The base draw is the name tag, which NeoForge's event comes before; the tag itself is not drawn here. */
    public void render(T entity, float yaw, float partialTick, PoseStack ps, MultiBufferSource buffers, int light) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderNameTagEvent(entity));
    }

    public abstract ResourceLocation getTextureLocation(T entity);
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** The renderers by entity type (players by skin model), built from the registered providers. */
public class EntityRenderDispatcher {
    public net.minecraft.client.Camera camera = new net.minecraft.client.Camera();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<PlayerSkin.Model, PlayerRenderer> playerRenderers = new EnumMap<>(PlayerSkin.Model.class);

    /** Stand-in only: bakes the renderers from the providers the mod registered. */
    public void build(EntityModelSet models, Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        if (net.minecraft.client.Minecraft.getInstance() != null) camera = net.minecraft.client.Minecraft.getInstance().gameRenderer.getMainCamera();
        EntityRendererProvider.Context ctx = new EntityRendererProvider.Context(this, models);
        renderers.clear();
        providers.forEach((type, p) -> renderers.put(type, p.create(ctx)));
        // The game's own kinds come with its renderers; the stand-in draws them as nothing.
        for (EntityType<?> type : net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE)
            if (EntityType.getKey(type).getNamespace().equals("minecraft")) renderers.putIfAbsent(type, new NoopRenderer<>(ctx));
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(ctx, false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(ctx, true));
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> getSkinMap() { return new EnumMap<>(playerRenderers); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer p) return (EntityRenderer<? super T>) playerRenderers.get(p.getSkin().model());
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    /** As in the game, drawing a kind that has no renderer stops the client. */
    private <E extends Entity> EntityRenderer<? super E> rendererOrFail(E entity) {
        EntityRenderer<? super E> r = getRenderer(entity);
        if (r == null) throw new IllegalStateException("No renderer registered for entity kind " + EntityType.getKey(entity.getType()));
        return r;
    }

    /** Whether the entity's renderer draws it from the camera at x y z. */
    public <E extends Entity> boolean shouldRender(E entity, net.minecraft.client.renderer.culling.Frustum frustum, double x, double y, double z) {
        return rendererOrFail(entity).shouldRender(entity, frustum, x, y, z);
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack ps, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> r = rendererOrFail(entity);
        ps.pushPose();
        ps.translate(x, y, z);
        r.render(entity, yaw, partialTick, ps, buffers, light);
        ps.popPose();
    }
}

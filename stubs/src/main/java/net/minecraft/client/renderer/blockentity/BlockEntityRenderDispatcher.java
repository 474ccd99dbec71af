// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The block entity renderers by type, built from the registered providers. */
public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    /** Stand-in only: bakes the renderers from the providers the mod registered. */
    public void build(EntityModelSet models, Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers) {
        BlockEntityRendererProvider.Context ctx = new BlockEntityRendererProvider.Context(models);
        renderers.clear();
        providers.forEach((type, p) -> renderers.put(type, p.create(ctx)));
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }
}

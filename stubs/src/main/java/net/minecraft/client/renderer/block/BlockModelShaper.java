// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    private final TextureAtlasSprite missing = new TextureAtlasSprite(0f, 1f, 0f, 1f);

    /** No models are baked here: every state gets a model whose sprite spans the whole atlas. */
    public BakedModel getBlockModel(BlockState state) { return () -> missing; }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    private final ResourceLocation location;

    public TextureAtlas(ResourceLocation location) { this.location = location; }

    public ResourceLocation location() { return location; }

    /** Every sprite spans the whole atlas here. */
    public TextureAtlasSprite getSprite(ResourceLocation name) { return new TextureAtlasSprite(0, 1, 0, 1); }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** The frames of a particle's animation. */
public interface SpriteSet {
    /** The frame for {@code age} of {@code lifetime}. */
    TextureAtlasSprite get(int age, int lifetime);
}

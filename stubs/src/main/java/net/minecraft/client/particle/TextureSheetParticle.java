// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A particle drawn as one camera-facing quad from a sprite; drawing is a no-op here. */
public abstract class TextureSheetParticle extends Particle {
    protected float quadSize = 0.1F * ((float) Math.random() * 0.5F + 0.5F) * 2.0F;
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    protected void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }

    @Override public void render(VertexConsumer consumer, Camera camera, float partialTicks) {}
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import org.jetbrains.annotations.Nullable;

/** A texture made from an image held in memory. */
public class DynamicTexture extends AbstractTexture {
    @Nullable
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    public void setPixels(NativeImage pixels) {
        if (this.pixels != null) this.pixels.close();
        this.pixels = pixels;
    }

    public void upload() {}

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}

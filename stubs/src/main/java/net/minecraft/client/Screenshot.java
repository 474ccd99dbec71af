// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public final class Screenshot {
    private Screenshot() {}

    /** The framebuffer's pixels; the stand-in draws nothing, so the image is blank. */
    public static NativeImage takeScreenshot(RenderTarget target) { return new NativeImage(target.width, target.height, false); }
}

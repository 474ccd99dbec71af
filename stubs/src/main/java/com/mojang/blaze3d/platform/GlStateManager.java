// Stand-in of Minecraft 1.21.1 (Blaze3D): only the members this mod calls, with plain bodies.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    /** No GL context: every texture level reads as empty. */
    public static int _getTexLevelParameter(int target, int level, int pname) { return 0; }

    public static void _bindTexture(int id) {}
    public static void _texImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type,
                                   java.nio.IntBuffer pixels) {}
    public static void _glBindFramebuffer(int target, int framebuffer) {}
    /** No GL context: every framebuffer reads as complete. */
    public static int glCheckFramebufferStatus(int target) { return 36053; }

    public enum SourceFactor { ONE }
    public enum DestFactor { ONE_MINUS_SRC_ALPHA }
}

// Stand-in of Minecraft 1.21.1 (Blaze3D): only the members this mod calls, with plain bodies.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    /** No GL context: every texture level reads as empty. */
    public static int _getTexLevelParameter(int target, int level, int pname) { return 0; }
}

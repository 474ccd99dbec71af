// Stand-in of Minecraft 1.21.1 (Blaze3D): only the members this mod calls, with plain bodies.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat(16);
    public static final VertexFormat POSITION_TEX = new VertexFormat(20);
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat(24);
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat(20);
    public static final VertexFormat POSITION_TEX_COLOR_NORMAL = new VertexFormat(28);
    public static final VertexFormat NEW_ENTITY = new VertexFormat(36);
    public static final VertexFormat PARTICLE = new VertexFormat(28);
}

// Stand-in of Minecraft 1.21.1 (Blaze3D): only the members this mod calls, with plain bodies.
package com.mojang.blaze3d.pipeline;

/** A framebuffer of the given size with its colour and depth ids; nothing is drawn into it here. */
public class RenderTarget {
    private static int nextId = 1;

    public int width, height;
    public int frameBufferId;
    private int colorTextureId, depthBufferId;

    public RenderTarget(int width, int height) {
        createBuffers(width, height);
    }

    private void createBuffers(int width, int height) {
        this.width = width;
        this.height = height;
        frameBufferId = nextId++;
        colorTextureId = nextId++;
        depthBufferId = nextId++;
    }

    public void resize(int width, int height, boolean onOsx) {
        destroyBuffers();
        createBuffers(width, height);
    }

    public void destroyBuffers() { frameBufferId = colorTextureId = depthBufferId = -1; }

    public void setClearColor(float r, float g, float b, float a) {}

    public void setFilterMode(int filter) {}

    public void clear(boolean onOsx) {}

    public void bindWrite(boolean setViewport) {}

    public int getColorTextureId() { return colorTextureId; }

    public int getDepthTextureId() { return depthBufferId; }
}

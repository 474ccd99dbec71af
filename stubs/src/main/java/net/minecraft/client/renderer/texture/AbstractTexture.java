// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    private static int nextId = 1;
    protected int id = -1;

    /** A texture name handed out once, as glGenTextures would. */
    public int getId() {
        if (id == -1) id = nextId++;
        return id;
    }

    public void setFilter(boolean blur, boolean mipmap) {}

    @Override
    public void close() {}
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer.culling;

/** The camera's view volume; the stand-in sees everything. */
public class Frustum {
    public boolean isVisible(net.minecraft.world.phys.AABB box) { return true; }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer;

/** Fog is not drawn here; only its modes are named. */
public class FogRenderer {
    public enum FogMode { FOG_SKY, FOG_TERRAIN }
}

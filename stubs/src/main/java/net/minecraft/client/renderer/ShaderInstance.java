// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer;

/** A shader program; nothing is compiled here. */
public class ShaderInstance {
}

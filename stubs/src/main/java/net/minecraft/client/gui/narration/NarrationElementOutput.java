// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.gui.narration;

/** Where a widget would put its narration; nothing is narrated here. */
public interface NarrationElementOutput {
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.PlayerSkin;

/** Draws a skin's face; nothing is drawn here. */
public final class PlayerFaceRenderer {
    private PlayerFaceRenderer() {}

    public static void draw(GuiGraphics graphics, PlayerSkin skin, int x, int y, int size) {}
}

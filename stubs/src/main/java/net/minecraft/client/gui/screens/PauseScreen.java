// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen() { super(Component.translatable("menu.game")); }

    /** {@code showPauseMenu} false is the bare pause overlay; the stand-in draws neither. */
    public PauseScreen(boolean showPauseMenu) { this(); }

    @Override
    public boolean isPauseScreen() { return true; }
}

/*
 * Container screen for the stack-wish menu. It draws a green-bordered dark frame, a bordered box
 * under each menu slot, the wish icon and three labels. Its confirm button sends a container
 * button click with the menu's wish id through the client game mode, which passes it to the
 * server. No payload of its own is sent; the menu on the server handles that button id.
 */
package com.beltatix.zenkai.client.gui.screens.wishes;

import com.beltatix.zenkai.client.gui.buttons.PanelButton;
import com.beltatix.zenkai.client.gui.buttons.ShenronButton;
import com.beltatix.zenkai.client.gui.menu.StackWishMenu;
import com.beltatix.zenkai.client.gui.screens.WishIcons;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Stack wish: the item goes in the slot and the wish button asks the dragon to fill the stack. */
public class StackWishScreen extends AbstractContainerScreen<StackWishMenu> {

    public StackWishScreen(StackWishMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override
    protected void init() {
        super.init();
        // The button is placed relative to leftPos/topPos, so it moves with the container when the
        // window is resized.
        addRenderableWidget(new ShenronButton(leftPos + 104, topPos + 36, 64, 16,
                Component.translatable("screen.zenkai.confirm"), PanelButton.Kind.CONFIRM, () -> {
                    // Without a game mode, for example when not connected to a world, the click is
                    // dropped.
                    if (minecraft != null && minecraft.gameMode != null)
                        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, StackWishMenu.BTN_WISH);
                }));
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // The outer fill forms a 2-px green border, and the inner fill covers all but that border.
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF0B2E1A);
        g.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + imageHeight - 2, 0xFF0A1410);
        for (Slot slot : menu.slots) {
            // slot.x/y is the top-left corner of the 16-px item area. Starting 1 px before it with
            // an 18-px box leaves a 1-px green edge around each slot.
            int x = leftPos + slot.x - 1, y = topPos + slot.y - 1;
            g.fill(x, y, x + 18, y + 18, 0xFF1F9E48);
            g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF0A1410);
        }
        // The wish icon beside the slot, as on the Shenron panels.
        g.renderFakeItem(WishIcons.stack(), leftPos + 56, topPos + 35);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Label coordinates are relative to the container's corner, because the container screen
        // translates to leftPos/topPos before renderLabels. The description sits at a fixed y of
        // 20.
        g.drawString(font, title, titleLabelX, titleLabelY, 0xFF23B14C, false);
        g.drawString(font, Component.translatable("screen.zenkai.wish.stack.desc"), titleLabelX, 20, 0xFFE6F2E8, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFE6F2E8, false);
    }
}

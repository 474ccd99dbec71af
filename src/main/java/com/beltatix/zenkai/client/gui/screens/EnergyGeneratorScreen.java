/*
 * Draws the generator menu with flat colour fills instead of a texture: a framed background, an
 * outlined box under every slot and a horizontal energy bar. Text shows stored energy against
 * capacity and, while fuel burns, the ticks left. Every value is read from the menu's data slots.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.menu.EnergyGeneratorMenu;
import com.beltatix.zenkai.content.blockentity.EnergyGeneratorBlockEntity;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Generador de energía: la ranura de combustible, los FE guardados y si está quemando. */
public class EnergyGeneratorScreen extends AbstractContainerScreen<EnergyGeneratorMenu> {

    public EnergyGeneratorScreen(EnergyGeneratorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF2A2F38);
        // The inner fill, drawn over the outer one, leaves a 2-pixel border.
        g.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + imageHeight - 2, 0xFF14171C);
        for (Slot slot : menu.slots) {
            // Slot coordinates mark where the 16-pixel item is drawn, so the 18-pixel box starts 1
            // pixel up and left to frame it.
            int x = leftPos + slot.x - 1, y = topPos + slot.y - 1;
            g.fill(x, y, x + 18, y + 18, 0xFF5A6170);
            g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF14171C);
        }
        // Barra de energía a la derecha de la ranura.
        int full = 60, filled = full * menu.energy() / EnergyGeneratorBlockEntity.CAPACITY;
        // filled is worked out before this line; multiplying before the integer division gives,
        // for example, 30 pixels of the 60 at half capacity.
        g.fill(leftPos + 104, topPos + 40, leftPos + 104 + full, topPos + 48, 0xFF5A6170);
        g.fill(leftPos + 104, topPos + 40, leftPos + 104 + filled, topPos + 48, 0xFFFFC040);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel origin, because renderLabels draws with the
        // view already moved to leftPos, topPos.
        g.drawString(font, title, titleLabelX, titleLabelY, 0xFFE6E8EC, false);
        // The fallback text is shown when the language file has no entry for the key.
        g.drawString(font, Component.translatableWithFallback("screen.zenkai.energy_generator.energy",
                "%s / %s FE", menu.energy(), EnergyGeneratorBlockEntity.CAPACITY), 104, 28, 0xFFE6E8EC, false);
        // The burning line appears only while burn ticks remain.
        if (menu.burnLeft() > 0)
            g.drawString(font, Component.translatableWithFallback("screen.zenkai.energy_generator.burning",
                    "Burning: %s ticks", menu.burnLeft()), 104, 52, 0xFFFFC040, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFE6E8EC, false);
    }
}

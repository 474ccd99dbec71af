package com.beltatix.zenkai.client.gui.buttons;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Botón de pie de los paneles de Shenron: la placa verde de su hoja, más clara al pasar encima. */
public class ShenronButton extends PanelButton {

    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/buttons/btn_shenron.png");

    public ShenronButton(int x, int y, int w, int h, Component label, Kind kind, Runnable action) {
        super(x, y, w, h, label, kind, action);
    }

    @Override
    protected void drawBackground(GuiGraphics g) {
        // Fila 0: normal; fila 1: resaltado. Las dos de 80×16 en una hoja de 80×32.
        float v = active && isHoveredOrFocused() ? 16f : 0f;
        if (!active) g.setColor(0.55f, 0.55f, 0.55f, 1.0f);
        g.blit(TEX, getX(), getY(), width, height, 0f, v, 80, 16, 80, 32);
        g.setColor(1f, 1f, 1f, 1f);
    }
}

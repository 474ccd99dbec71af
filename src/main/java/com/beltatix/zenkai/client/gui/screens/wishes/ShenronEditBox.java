package com.beltatix.zenkai.client.gui.screens.wishes;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** Flat text field used by the wish input screens. The box paints its own border and keeps
 * the editing area inside it. */
final class ShenronEditBox extends EditBox {

    private static final int PAD = 4;

    private final int outerX, outerY, outerW, outerH;

    ShenronEditBox(Font font, int x, int y, int w, int h, Component narration) {
        // The editing area is inset PAD on both sides, e.g. w=100 gives a 92px field starting at
        // x+4. The outer* fields keep the full box for the painted frame.
        super(font, x + PAD, y, w - PAD * 2, h, narration);
        // The vanilla border is off so only the frame painted in renderWidget shows.
        setBordered(false);
        this.outerX = x; this.outerY = y; this.outerW = w; this.outerH = h;
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int border = isFocused() ? 0xFF7FDC9E : 0xFF1F9E48;
        g.fill(outerX, outerY, outerX + outerW, outerY + outerH, border);
        g.fill(outerX + 1, outerY + 1, outerX + outerW - 1, outerY + outerH - 1, 0xFF0A1410);
        // Shift y for this frame so the text sits mid-box, then restore so clicking and
        // layout keep working off the real bounds.
        setY(outerY + (outerH - 8) / 2);
        // With outerH=20 the text is drawn 6px below the box top.
        super.renderWidget(g, mouseX, mouseY, partialTick);
        setY(outerY);
    }
}

/*
 * Draws a fixed 64×16 clickable button from one row of a three-row sprite sheet, picked by enabled
 * and hover or focus state, and centres a shadowed label in the space right of a 16-px icon slot.
 * Pressing runs the supplied callback.
 */
package com.beltatix.zenkai.client.gui.buttons;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * Bury button. Icon slot on the left, label centred in the remaining space.
 * The btn_bury sheet holds three rows: normal, hovered and disabled.
 */
public class BodyBuryButton extends AbstractButton {

    public static final int WIDTH  = 64;
    public static final int HEIGHT = 16;

    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/buttons/btn_bury.png");
    private static final int TEX_W = 64;
    private static final int TEX_H = 48;
    private static final int ICON_W = 16;

    private final Runnable onClick;

    public BodyBuryButton(int x, int y, Component label, Runnable onClick) {
        super(x, y, WIDTH, HEIGHT, label);
        // A null callback fails here, at construction, rather than on the first click.
        this.onClick = Objects.requireNonNull(onClick);
    }

    @Override
    public void onPress() { onClick.run(); }

    @Override
    protected void renderWidget(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Each sheet row is 16 px tall (48 / 3), so the row offset is 0 when normal, 16 when
        // hovered or focused and 32 when inactive; inactive wins even while hovered.
        int v = !active ? ICON_W * 2 : (isHoveredOrFocused() ? ICON_W : 0);
        g.blit(TEX, getX(), getY(), 0.0F, v, WIDTH, HEIGHT, TEX_W, TEX_H);

        Minecraft mc = Minecraft.getInstance();
        int color = active ? (isHoveredOrFocused() ? 0xFFFFFFA0 : 0xFFFFFFFF) : 0xFFA0A0A0;
        int tw = mc.font.width(getMessage());
        // Centring leaves out the icon slot: a 28-px label lands at x + 16 + (64 - 16 - 28) / 2 =
        // x + 26, while a label wider than 48 px gives a negative offset and runs into the icon
        // slot.
        g.drawString(mc.font, getMessage(), getX() + ICON_W + (WIDTH - ICON_W - tw) / 2, getY() + 4, color, true);
    }

    @Override
    protected void updateWidgetNarration(@NotNull NarrationElementOutput out) { defaultButtonNarrationText(out); }
}

/*
 * Square button that draws a 12×12 X texture stretched to its size, switching to a highlight
 * texture while active and hovered or focused, and tinting it grey when inactive; pressing runs
 * the callback.
 */
package com.beltatix.zenkai.client.gui.buttons;

import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * Small close/cancel X button, 12×12 by default. Handles its own hover state by
 * swapping between the normal and highlighted sprites.
 */
public class XIconButton extends AbstractButton {

    private static final ResourceLocation TEX_NORMAL =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/buttons/btn_x.png");
    private static final ResourceLocation TEX_HOVER =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/buttons/btn_x_highlight.png");

    private final Runnable onClick;

    public XIconButton(int x, int y, Runnable onClick) {
        this(x, y, 12, onClick);
    }

    public XIconButton(int x, int y, int size, Runnable onClick) {
        super(x, y, size, size, Component.empty());
        this.onClick = Objects.requireNonNull(onClick);
    }

    @Override
    public void onPress() { onClick.run(); }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The highlight sprite is used only when active, so a disabled button keeps the normal
        // sprite under the grey tint.
        ResourceLocation tex = active && isHoveredOrFocused() ? TEX_HOVER : TEX_NORMAL;
        if (!active) {
            g.setColor(0.45f, 0.45f, 0.45f, 1.0f);
        }
        // The whole 12×12 image is sampled and scaled to width × height, so a size of 24 draws it
        // at double scale.
        g.blit(tex, getX(), getY(), width, height, 0.0f, 0.0f, 12, 12, 12, 12);
        // Colour is reset only on the inactive path, the only branch that changed it; leaving the
        // tint set would darken whatever is drawn next.
        if (!active) g.setColor(1f, 1f, 1f, 1f);
    }

    @Override
    protected void updateWidgetNarration(@NotNull NarrationElementOutput out) { /* no text */ }
}

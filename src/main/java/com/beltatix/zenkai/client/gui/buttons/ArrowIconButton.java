/*
 * A 12×12 clickable arrow that picks one of two textures by direction and runs a caller-supplied
 * action when pressed. The arrow character is only the widget's message, since rendering blits the
 * texture instead.
 */
package com.beltatix.zenkai.client.gui.buttons;

import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/** Flecha de 12×12 para recorrer una franja de opciones: izquierda o derecha. */
public class ArrowIconButton extends AbstractButton {

    private static final ResourceLocation TEX_LEFT =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/buttons/btn_arrow_left.png");
    private static final ResourceLocation TEX_RIGHT =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/buttons/btn_arrow_right.png");

    private final boolean right;
    private final Runnable onClick;

    public ArrowIconButton(int x, int y, boolean right, Runnable onClick) {
        super(x, y, 12, 12, Component.literal(right ? ">" : "<"));
        this.right = right;
        // Fails with a NullPointerException at construction rather than on the first click.
        this.onClick = Objects.requireNonNull(onClick);
    }

    @Override
    public void onPress() { onClick.run(); }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Blits the whole 12×12 image from UV 0,0, with no hover or disabled variant.
        g.blit(right ? TEX_RIGHT : TEX_LEFT, getX(), getY(), 0.0f, 0.0f, width, height, 12, 12);
    }

    /**
     * Leaves narration empty, so nothing is announced for the arrow.
     */
    @Override
    protected void updateWidgetNarration(@NotNull NarrationElementOutput out) { /* no text */ }
}

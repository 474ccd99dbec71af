/*
 * Draws a 20×20 clickable icon cut from one cell of a shared 256×256 icon sheet, and runs the
 * given callback when pressed. The tint is darker when the button is inactive and brighter when it
 * is hovered or focused. Subclasses such as the back button only pass in the fixed cell
 * coordinates.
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
 * Botón de icono de 20×20 tomado de una celda ({@code u},{@code v}) del atlas
 * {@code zenkai:textures/gui/icons.png}; oscurecido si está inactivo, aclarado al pasar encima.
 */
public class AtlasIconButton extends AbstractButton {

    private static final ResourceLocation ATLAS =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/icons.png");
    private static final int SIZE = 20;

    /**
     * Pixel offset of the cell's top-left corner in the sheet; the blit reads a SIZE×SIZE square
     * starting there.
     */
    private final int u, v;
    private final Runnable onClick;

    public AtlasIconButton(int x, int y, int u, int v, Runnable onClick) {
        // The message is empty, so the button shows no text and says nothing to narration.
        super(x, y, SIZE, SIZE, Component.empty());
        this.u = u;
        this.v = v;
        // A null callback fails here, when the button is built, instead of on the first press.
        this.onClick = Objects.requireNonNull(onClick);
    }

    @Override
    public void onPress() { onClick.run(); }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The colour set here scales the texture's colour. The inactive check comes first, so a
        // disabled button never gets the hover highlight.
        if (!active) g.setColor(0.55f, 0.55f, 0.55f, 1.0f);
        else if (isHoveredOrFocused()) g.setColor(1.15f, 1.15f, 1.15f, 1.0f);
        // The final 256, 256 tell blit how big the sheet is, so that u and v are read as pixel
        // coordinates within it.
        g.blit(ATLAS, getX(), getY(), SIZE, SIZE, u, v, SIZE, SIZE, 256, 256);
        // Shader colour is global render state, so it must be reset or every later draw in the
        // frame stays tinted.
        g.setColor(1f, 1f, 1f, 1f);
    }

    @Override
    protected void updateWidgetNarration(@NotNull NarrationElementOutput out) { /* icon only */ }
}

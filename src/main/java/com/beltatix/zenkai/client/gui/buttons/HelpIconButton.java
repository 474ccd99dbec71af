package com.beltatix.zenkai.client.gui.buttons;

import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * Icon button for opening the tutorial in replay mode, and for
 * inline contextual hints (text shown as a tooltip via
 * {@link #hint}).
 *
 * <p>The icon is taken from a fixed 20-px cell of the 256×256 sheet
 * ({@code zenkai:textures/gui/icons.png}) and tinted when disabled or
 * hovered.</p>
 */
public class HelpIconButton extends AbstractButton {

    public static final int SIZE = 20;

    private static final ResourceLocation ATLAS =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/icons.png");
    private static final int ATLAS_W = 256;
    private static final int ATLAS_H = 256;
    private static final int CELL    = 20;

    /** Icon at cell (4, 6) of the sheet. */
    private static final int U = 4 * CELL;
    private static final int V = 6 * CELL;

    private final int size;
    private final Runnable onClick;

    public HelpIconButton(int x, int y, Runnable onClick) {
        this(x, y, SIZE, onClick);
    }

    public HelpIconButton(int x, int y, int size, Runnable onClick) {
        super(x, y, size, size, Component.translatable("screen.zenkai.tutorial.replay"));
        this.size = size;
        this.onClick = Objects.requireNonNull(onClick);
    }

    /** Inline-hint variant: icon with a tooltip, no click action. */
    public static HelpIconButton hint(int x, int y, int size, Component fullText) {
        // The no-op action passes the constructor's non-null check, so pressing a hint does
        // nothing and only the tooltip carries its text.
        HelpIconButton b = new HelpIconButton(x, y, size, () -> {});
        b.setTooltip(Tooltip.create(fullText));
        return b;
    }

    @Override
    public void onPress() { onClick.run(); }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Disabled is checked first, so a disabled button never brightens. Factors above 1 lighten
        // the icon on hover or focus.
        if (!active) g.setColor(0.55f, 0.55f, 0.55f, 1.0f);
        else if (isHoveredOrFocused()) g.setColor(1.15f, 1.15f, 1.15f, 1.0f);

        // Scales the 20-px cell at (80, 120) to size × size, so a non-default size stretches or
        // shrinks the same icon.
        g.blit(ATLAS, getX(), getY(), size, size, U, V, CELL, CELL, ATLAS_W, ATLAS_H);
        // Resets the tint so widgets drawn afterwards are not darkened or brightened.
        g.setColor(1f, 1f, 1f, 1f);
    }

    @Override
    protected void updateWidgetNarration(@NotNull NarrationElementOutput out) { defaultButtonNarrationText(out); }
}

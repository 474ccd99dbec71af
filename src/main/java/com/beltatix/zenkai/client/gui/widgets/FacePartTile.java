/*
 * Draws one square tile holding the local player's head thumbnail for a face-part category and id,
 * inside a one-pixel frame. The frame colour is chosen from the selected supplier, then the hover
 * state. A valid click runs onClick. Selection is read through the supplier on every render, so
 * the tile keeps no selection state of its own. Calling favorite adds a badge driven by its own
 * supplier and makes right-click run a separate toggle. Without it, right-clicks go only through
 * the ordinary click check.
 */
package com.beltatix.zenkai.client.gui.widgets;

import com.beltatix.zenkai.client.gui.FaceThumbnails;
import com.beltatix.zenkai.client.gui.LibraryIcons;
import com.beltatix.zenkai.feature.race.face.FaceCategory;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One square face-part option: a head thumbnail ({@link FaceThumbnails}) showing the given
 * {@link FaceCategory} part, or, with a {@code null} id, the bare head.
 *
 * <p>Selection is shown as a frame.
 */
public class FacePartTile extends AbstractWidget {

    /** The head icon's pixel scale. */
    public static final int SCALE = 2;

    /** The icon plus a one-pixel selection frame around it. */
    public static final int SIZE = FaceThumbnails.size(SCALE) + 2;

    private final FaceCategory category;
    private final @Nullable ResourceLocation id;
    /**
     * Queried on each render rather than stored, so the frame follows changes made elsewhere
     * without rebuilding the tile.
     */
    private final BooleanSupplier selected;
    private final Runnable onClick;
    /**
     * Stays null until favorite is called. mouseClicked needs it set before button 1 counts as a
     * toggle.
     */
    private @Nullable Runnable onRightClick;
    /**
     * Defaults to never favorited, so no badge is drawn unless favorite replaces it.
     */
    private BooleanSupplier favorite = () -> false;

    public FacePartTile(int x, int y, FaceCategory category, @Nullable ResourceLocation id,
                        Component name, BooleanSupplier selected, Runnable onClick) {
        super(x, y, SIZE, SIZE, name);
        this.category = category;
        this.id = id;
        this.selected = selected;
        this.onClick = onClick;
    }

    @Override
    protected void renderWidget(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        // Frame colour: selected, hovered, or idle.
        int frame = selected.getAsBoolean() ? 0xFFF06500
                : isHovered() ? 0xFF4A3726 : 0xFF8A755E;
        // Filling the whole square and then drawing the thumbnail one pixel in leaves exactly a
        // one-pixel ring, since SIZE is the thumbnail side plus 2.
        g.fill(x, y, x + SIZE, y + SIZE, frame);

        LocalPlayer player = Minecraft.getInstance().player;
        // Without a local player only the frame is drawn.
        if (player != null) FaceThumbnails.draw(g, player, category, id, x + 1, y + 1, SCALE);

        // The badge is drawn last so it sits on top of the thumbnail.
        if (favorite.getAsBoolean()) LibraryIcons.favoriteBadge(g, x, y, SIZE);
    }

    /** Enables favoriting: right-click toggles, and the badge tracks {@code isFavorite}. */
    public FacePartTile favorite(BooleanSupplier isFavorite, Runnable toggle) {
        this.favorite = isFavorite;
        this.onRightClick = toggle;
        // Returning this lets callers chain favorite straight onto the constructor.
        return this;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Right-click is checked first and only when a toggle exists. It returns true so the event
        // is consumed and onClick never runs for it.
        if (button == 1 && onRightClick != null && active && visible
                && isMouseOver(mouseX, mouseY)) {
            playDownSound(Minecraft.getInstance().getSoundManager());
            onRightClick.run();
            return true;
        }
        // Any other button is accepted only if isValidClickButton allows it.
        if (active && visible && isValidClickButton(button) && clicked(mouseX, mouseY)) {
            playDownSound(Minecraft.getInstance().getSoundManager());
            onClick.run();
            return true;
        }
        return false;
    }

    @Override
    protected void updateWidgetNarration(@NotNull NarrationElementOutput out) {
        // Narrates like a button, using the name given to the constructor.
        defaultButtonNarrationText(out);
    }
}

/*
 * Draws a toggle tile sized like a face-part tile. It shows a frame coloured from the on supplier
 * and the hover state, the local player's plain face thumbnail, and one marking texture over it
 * when the resource manager can find that texture. A click accepted by isValidClickButton runs
 * onClick. The tile never changes its own on state; it only reads it through the supplier each
 * frame.
 */
package com.beltatix.zenkai.client.gui.widgets;

import com.beltatix.zenkai.client.gui.FaceThumbnails;
import com.beltatix.zenkai.feature.race.layer.FaceOverlayGeoLayer;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * A marking tile: the plain face head with one marking texture drawn over it, if that texture
 * exists.
 */
public class MarkingTile extends AbstractWidget {

    private final ResourceLocation markId;
    /**
     * Read at every render, so the frame always reflects the current state held elsewhere.
     */
    private final BooleanSupplier on;
    private final Runnable onClick;

    public MarkingTile(int x, int y, ResourceLocation markId, Component name,
                       BooleanSupplier on, Runnable onClick) {
        super(x, y, FacePartTile.SIZE, FacePartTile.SIZE, name);
        this.markId = markId;
        this.on = on;
        this.onClick = onClick;
    }

    @Override
    protected void renderWidget(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Borrows FacePartTile's size and scale so its frame and thumbnail match a face-part tile
        // exactly.
        int x = getX(), y = getY(), size = FacePartTile.SIZE;
        int frame = on.getAsBoolean() ? 0xFFF06500
                : isHovered() ? 0xFF4A3726 : 0xFF8A755E;
        g.fill(x, y, x + size, y + size, frame);

        // The plain face, then the marking's face region on top of it.
        LocalPlayer player = Minecraft.getInstance().player;
        // Null category and id draw the head with no face part.
        if (player != null) FaceThumbnails.draw(g, player, null, null, x + 1, y + 1, FacePartTile.SCALE);
        // The thumbnail's side at that scale, reused as the drawn size of the marking so it covers
        // the same area as the head.
        int side = FaceThumbnails.size(FacePartTile.SCALE);
        ResourceLocation tex = FaceOverlayGeoLayer.markingTexture(markId);
        // The lookup runs every frame. A missing texture just leaves the plain face showing.
        if (Minecraft.getInstance().getResourceManager().getResource(tex).isPresent()) {
            // Takes the 16 by 16 block at u 16, v 16 of a 256 by 256 sheet and stretches it to
            // side by side pixels over the head.
            g.blit(tex, x + 1, y + 1, side, side, 16f, 16f, 16, 16, 256, 256);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // No right-click branch exists here, unlike the other tiles, so only buttons
        // isValidClickButton accepts do anything.
        if (active && visible && isValidClickButton(button) && clicked(mouseX, mouseY)) {
            playDownSound(Minecraft.getInstance().getSoundManager());
            onClick.run();
            return true;
        }
        return false;
    }

    @Override
    protected void updateWidgetNarration(@NotNull NarrationElementOutput out) {
        // Narrates like a button, using the tile's name.
        defaultButtonNarrationText(out);
    }
}

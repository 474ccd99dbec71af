package com.beltatix.zenkai.client.gui.widgets;

import com.beltatix.zenkai.client.gui.LibraryIcons;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.RaceTextureUtil;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One square tile of the hair library: a rendered head in a real style, a folder for a
 * sub-page, or a glyph for the library's own controls (add a file, step back).
 *
 * <p>Style heads are drawn through the inventory's follow-angle renderer with the player's own
 * stored style swapped to the tile's for the duration of the draw, then restored.
 *
 * <p>Selection is shown as a colored frame.
 */
public class HairTile extends AbstractWidget {

    /** What a tile is, beyond its widget kind. */
    public enum Kind {
        /** A real style — head preview. */
        STYLE,
        /** A sub-page — its own icon texture if present, otherwise a folder icon. */
        FOLDER,
        /** Add a file from disk to the open tab. */
        PLUS,
        /** Back to the levels above. */
        BACK
    }

    /** Same as {@code FacePartTile.SIZE}. */
    public static final int SIZE = FacePartTile.SIZE;

    /**
     * Passed to renderEntityInInventoryFollowsAngle as the entity scale; Y_OFFSET is its vertical
     * offset.
     */
    private static final int RENDER_SCALE = 30;
    private static final float Y_OFFSET = 0.78F;

    private final Kind kind;
    private final @Nullable String styleId;
    private final @Nullable ResourceLocation folderIcon;
    private final BooleanSupplier selected;
    private final Runnable onClick;
    /** Right-click action, set through {@link #favorite}. Null when favoriting is off. */
    private @Nullable Runnable onRightClick;
    private BooleanSupplier favorite = () -> false;

    /**
     * Private so the factories fix which optional field is set: only STYLE has a styleId and only
     * FOLDER has a folderIcon.
     */
    private HairTile(int x, int y, Kind kind, @Nullable String styleId,
                     @Nullable ResourceLocation folderIcon, Component name,
                     BooleanSupplier selected, Runnable onClick) {
        super(x, y, SIZE, SIZE, name);
        this.kind = kind;
        this.styleId = styleId;
        this.folderIcon = folderIcon;
        this.selected = selected;
        this.onClick = onClick;
    }

    public static HairTile style(int x, int y, String styleId, Component name,
                                 BooleanSupplier selected, Runnable onClick) {
        return new HairTile(x, y, Kind.STYLE, styleId, null, name, selected, onClick);
    }

    public static HairTile folder(int x, int y, ResourceLocation icon, Component name,
                                  Runnable onClick) {
        // Folders and special tiles pass a constant false, so they never show as selected.
        return new HairTile(x, y, Kind.FOLDER, null, icon, name, () -> false, onClick);
    }

    /**
     * The kind is not checked. STYLE here has no styleId, so drawHead draws nothing; FOLDER falls
     * back to the plain folder icon.
     */
    public static HairTile special(int x, int y, Kind kind, Component name, Runnable onClick) {
        return new HairTile(x, y, kind, null, null, name, () -> false, onClick);
    }

    /** Marks a tile as favorited and wires right-click to toggle it. */
    public HairTile favorite(BooleanSupplier isFavorite, Runnable toggle) {
        this.favorite = isFavorite;
        this.onRightClick = toggle;
        return this;
    }

    @Override
    protected void renderWidget(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        int frame = selected.getAsBoolean() ? 0xFFF06500
                : isHovered() ? 0xFF4A3726 : 0xFF8A755E;
        g.fill(x, y, x + SIZE, y + SIZE, frame);
        // Inner background behind the icon.
        g.fill(x + 1, y + 1, x + SIZE - 1, y + SIZE - 1, 0xFFE1C8A9);

        // Glyphs are 20px, centred by halving the leftover space on each axis.
        int icon = 20;
        int ix = x + (SIZE - icon) / 2;
        int iy = y + (SIZE - icon) / 2;
        switch (kind) {
            case STYLE -> drawHead(g, x, y);
            case FOLDER -> {
                // A custom icon is used only if the resource exists. Its whole texture is
                // stretched into a square inset 3px, SIZE-6 on a side.
                if (folderIcon != null && RaceTextureUtil.resourceExists(folderIcon)) {
                    g.blit(folderIcon, x + 3, y + 3, 0, 0, SIZE - 6, SIZE - 6, SIZE - 6, SIZE - 6);
                } else {
                    LibraryIcons.FOLDER.draw(g, ix, iy, icon);
                }
            }
            case PLUS -> LibraryIcons.PLUS.draw(g, ix, iy, icon);
            case BACK -> {
                LibraryIcons.FOLDER.draw(g, ix, iy, icon);
                // BACK reuses the folder glyph with ".." printed over it.
                g.drawString(Minecraft.getInstance().font, "..", ix + 6, iy + 7, 0xFF3A2416, false);
            }
        }
        // Favorite badge on favorited tiles.
        if (favorite.getAsBoolean()) LibraryIcons.favoriteBadge(g, x, y, SIZE);
    }

    private void drawHead(GuiGraphics g, int x, int y) {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no player or no style id, the tile shows only its frame and background.
        if (player == null || styleId == null) return;
        // The renderer draws the live player, so the player's stored style is swapped to this
        // tile's style for one draw. The finally block restores it even if rendering throws.
        // Without that, the player's real style would stay replaced.
        PlayerVisualAttachment visual = player.getData(ZenkaiDataAttachments.PLAYER_VISUAL.get());
        String previous = visual.getHairStyleId();
        visual.setHairStyleId(styleId);
        try {
            InventoryScreen.renderEntityInInventoryFollowsAngle(
                    g, x + 1, y + 1, x + SIZE - 1, y + SIZE - 1,
                    RENDER_SCALE, Y_OFFSET, 0.35F, 0.05F, player);
        } finally {
            visual.setHairStyleId(previous);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 1 && onRightClick != null && active && visible
                && isMouseOver(mouseX, mouseY)) {
            playDownSound(Minecraft.getInstance().getSoundManager());
            onRightClick.run();
            return true;
        }
        if (active && visible && isValidClickButton(button) && clicked(mouseX, mouseY)) {
            playDownSound(Minecraft.getInstance().getSoundManager());
            onClick.run();
            return true;
        }
        return false;
    }

    @Override
    protected void updateWidgetNarration(@NotNull NarrationElementOutput out) {
        defaultButtonNarrationText(out);
    }
}

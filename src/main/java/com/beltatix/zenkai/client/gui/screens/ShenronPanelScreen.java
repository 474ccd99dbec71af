package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.buttons.PanelButton;
import com.beltatix.zenkai.client.gui.buttons.ShenronButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Shenron wish-panel variant of {@link ZenkaiPanelScreen}: a textured dark panel,
 * {@link ShenronButton} footer buttons and an optional wish-icon header drawn via
 * {@link #drawWishHeader}. Subclasses supply their {@link #wishIcon()}
 * (see {@link WishIcons}).
 */
public abstract class ShenronPanelScreen extends ZenkaiPanelScreen {

    // ─── Shared assets / geometry ────────────────────────────────────────────────

    /** The shared panel sheet, blitted from a 256×256 texture. */
    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/screens/shenron_screen.png");

    /** Side length of the square wish-icon backing. */
    private static final int MEDAL = 52;
    /** Wish-icon scale: 16px item → 48px on panel. */
    private static final int ICON_SCALE = 3;

    /** Footer button footprint (W×H). */
    private static final int BTN_W = 80;
    private static final int BTN_H = 16;
    /** Gap between adjacent buttons. */
    private static final int BTN_GAP = 12;
    /** Bottom edge of the footer buttons, relative to the panel top. */
    private static final int BTN_BOTTOM = 216;

    protected ShenronPanelScreen(Component title, @Nullable Screen parent) {
        super(title, parent);
    }

    /** Wish-icon item drawn inside the wish-icon plate. Empty → no icon, just the plate. */
    protected ItemStack wishIcon() { return ItemStack.EMPTY; }

    // ─── Panel style ──────────────────────────────────────────────────────────────

    /** Green title text. */
    @Override
    protected int titleColor() { return 0xFF23B14C; }

    @Override
    protected boolean darkPanel() { return true; }

    @Override
    protected int footerH() { return BG_H - 200 + 4; }

    /** Footer buttons as {@link ShenronButton}s at the fixed footer size. */
    @Override
    protected PanelButton createFooterButton(int x, int y, Component label,
                                             PanelButton.Kind kind, Runnable action) {
        // Every footer button gets the same 80×16 size, whatever its label.
        return new ShenronButton(x, y, BTN_W, BTN_H, label, kind, action);
    }

    /** Faint translucent rule separating the header from the content. */
    @Override
    protected int dividerColor() { return 0x558FE0A8; }

    /**
     * Top edge chosen so the bottom lands at 216: 216 - 16 = 200 below panelTop.
     */
    @Override protected int footerButtonY()     { return panelTop + BTN_BOTTOM - BTN_H; }
    @Override protected int footerButtonW()     { return BTN_W; }
    @Override protected int footerGap()         { return BTN_GAP; }

    // ─── Drawing ──────────────────────────────────────────────────────────────────

    @Override
    protected void drawPanel(GuiGraphics g) {
        // Blit of the shared 256×256 sheet into BG_W×BG_H.
        g.blit(TEX, panelLeft, panelTop, BG_W, BG_H, 0, 0, 256, 256, 256, 256);
    }

    // ─── Wish-icon header ─────────────────────────────────────────────────────────

    /** Draws the wish-icon header and returns the content-start Y below it.
     *  The subclass's {@link #wishIcon()} is rendered {@link #ICON_SCALE}× on a
     *  square backing centred horizontally at {@code y}. */
    protected int drawWishHeader(GuiGraphics g, int y) {
        // Left edge of the 52px backing, centred: centerX - 26.
        int x = centerX() - MEDAL / 2;
        // Three-step dark green backing square.
        g.fill(x, y, x + MEDAL, y + MEDAL, 0xFF0B2E1A);
        g.fill(x + 1, y + 1, x + MEDAL - 1, y + MEDAL - 1, 0xFF1F9E48);
        // Each fill is inset 1px: a 1px dark rim, a 1px green ring, then a 48×48 dark interior
        // starting 2px in.
        g.fill(x + 2, y + 2, x + MEDAL - 2, y + MEDAL - 2, 0xFF0A1410);
        // Draw the wish icon scaled up inside the backing.
        g.pose().pushPose();
        // centerX - 24 is x + 2, the interior's corner.
        g.pose().translate(centerX() - (MEDAL / 2 - 2), y + 2.0f, 0);
        // A 16px item times 3 is 48px, which exactly fills the interior. Z scale stays 1.
        g.pose().scale((float) ICON_SCALE, (float) ICON_SCALE, 1);
        // An empty stack draws nothing, leaving just the backing.
        g.renderFakeItem(wishIcon(), 0, 0);
        // The pop must match the push, or the scale would carry into later drawing.
        g.pose().popPose();
        // Content starts 8px below the backing: y + 60.
        return y + MEDAL + 8;
    }
}

package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.buttons.BodyBuryButton;
import com.beltatix.zenkai.client.gui.menu.PlayerBodyMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Solid-panel container screen for a player's body. Take All and Bury sit at the
 * top; with more than 9 curios the curio slots page (&lt; &gt;). The stored XP
 * and its level are shown on the right of the title row.
 */
public class PlayerBodyScreen extends AbstractContainerScreen<PlayerBodyMenu> {

    private static final int PANEL    = 0xFFC6C6C6; // light grey
    private static final int LIGHT    = 0xFFFFFFFF; // top-left bevel highlight
    private static final int DARK     = 0xFF555555; // bottom-right bevel shadow
    private static final int WELL     = 0xFF8B8B8B; // slot interior
    private static final int WELL_DARK = 0xFF373737;
    private static final int TEXT     = 0xFF404040;

    private com.beltatix.zenkai.client.gui.buttons.BodyBuryButton bury;
    private Button prev, next;

    public PlayerBodyScreen(PlayerBodyMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = PlayerBodyMenu.Layout.W;
        // Height follows the curio count and must be set here, before init() places the panel from
        // it.
        this.imageHeight = PlayerBodyMenu.Layout.height(menu.curioCount());
        // Player inventory label sits just above the player grid.
        this.inventoryLabelY = PlayerBodyMenu.Layout.playerY(menu.curioCount()) - 11;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
    }

    @Override
    protected void init() {
        // super.init() sets leftPos and topPos, which every widget position below needs.
        super.init();
        // Take All (top-left) + Bury (right of it, shown only when the body is empty).
        addRenderableWidget(Button.builder(Component.translatable("zenkai.body.take_all"), b -> press(PlayerBodyMenu.BTN_TAKE_ALL))
                .bounds(leftPos + 8, topPos + PlayerBodyMenu.Layout.BTN_Y, 92, 16)
                .tooltip(net.minecraft.client.gui.components.Tooltip.create(
                        Component.translatable("zenkai.body.take_all.tooltip")))
                .build());
        bury = addRenderableWidget(new com.beltatix.zenkai.client.gui.buttons.BodyBuryButton(
                leftPos + 104, topPos + PlayerBodyMenu.Layout.BTN_Y,
                Component.translatable("zenkai.body.bury"), () -> press(PlayerBodyMenu.BTN_BURY)));
        bury.setTooltip(net.minecraft.client.gui.components.Tooltip.create(
                Component.translatable("zenkai.body.bury.tooltip")));
        // With 9 or fewer curios, prev and next stay null. The gap between them, x 130 to 154,
        // centres on 142, where the page number is drawn.
        if (menu.curioCount() > PlayerBodyMenu.PAGE) { // paging only needed when >9 curios
            int y = topPos + PlayerBodyMenu.Layout.CURIO_Y;
            prev = addRenderableWidget(Button.builder(Component.literal("<"), b -> press(PlayerBodyMenu.BTN_PREV))
                    .bounds(leftPos + 116, y, 14, 12).build());
            next = addRenderableWidget(Button.builder(Component.literal(">"), b -> press(PlayerBodyMenu.BTN_NEXT))
                    .bounds(leftPos + 154, y, 14, 12).build());
        }
    }

    /**
     * Menu button ids sent to the server: 0 Take All, 1 Bury, 2 previous page, 3 next page.
     */
    private void press(int id) {
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Rechecked every tick, so Bury appears as soon as the body empties while the screen is
        // open.
        if (bury != null) bury.visible = menu.bodyIsEmpty();
        if (prev != null) prev.active = menu.page() > 0;
        // On the last page next is inactive; with pages() of 1, both arrows are.
        if (next != null) next.active = menu.page() < menu.pages() - 1;
    }

    // --- Drawing ----------------------------------------------------------

    /** Raised Minecraft panel: 1px black rim, 2px white top/left, 2px grey bottom/right. */
    private static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF000000);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, LIGHT);
        // Each fill overpaints the last. Starting the shadow at +3 leaves 2px of white top and
        // left, and stopping the face at -3 leaves 2px of shadow bottom and right.
        g.fill(x + 3, y + 3, x + w - 1, y + h - 1, DARK);
        g.fill(x + 3, y + 3, x + w - 3, y + h - 3, PANEL);
    }

    /** One Minecraft inventory slot well (18×18 incl. rim). */
    private static void well(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 18, y + 18, WELL_DARK);
        // The interior stops 1px short of this white fill, giving a dark top-left and white
        // bottom-right rim.
        g.fill(x + 1, y + 1, x + 18, y + 18, LIGHT);
        g.fill(x + 1, y + 1, x + 17, y + 17, WELL);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        panel(g, leftPos, topPos, imageWidth, imageHeight);

        // Every slot uses one identical 18×18 well (1px rim + 16px interior).
        for (Slot slot : menu.slots) {
            int sx = leftPos + slot.x, sy = topPos + slot.y;
            // slot.x/y is the 16px item's corner, so the well starts 1px up and left of it.
            well(g, sx - 1, sy - 1);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, TEXT, false);
        // Curios header label.
        int curioHeaderY = 144;
        if (menu.curioCount() > 0)
            g.drawString(this.font, Component.translatable("zenkai.body.curios"),
                    8, curioHeaderY, TEXT, false);
        // Page indicator when the curio slots are paged.
        if (menu.curioCount() > PlayerBodyMenu.PAGE)
            g.drawCenteredString(this.font, (menu.page() + 1) + "/" + menu.pages(),
                    142, curioHeaderY, TEXT);
        // Stored body XP and level readout.
        int xp = menu.storedXp();
        if (xp > 0) {
            net.minecraft.network.chat.Component t = net.minecraft.network.chat.Component.translatable(
                    "zenkai.body.xp", xp, PlayerBodyMenu.levelOf(xp));
            // Right-aligned to x 168, an 8px margin inside the 176px width.
            g.drawString(this.font, t, 168 - this.font.width(t), this.titleLabelY, 0xFF2E7D32, false);
        }
        // Player inventory label.
        g.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, TEXT, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The tooltip goes after super.render so it draws on top.
        this.renderTooltip(g, mouseX, mouseY);
    }
}

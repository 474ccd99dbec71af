/*
 * Shows a confirmation panel for the potential wish. renderContent draws the header, the common
 * description, an extra paragraph only for Namekian players, a divider and a warning. onConfirm
 * sends an empty WishPotentialPayload and closes the screen. Nothing is typed or chosen on this
 * screen.
 */
package com.beltatix.zenkai.client.gui.screens.wishes;

import com.beltatix.zenkai.client.gui.screens.ShenronPanelScreen;
import com.beltatix.zenkai.client.gui.screens.WishIcons;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.wishes.WishPotentialPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Confirmation for the potential wish on the {@link ShenronPanelScreen} panel. Namekians get
 * an extra description line. */
public class PotentialWishScreen extends ShenronPanelScreen {

    public PotentialWishScreen(Screen parent) {
        super(Component.translatable("screen.zenkai.wish.potential"), parent);
    }

    @Override protected ItemStack wishIcon() { return WishIcons.potential(); }
    @Override protected void initContent() { /* no inputs */ }

    /**
     * Without a connection the payload is skipped, but the screen still closes.
     */
    @Override protected void onConfirm() {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn != null) conn.send(new WishPotentialPayload());
        onClose();
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // y starts 14 pixels below panelTop and is carried through every draw call as the next
        // free line.
        int y = drawWishHeader(g, panelTop + 16 - 2);
        // With no local player this is false, so only the common text is shown.
        boolean namek = Minecraft.getInstance().player != null
                && PlayerStatsAttachment.get(Minecraft.getInstance().player).getRace() == Race.NAMEKIAN;
        y = drawWrappedOnPanel(g, Component.translatable("screen.zenkai.wish.potential.desc"), y, 0xFFE6F2E8);
        if (namek) {
            // The 4-pixel gap is added only together with the extra paragraph, so other races get
            // no blank space here. For example, y goes from the description's end plus 4, then
            // past the extra text, before the 5-pixel gap to the divider.
            y += 4;
            y = drawWrappedOnPanel(g, Component.translatable("screen.zenkai.wish.potential.desc.namekian"), y, 0xFFE6F2E8);
        }
        y += 5;
        drawDivider(g, y);
        y += 6;
        drawWrappedOnPanel(g, Component.translatable("screen.zenkai.wish.potential.warning"), y, 0xFFFF8A7A);
    }
}

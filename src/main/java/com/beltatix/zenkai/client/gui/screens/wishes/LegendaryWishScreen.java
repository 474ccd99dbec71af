/*
 * Shows a confirmation panel for the legendary wish. renderContent picks the description and
 * warning translation keys from the local player's race, read from the stats attachment on every
 * frame. onConfirm sends an empty WishLegendaryPayload and closes the screen. No input widgets are
 * added.
 */
package com.beltatix.zenkai.client.gui.screens.wishes;

import com.beltatix.zenkai.client.gui.screens.ShenronPanelScreen;
import com.beltatix.zenkai.client.gui.screens.WishIcons;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.wishes.WishLegendaryPayload;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Confirmation for the legendary wish on the {@link ShenronPanelScreen} panel. Saiyans (or an
 * unknown race) get the default text, other races a race-specific description and warning. */
public class LegendaryWishScreen extends ShenronPanelScreen {

    public LegendaryWishScreen(Screen parent) {
        super(Component.translatable("screen.zenkai.wish.legendary"), parent);
    }

    @Override protected ItemStack wishIcon() { return WishIcons.legendary(); }
    @Override protected void initContent() { /* no inputs */ }

    /**
     * When there is no connection, nothing is sent, but the screen still closes.
     */
    @Override protected void onConfirm() {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn != null) conn.send(new WishLegendaryPayload());
        onClose();
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Starts 14 pixels below panelTop. Each draw call returns the next free y, which the
        // following steps advance.
        int y = drawWishHeader(g, panelTop + 16 - 2);
        Race race = Minecraft.getInstance().player == null ? null
                : PlayerStatsAttachment.get(Minecraft.getInstance().player).getRace();
        // With no local player the race is null, which takes the Saiyan branch. This also keeps
        // race.name() below from running on null.
        boolean saiyan = race == null || race == Race.SAIYAN;
        // Other races build the key from the lowercased enum name, so Race.NAMEKIAN gives
        // screen.zenkai.wish.legendary.desc.namekian. Each such race needs that key translated.
        // Locale.ROOT keeps the lowercasing the same under any default locale.
        String descKey = saiyan ? "screen.zenkai.wish.legendary.desc"
                : "screen.zenkai.wish.legendary.desc." + race.name().toLowerCase(Locale.ROOT);
        y = drawWrappedOnPanel(g, Component.translatable(descKey), y, 0xFFE6F2E8);
        // The layout puts a 5-pixel gap, then the divider, then 6 more pixels before the warning.
        y += 5;
        drawDivider(g, y);
        y += 6;
        drawWrappedOnPanel(g, Component.translatable(saiyan
                ? "screen.zenkai.wish.legendary.warning"
                : "screen.zenkai.wish.legendary.warning.other"), y, 0xFFFF8A7A);
    }
}

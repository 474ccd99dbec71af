/*
 * Panel for the revive-player wish with one text box for a name. Confirm trims the input and
 * ignores it when empty. Otherwise it sends the name to the server and closes back to the parent.
 */
package com.beltatix.zenkai.client.gui.screens.wishes;

import com.beltatix.zenkai.client.gui.screens.ShenronPanelScreen;
import com.beltatix.zenkai.client.gui.screens.WishIcons;
import com.beltatix.zenkai.feature.wishes.WishRevivePlayerPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Revive-player wish: the name of the dead player is typed in; confirming sends it. */
public class RevivePlayerWishScreen extends ShenronPanelScreen {

    /**
     * Assigned in initContent, which runs during init before any footer button exists, so
     * onConfirm always finds it set.
     */
    private ShenronEditBox name;

    public RevivePlayerWishScreen(Screen parent) {
        super(Component.translatable("screen.zenkai.wish.revive_player"), parent);
    }

    @Override protected ItemStack wishIcon() { return WishIcons.revivePlayer(); }

    @Override
    protected void initContent() {
        name = addRenderableWidget(new ShenronEditBox(font, centerX() - 70, panelTop + 120, 140, 20,
                Component.translatable("screen.zenkai.wish.revive_player.name")));
        // Player names are at most 16 characters.
        name.setMaxLength(16);
        // The box gets focus so typing goes into it without a click first.
        setFocused(name);
    }

    @Override protected void onConfirm() {
        // Trimming turns "  abc " into "abc", and input made only of spaces counts as empty.
        String target = name.getValue().trim();
        // An empty name asks for nothing: the screen stays open.
        if (target.isEmpty()) return;
        // Only the trimmed text is sent, so stray spaces never reach the server.
        PacketDistributor.sendToServer(new WishRevivePlayerPayload(target));
        onClose();
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The description is drawn under the header; the name box sits lower, at panelTop + 120.
        int y = drawWishHeader(g, panelTop + 16 - 2);
        drawWrappedOnPanel(g, Component.translatable("screen.zenkai.wish.revive_player.desc"), y, 0xFFE6F2E8);
    }
}

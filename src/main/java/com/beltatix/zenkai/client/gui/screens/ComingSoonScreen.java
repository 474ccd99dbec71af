/*
 * Placeholder menu screen for a tab with no content. It reports the given tab as current, draws
 * the tab's title above the panel and shows a centred notice in the middle of it.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.PanelText;
import com.beltatix.zenkai.client.gui.ScreenTitle;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Pestaña aún sin contenido: el marco con su título y un aviso. */
public class ComingSoonScreen extends ZenkaiMenuScreen {

    /**
     * The tab this placeholder stands for; its title key also gives the screen title.
     */
    private final ZenkaiTab tab;

    public ComingSoonScreen(ZenkaiTab tab) {
        super(Component.translatable(tab.titleKey()));
        this.tab = tab;
    }

    @Override protected ZenkaiTab currentTab() { return tab; }

    @Override protected void initContent() { /* solo el aviso */ }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        ScreenTitle.drawAbovePanel(g, font, title, panelLeft + BG_W / 2, panelTop);
        // Subtracting 4 (about half a text line) centres the notice vertically on the panel.
        PanelText.centeredOnPanel(g, font, Component.translatable("screen.zenkai.coming_soon"),
                panelLeft + BG_W / 2, panelTop + BG_H / 2 - 4, 0xFF8A755E);
    }
}

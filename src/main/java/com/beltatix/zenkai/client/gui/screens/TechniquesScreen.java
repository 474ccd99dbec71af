/*
 * Builds the techniques tab inside the shared menu frame. It lays out one button per ki slot in
 * two columns, and each button opens the editor for its own slot. Under the buttons it draws a
 * heading and a wrapped list of the physical techniques the player has unlocked. Both init and
 * render read the local player's attachment and stop early when it is null, so without a player no
 * slots or lists appear.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.PanelText;
import com.beltatix.zenkai.client.gui.ScreenTitle;
import com.beltatix.zenkai.feature.technique.KiTechnique;
import com.beltatix.zenkai.feature.technique.PhysicalTechnique;
import com.beltatix.zenkai.feature.technique.PlayerTechniques;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Pestaña de técnicas: las ranuras de ki (pulsar una abre su editor) y las técnicas físicas
 * aprendidas.
 */
public class TechniquesScreen extends ZenkaiMenuScreen {

    /**
     * PAD is the gap between the columns and the panel edges. ROW is the vertical step between
     * slot buttons, which are 20 px tall, leaving 4 px between rows.
     */
    private static final int PAD = 14, ROW = 24;

    public TechniquesScreen() {
        super(Component.translatable(ZenkaiTab.TECHNIQUES.titleKey()));
    }

    @Override protected ZenkaiTab currentTab() { return ZenkaiTab.TECHNIQUES; }

    @Override
    protected void initContent() {
        if (att == null) return;
        // Two columns and three gaps share the panel width; with BG_W = 256, colW = (256 - 42) / 2
        // = 107. half is the number of slots per column.
        int colW = (BG_W - 3 * PAD) / 2, half = PlayerTechniques.SLOTS / 2;
        for (int i = 0; i < PlayerTechniques.SLOTS; i++) {
            // The loop index is copied into a final local so the click lambda captures this slot's
            // number and not the changing i.
            int slot = i;
            KiTechnique t = att.techniques().slot(i);
            // The label shows a 1-based slot number, followed by the technique name or the
            // translated empty text.
            Component label = Component.literal((i + 1) + ": ")
                    .append(t == null ? Component.translatable("screen.zenkai.techniques.empty") : Component.literal(t.name()));
            // i / half picks the column and i % half picks the row; with half = 3, i = 4 lands in
            // column 1, row 1.
            addRenderableWidget(Button.builder(label, b -> mc.setScreen(new TechniqueEditScreen(slot)))
                    .bounds(panelLeft + PAD + (i / half) * (colW + PAD), panelTop + 30 + (i % half) * ROW, colW, 20).build());
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int cx = panelLeft + BG_W / 2;
        ScreenTitle.drawAbovePanel(g, font, title, cx, panelTop);
        if (att == null) return;
        PanelText.centeredOnPanel(g, font, Component.translatable("screen.zenkai.techniques.ki"), cx, panelTop + 18, 0xFF4A3726);
        // The physical heading sits below the last row of slot buttons: the rows start at panelTop
        // + 30, take half rows of ROW each, and leave 6 px extra.
        int y = panelTop + 36 + PlayerTechniques.SLOTS / 2 * ROW;
        PanelText.centeredOnPanel(g, font, Component.translatable("screen.zenkai.techniques.physical"), cx, y, 0xFF4A3726);
        // Unlocked names are joined with ", " in enum declaration order. Each name is looked up
        // under technique.zenkai. plus its lowercased enum name.
        StringBuilder known = new StringBuilder();
        for (PhysicalTechnique p : PhysicalTechnique.values()) {
            if (!att.techniques().isUnlocked(p)) continue;
            if (known.length() > 0) known.append(", ");
            known.append(Component.translatable("technique.zenkai." + p.name().toLowerCase(Locale.ROOT)).getString());
        }
        Component line = known.length() == 0 ? Component.translatable("screen.zenkai.techniques.none") : Component.literal(known.toString());
        // The line is wrapped to the panel width minus padding. y advances before each line is
        // drawn, so the first line sits one line below the heading.
        for (var part : font.split(line, BG_W - 2 * PAD)) {
            y += font.lineHeight + 2;
            g.drawString(font, part, cx - font.width(part) / 2, y, 0xFF8A755E, false);
        }
    }
}

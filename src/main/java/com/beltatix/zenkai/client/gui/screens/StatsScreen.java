/*
 * Stats tab of the mod menu. When the player has chosen a race, init adds one raise button per
 * ZenkaiAttributes value, and each button sends a SpendTpPacket for a single point. Every frame
 * first enables or disables those buttons by comparing current TP with the TpCurve cost of the
 * next point. It then draws two header lines and one row per attribute with its value and cost.
 * Without attachment data or a race, no buttons are made and only a notice is drawn.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.PanelText;
import com.beltatix.zenkai.client.gui.ScreenTitle;
import com.beltatix.zenkai.client.gui.buttons.PanelButton;
import com.beltatix.zenkai.feature.ZenkaiAttributes;
import com.beltatix.zenkai.feature.player.MindBudget;
import com.beltatix.zenkai.feature.stats.SpendTpPacket;
import com.beltatix.zenkai.feature.stats.TpCurve;
import com.beltatix.zenkai.util.ZenkaiNumbers;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Pestaña de estadísticas: raza, poder, TP y los seis atributos con su coste; el botón de cada
 * atributo invierte TP en un punto ({@link SpendTpPacket}).
 */
public class StatsScreen extends ZenkaiMenuScreen {

    private static final int ROW_H = 18, BTN_W = 34, BTN_H = 14;
    private static final int TEXT = 0xFF3A2A1A, MUTED = 0xFF8A755E;

    /**
     * The array is indexed by attribute ordinal, and entries stay null when init found no race.
     */
    private final PanelButton[] raise = new PanelButton[ZenkaiAttributes.values().length];

    public StatsScreen() {
        super(Component.translatable(ZenkaiTab.STATS.titleKey()));
    }

    @Override protected ZenkaiTab currentTab() { return ZenkaiTab.STATS; }

    private int left() { return panelLeft + 20; }
    private int right() { return panelLeft + BG_W - 20; }
    /** Bajo las dos líneas de cabecera. */
    private int rowsTop() { return panelTop + 56; }

    @Override
    protected void initContent() {
        if (att == null || !att.isRaceChosen()) return;
        for (ZenkaiAttributes a : ZenkaiAttributes.values()) {
            // Rows follow attribute ordinal in 18-pixel steps, so each button lines up with its
            // text row. The button sits 3 pixels above the text top. Its label is a plus sign and
            // the first three letters of the constant name, so every constant name needs at least
            // three characters.
            int y = rowsTop() + a.ordinal() * ROW_H;
            raise[a.ordinal()] = addRenderableWidget(new PanelButton(right() - BTN_W, y - 3, BTN_W, BTN_H,
                    Component.literal("+" + a.name().substring(0, 3)), PanelButton.Kind.CONFIRM,
                    () -> PacketDistributor.sendToServer(new SpendTpPacket(a, 1))));
        }
    }

    /**
     * This is the price of one more point given the points already invested in the attribute. The
     * same value drives both the button state and the cost text.
     */
    private int cost(ZenkaiAttributes a) { return TpCurve.cost(att.raceStats().investedIn(a), 1); }

    /** Sin TP para el siguiente punto, su botón se apaga. */
    private void refreshButtons() {
        if (att == null || !att.isRaceChosen()) return;
        for (ZenkaiAttributes a : ZenkaiAttributes.values()) {
            // The null check covers buttons that were never created, as when a race was chosen
            // after init ran.
            if (raise[a.ordinal()] != null) raise[a.ordinal()].active = att.getTP() >= cost(a);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // This runs before super.render, so the widgets drawn this frame already reflect the
        // current TP.
        refreshButtons();
        super.render(g, mouseX, mouseY, partialTick);
        ScreenTitle.drawAbovePanel(g, font, title, panelLeft + BG_W / 2, panelTop);
        if (att == null || !att.isRaceChosen()) {
            PanelText.centeredOnPanel(g, font, Component.translatable("screen.zenkai.stats.no_race"),
                    panelLeft + BG_W / 2, panelTop + BG_H / 2 - 4, MUTED);
            return;
        }
        int y = panelTop + 24;
        // A null race falls back to the key race.zenkai.none.
        String race = att.getRace() == null ? "none" : att.getRace().name().toLowerCase(Locale.ROOT);
        line(g, Component.translatable("race.zenkai." + race), Component.translatable("screen.zenkai.stats.power",
                ZenkaiNumbers.format(att.getPowerLevel())), y);
        // The second header line sits half a row plus 2 pixels below the first: 24 + 9 + 2 = 35
        // from the panel top, above the attribute rows that start at 56.
        line(g, Component.translatable("screen.zenkai.technique.tp", ZenkaiNumbers.format((long) att.getTP())),
                Component.translatable("screen.zenkai.stats.mind", MindBudget.free(att), MindBudget.total(att)),
                y + ROW_H / 2 + 2);
        for (ZenkaiAttributes a : ZenkaiAttributes.values()) {
            int ry = rowsTop() + a.ordinal() * ROW_H;
            String key = "attr.zenkai." + a.name().toLowerCase(Locale.ROOT);
            g.drawString(font, Component.translatable(key).append(": " + att.getAttribute(a)), left(), ry, TEXT, false);
            Component cost = Component.translatable("screen.zenkai.stats.cost", cost(a));
            // The cost is right-aligned so it ends 6 pixels left of the raise button.
            g.drawString(font, cost, right() - BTN_W - 6 - font.width(cost), ry, MUTED, false);
        }
    }

    private void line(GuiGraphics g, Component l, Component r, int y) {
        g.drawString(font, l, left(), y, TEXT, false);
        g.drawString(font, r, right() - font.width(r), y, TEXT, false);
    }
}

package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.CommonPanel;
import com.beltatix.zenkai.client.gui.PanelSizing;
import com.beltatix.zenkai.client.gui.buttons.AtlasIconButton;
import com.beltatix.zenkai.client.gui.screens.skilltree.SkillTreeScreen;
import com.beltatix.zenkai.client.gui.screens.skilltree.SkillsTreeScreen;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * El menú del mod: el marco común ajustado a la ventana y, a su izquierda, una columna con una
 * pestaña por {@link ZenkaiTab}. Cada pestaña es una subclase que rellena el marco.
 */
public abstract class ZenkaiMenuScreen extends Screen {

    /** Ancho reservado a cada lado del marco: la columna de pestañas y su respiro. */
    private static final int TAB_COLUMN = CommonPanel.ICON + 2 * CommonPanel.MARGIN;
    private static final int TAB_STEP = CommonPanel.ICON + 4;

    protected final Minecraft mc = Minecraft.getInstance();
    /** Estado del jugador local; null sin jugador. */
    @Nullable protected PlayerStatsAttachment att;
    /** Tamaño y posición del marco, recalculados en cada {@link #init()}. */
    protected int BG_W, BG_H;
    protected int panelLeft, panelTop;

    protected ZenkaiMenuScreen(Component title) {
        super(title);
    }

    protected abstract ZenkaiTab currentTab();

    /** Añade los controles de la pestaña; el marco ya está medido. */
    protected abstract void initContent();

    /** La pantalla de una pestaña. */
    public static Screen createScreen(ZenkaiTab tab) {
        return switch (tab) {
            case STATS -> new StatsScreen();
            case CONFIG -> new ClientConfigScreen();
            case SKILLS -> new SkillsTreeScreen();
            case TRANSFORMATIONS -> new SkillTreeScreen();
            case TECHNIQUES -> new TechniquesScreen();
            case TRAINING -> new TrainingHubScreen();
            case PARTY -> new PartyScreen();
            default -> new ComingSoonScreen(tab);
        };
    }

    @Override
    protected void init() {
        att = mc.player == null ? null : PlayerStatsAttachment.get(mc.player);
        PanelSizing.Axis h = CommonPanel.fitAxis(width, TAB_COLUMN, TAB_COLUMN);
        PanelSizing.Axis v = CommonPanel.fitAxis(height, CommonPanel.TITLE_RESERVE, CommonPanel.MARGIN);
        BG_W = h.size();
        BG_H = v.size();
        panelLeft = h.pos();
        panelTop = v.pos();
        ZenkaiTab[] tabs = ZenkaiTab.values();
        int x = panelLeft - CommonPanel.MARGIN - CommonPanel.ICON;
        for (int i = 0; i < tabs.length; i++) {
            ZenkaiTab tab = tabs[i];
            AtlasIconButton b = new AtlasIconButton(x, panelTop + i * TAB_STEP, tab.u, tab.v,
                    () -> mc.setScreen(createScreen(tab)));
            b.setMessage(Component.translatable(tab.titleKey()));
            b.setTooltip(Tooltip.create(b.getMessage()));
            b.active = tab != currentTab();
            addRenderableWidget(b);
        }
        initContent();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0x90000000);
        CommonPanel.blit(g, panelLeft, panelTop, BG_W, BG_H);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}

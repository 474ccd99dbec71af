/*
 * Training tab of the mod menu. It has three stacked buttons, and each one opens a newly built
 * minigame screen for its mode. The player's TP is shown above the buttons when a player
 * attachment exists.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.PanelText;
import com.beltatix.zenkai.client.gui.ScreenTitle;
import com.beltatix.zenkai.util.ZenkaiNumbers;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Pestaña de entrenamiento: los tres modos (sombra, meditación, tiro al blanco) y el TP del jugador. */
public class TrainingHubScreen extends ZenkaiMenuScreen {

    public TrainingHubScreen() {
        super(Component.translatable(ZenkaiTab.TRAINING.titleKey()));
    }

    @Override protected ZenkaiTab currentTab() { return ZenkaiTab.TRAINING; }

    @Override
    protected void initContent() {
        // x centres the 160-px buttons on the panel. The rows are 28 px apart, leaving 8 px
        // between 20-px buttons.
        int x = panelLeft + BG_W / 2 - 80, y = panelTop + 40;
        mode(x, y, "shadow", ShadowTrainingScreen::new);
        mode(x, y + 28, "meditation", MeditationScreen::new);
        mode(x, y + 56, "target", TargetPracticeScreen::new);
    }

    /**
     * The Supplier delays construction until a click, so each visit starts a minigame with fresh
     * state. The id also selects the button's translation key.
     */
    private void mode(int x, int y, String id, Supplier<Screen> screen) {
        addRenderableWidget(Button.builder(Component.translatable("screen.zenkai.training_hub." + id),
                b -> mc.setScreen(screen.get())).bounds(x, y, 160, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int cx = panelLeft + BG_W / 2;
        ScreenTitle.drawAbovePanel(g, font, title, cx, panelTop);
        if (att != null) {
            PanelText.centeredOnPanel(g, font, Component.translatable("screen.zenkai.training_hub.tp").append(": " + ZenkaiNumbers.screen(att.getTP())),
                    cx, panelTop + 20, 0xFF4A3726);
        }
    }
}

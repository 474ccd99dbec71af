package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.feature.training.TrainingPacket;

import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Tiro al blanco: cada {@link TrainingPacket#TARGET_GAP} ticks aparece un blanco en un sitio al azar
 * del panel y dura la mitad; pulsarlo a tiempo cuenta. Al acabar se cobra el TP de los aciertos.
 */
public class TargetPracticeScreen extends TimedTrainingScreen {

    private static final int SIZE = 20;

    private final Random rnd = new Random();
    private Button target;
    private int shown;

    public TargetPracticeScreen() {
        super(TrainingPacket.TARGET);
    }

    @Override
    protected void initPlaying() {
        target = addRenderableWidget(Button.builder(Component.translatable("screen.zenkai.training.target_hit"), b -> {
            hits++;
            b.visible = false;
        }).bounds(panelLeft, panelTop, SIZE, SIZE).build());
        target.visible = false;
    }

    @Override
    protected void start() { shown = 0; }

    @Override
    protected int total() { return TrainingPacket.TARGETS; }

    @Override
    protected void playTick() {
        int step = elapsed % TrainingPacket.TARGET_GAP;
        if (step == 0 && shown < TrainingPacket.TARGETS) {
            // Un blanco nuevo dentro del área de juego del panel.
            target.setX(panelLeft + PAD + rnd.nextInt(BG_W - 2 * PAD - SIZE));
            target.setY(panelTop + 30 + rnd.nextInt(BG_H - footerH() - 60));
            target.visible = true;
            shown++;
        } else if (step == TrainingPacket.TARGET_GAP / 2) {
            target.visible = false;
        }
    }

    @Override
    protected void renderPlaying(GuiGraphics g) {
        drawCentered(g, Component.translatable("screen.zenkai.training.hits").append(": " + hits + " / " + shown), panelTop + 14, 0xFF4A3726);
    }
}

package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.widgets.TrainingWidgets;
import com.beltatix.zenkai.feature.training.TrainingPacket;

import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Tiro al blanco: cada {@link TrainingPacket#TARGET_GAP} ticks aparece un blanco en un sitio al azar
 * del panel y dura la mitad; pulsarlo a tiempo cuenta. Al acabar se cobra el TP de los aciertos.
 */
public class TargetPracticeScreen extends ZenkaiPanelScreen implements TrainingMinigameScreen {

    private static final int SIZE = 20;

    private enum Phase { READY, PLAYING, WAITING, DONE }

    private Phase phase = Phase.READY;
    private final Random rnd = new Random();
    private Button target;
    private int elapsed, hits, shown;
    private Integer potential, record, earned;

    public TargetPracticeScreen() {
        super(Component.translatable("screen.zenkai.training.target"), new TrainingHubScreen());
    }

    @Override
    protected void initContent() {
        if (phase == Phase.READY && potential == null) {
            PacketDistributor.sendToServer(new TrainingPacket(TrainingPacket.TARGET, TrainingPacket.Action.INFO, 0));
        }
        if (phase != Phase.PLAYING) return;
        target = addRenderableWidget(Button.builder(Component.translatable("screen.zenkai.training.target_hit"), b -> {
            hits++;
            b.visible = false;
        }).bounds(panelLeft, panelTop, SIZE, SIZE).build());
        target.visible = false;
    }

    @Override
    protected boolean hasConfirm() { return phase == Phase.READY; }

    @Override
    protected void onConfirm() {
        elapsed = hits = shown = 0;
        phase = Phase.PLAYING;
        PacketDistributor.sendToServer(new TrainingPacket(TrainingPacket.TARGET, TrainingPacket.Action.START, 0));
        clearWidgets();
        init();
    }

    @Override
    public void tick() {
        if (phase != Phase.PLAYING) return;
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
        elapsed++;
        if (elapsed >= TrainingPacket.durationTicks(TrainingPacket.TARGET)) {
            phase = Phase.WAITING;
            PacketDistributor.sendToServer(new TrainingPacket(TrainingPacket.TARGET, TrainingPacket.Action.REDEEM, hits));
            clearWidgets();
            init();
        }
    }

    @Override
    public void onTrainingInfoReceived(int record, int potentialTp) {
        this.record = record;
        this.potential = potentialTp;
    }

    @Override
    public void onRewardReceived(int tpGranted, int record) {
        this.earned = tpGranted;
        this.record = record;
        phase = Phase.DONE;
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        switch (phase) {
            case READY -> {
                drawWrappedOnPanel(g, Component.translatable("screen.zenkai.training.target_help"), panelTop + 24, 0xFF4A3726);
                TrainingWidgets.footer(g, font, panelLeft, panelTop, BG_H - footerH() + 20, potential, record);
            }
            case PLAYING -> drawCentered(g, Component.translatable("screen.zenkai.training.hits")
                    .append(": " + hits + " / " + shown), panelTop + 14, 0xFF4A3726);
            case WAITING, DONE -> TrainingWidgets.result(g, font, panelLeft, panelTop, BG_W, BG_H - footerH() + 20, earned, record,
                    Component.translatable("screen.zenkai.training.hits").append(": " + hits + " / " + TrainingPacket.TARGETS));
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }
}

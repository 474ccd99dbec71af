/*
 * Runs a timed training minigame as a four-phase state machine. READY asks the server for info and
 * shows help, potential and record. Confirming resets the counters, calls start, switches to
 * PLAYING and sends START. tick then advances the session until the mode's duration, sends REDEEM
 * with the hit count and enters WAITING. The server's reward reply moves it to DONE. Phase changes
 * through confirm and timeout rebuild the widgets, so each phase's controls come from init.
 * Subclasses supply the playing controls, the per-tick logic, the drawing and the hit total.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.widgets.TrainingWidgets;
import com.beltatix.zenkai.feature.training.TrainingPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Minijuego de entrenamiento con tiempo: antes se ven el potencial y el récord, confirmar empieza la
 * sesión y, pasados {@link TrainingPacket#durationTicks} ticks, se cobra el TP de los aciertos.
 */
abstract class TimedTrainingScreen extends ZenkaiPanelScreen implements TrainingMinigameScreen {

    protected enum Phase { READY, PLAYING, WAITING, DONE }

    private final String mode;
    protected Phase phase = Phase.READY;
    protected int elapsed, hits;
    /**
     * Boxed so that null means the server has not replied yet; footer and result receive these
     * values possibly null.
     */
    private Integer potential, record, earned;

    protected TimedTrainingScreen(String mode) {
        super(Component.translatable("screen.zenkai.training." + mode), new TrainingHubScreen());
        this.mode = mode;
    }

    /** Controles de la sesión en juego. */
    protected abstract void initPlaying();

    /** Prepara una sesión nueva. */
    protected void start() {}

    /** Un tick de juego, antes de contarlo en {@link #elapsed}. */
    protected void playTick() {}

    protected abstract void renderPlaying(GuiGraphics g);

    /** Aciertos posibles de la sesión. */
    protected abstract int total();

    @Override
    protected void initContent() {
        // INFO is sent only while no potential has arrived, so re-running init before and after
        // the reply does not request it again.
        if (phase == Phase.READY && potential == null) send(TrainingPacket.Action.INFO, 0);
        if (phase == Phase.PLAYING) initPlaying();
    }

    private void send(TrainingPacket.Action action, int value) {
        PacketDistributor.sendToServer(new TrainingPacket(mode, action, value));
    }

    /**
     * Clearing and re-running init rebuilds the footer too, and the confirm button exists only
     * while phase is READY.
     */
    private void rebuild() {
        clearWidgets();
        init();
    }

    @Override
    protected boolean hasConfirm() { return phase == Phase.READY; }

    /** Confirmar empieza la sesión. */
    @Override
    protected void onConfirm() {
        // The counters are zeroed before start() so a subclass preparing the session sees a clean
        // count.
        elapsed = hits = 0;
        start();
        phase = Phase.PLAYING;
        send(TrainingPacket.Action.START, 0);
        rebuild();
    }

    @Override
    public void tick() {
        if (phase != Phase.PLAYING) return;
        playTick();
        // elapsed is pre-incremented, so with a duration of 200 the REDEEM goes out on the 200th
        // playing tick. Leaving PLAYING makes later ticks return early, so REDEEM is sent once per
        // session.
        if (++elapsed >= TrainingPacket.durationTicks(mode)) {
            phase = Phase.WAITING;
            send(TrainingPacket.Action.REDEEM, hits);
            rebuild();
        }
    }

    @Override
    public void onTrainingInfoReceived(int record, int potentialTp) {
        this.record = record;
        this.potential = potentialTp;
    }

    @Override
    public void onRewardReceived(int tpGranted, int record) {
        // Until this reply arrives, earned stays null while WAITING shows the result view.
        this.earned = tpGranted;
        this.record = record;
        phase = Phase.DONE;
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        switch (phase) {
            case READY -> {
                drawWrappedOnPanel(g, Component.translatable("screen.zenkai.training." + mode + "_help"), panelTop + 24, 0xFF4A3726);
                TrainingWidgets.footer(g, font, panelLeft, panelTop, BG_H - footerH() + 20, potential, record);
            }
            case PLAYING -> renderPlaying(g);
            // The hits line reads, for example, "Hits: 7 / 10", using the subclass's total().
            case WAITING, DONE -> TrainingWidgets.result(g, font, panelLeft, panelTop, BG_W, BG_H - footerH() + 20, earned, record,
                    Component.translatable("screen.zenkai.training.hits").append(": " + hits + " / " + total()));
        }
    }

    /**
     * Returning false keeps the game ticking while the screen is open, which the session timer in
     * tick() depends on.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}

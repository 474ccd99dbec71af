package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.widgets.TrainingWidgets;
import com.beltatix.zenkai.client.training.MeditationChart;
import com.beltatix.zenkai.feature.training.TrainingPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Meditación: un ritmo de notas en carriles; pulsar el carril de cada nota a su tiempo la acierta.
 * Al acabar el chart se cobra el TP de los aciertos.
 */
public class MeditationScreen extends ZenkaiPanelScreen implements TrainingMinigameScreen {

    private static final int LANES = 4, WINDOW = 3;

    private enum Phase { READY, PLAYING, WAITING, DONE }

    private Phase phase = Phase.READY;
    private MeditationChart chart;
    private boolean[] judged;
    private int elapsed, hits;
    private Integer potential, record, earned;

    public MeditationScreen() {
        super(Component.translatable("screen.zenkai.training.meditation"), new TrainingHubScreen());
    }

    /** Chart de una sesión: una nota cada {@link TrainingPacket#NOTE_GAP} ticks, en carriles al azar. */
    static MeditationChart chart(long seed) {
        Random rnd = new Random(seed);
        List<MeditationChart.MeditationNote> notes = new ArrayList<>();
        for (int i = 0; i < TrainingPacket.NOTES; i++) {
            notes.add(new MeditationChart.MeditationNote((TrainingPacket.NOTE_LEAD + i * TrainingPacket.NOTE_GAP) * 50, rnd.nextInt(LANES)));
        }
        return new MeditationChart("meditation", TrainingPacket.durationTicks(TrainingPacket.MEDITATION) * 50, LANES, "normal", notes);
    }

    @Override
    protected void initContent() {
        if (phase == Phase.READY && potential == null) {
            PacketDistributor.sendToServer(new TrainingPacket(TrainingPacket.MEDITATION, TrainingPacket.Action.INFO, 0));
        }
        if (phase != Phase.PLAYING) return;
        int w = (BG_W - 2 * PAD - (LANES - 1) * 6) / LANES;
        for (int l = 0; l < LANES; l++) {
            int lane = l;
            addRenderableWidget(Button.builder(Component.literal(Integer.toString(l + 1)), b -> press(lane))
                    .bounds(panelLeft + PAD + l * (w + 6), panelTop + 150, w, 20).build());
        }
    }

    @Override
    protected boolean hasConfirm() { return phase == Phase.READY; }

    /** Confirmar empieza la sesión. */
    @Override
    protected void onConfirm() {
        chart = chart(System.nanoTime());
        judged = new boolean[chart.notes().size()];
        elapsed = hits = 0;
        phase = Phase.PLAYING;
        PacketDistributor.sendToServer(new TrainingPacket(TrainingPacket.MEDITATION, TrainingPacket.Action.START, 0));
        rebuild();
    }

    private void rebuild() {
        clearWidgets();
        init();
    }

    private int noteTick(int i) { return chart.notes().get(i).timeMs() / 50; }

    private void press(int lane) {
        for (int i = 0; i < judged.length; i++) {
            if (!judged[i] && chart.notes().get(i).lane() == lane && Math.abs(noteTick(i) - elapsed) <= WINDOW) {
                judged[i] = true;
                hits++;
                return;
            }
        }
        // Pulsar sin nota rompe la concentración: se pierde un acierto.
        hits = Math.max(0, hits - 1);
    }

    @Override
    public void tick() {
        if (phase != Phase.PLAYING) return;
        elapsed++;
        if (elapsed * 50 >= chart.durationMs()) {
            phase = Phase.WAITING;
            PacketDistributor.sendToServer(new TrainingPacket(TrainingPacket.MEDITATION, TrainingPacket.Action.REDEEM, hits));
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
        this.earned = tpGranted;
        this.record = record;
        phase = Phase.DONE;
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        switch (phase) {
            case READY -> {
                drawWrappedOnPanel(g, Component.translatable("screen.zenkai.training.meditation_help"), panelTop + 24, 0xFF4A3726);
                TrainingWidgets.footer(g, font, panelLeft, panelTop, BG_H - footerH() + 20, potential, record);
            }
            case PLAYING -> {
                drawCentered(g, Component.translatable("screen.zenkai.training.hits").append(": " + hits + " / " + judged.length), panelTop + 24, 0xFF4A3726);
                int shown = 0;
                for (int i = 0; i < judged.length && shown < 3; i++) {
                    int in = noteTick(i) - elapsed;
                    if (judged[i] || in < -WINDOW) continue;
                    drawCentered(g, Component.translatable("screen.zenkai.training.next_note")
                            .append(": " + (chart.notes().get(i).lane() + 1) + " (" + in + ")"), panelTop + 44 + shown++ * 12, 0xFF2E6B26);
                }
            }
            case WAITING, DONE -> TrainingWidgets.result(g, font, panelLeft, panelTop, BG_W, BG_H - footerH() + 20, earned, record,
                    Component.translatable("screen.zenkai.training.hits").append(": " + hits + " / " + judged.length));
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }
}

/*
 * Rhythm game inside a timed training session. start builds a chart of evenly spaced notes in
 * random lanes. Four lane buttons judge each press against the session's elapsed tick and add to
 * hits. total reports the note count. Rendering lists up to three pending notes with the ticks
 * left until each.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.training.MeditationChart;
import com.beltatix.zenkai.feature.training.TrainingPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Meditación: un ritmo de notas en carriles; pulsar el carril de cada nota a su tiempo la acierta.
 * Al acabar el chart se cobra el TP de los aciertos.
 */
public class MeditationScreen extends TimedTrainingScreen {

    /**
     * WINDOW is how many ticks before or after a note's tick a press still counts.
     */
    private static final int LANES = 4, WINDOW = 3;

    private MeditationChart chart;
    private boolean[] judged;

    public MeditationScreen() {
        super(TrainingPacket.MEDITATION);
    }

    /** Chart de una sesión: una nota cada {@link TrainingPacket#NOTE_GAP} ticks, en carriles al azar. */
    static MeditationChart chart(long seed) {
        // java.util.Random gives the same lanes for the same seed.
        Random rnd = new Random(seed);
        List<MeditationChart.MeditationNote> notes = new ArrayList<>();
        for (int i = 0; i < TrainingPacket.NOTES; i++) {
            // Note i falls at NOTE_LEAD + i * NOTE_GAP ticks, stored in milliseconds at 50 ms per
            // tick.
            notes.add(new MeditationChart.MeditationNote((TrainingPacket.NOTE_LEAD + i * TrainingPacket.NOTE_GAP) * 50, rnd.nextInt(LANES)));
        }
        return new MeditationChart("meditation", TrainingPacket.durationTicks(TrainingPacket.MEDITATION) * 50, LANES, "normal", notes);
    }

    @Override
    protected void initPlaying() {
        // Inner panel width minus three 6 px gaps, split evenly among the four lanes.
        int w = (BG_W - 2 * PAD - (LANES - 1) * 6) / LANES;
        for (int l = 0; l < LANES; l++) {
            int lane = l;
            addRenderableWidget(Button.builder(Component.literal(Integer.toString(l + 1)), b -> press(lane))
                    .bounds(panelLeft + PAD + l * (w + 6), panelTop + 150, w, 20).build());
        }
    }

    @Override
    protected void start() {
        // A new seed each session gives a different lane order every time.
        chart = chart(System.nanoTime());
        // One flag per note, so a note can be hit only once; total and press both read its length.
        judged = new boolean[chart.notes().size()];
    }

    @Override
    protected int total() { return judged.length; }

    /**
     * Turns milliseconds back into ticks by integer division.
     */
    private int noteTick(int i) { return chart.notes().get(i).timeMs() / 50; }

    private void press(int lane) {
        for (int i = 0; i < judged.length; i++) {
            // Takes the first unjudged note in this lane within the window: a note at tick 60
            // counts for presses at ticks 57 to 63.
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
    protected void renderPlaying(GuiGraphics g) {
        drawCentered(g, Component.translatable("screen.zenkai.training.hits").append(": " + hits + " / " + judged.length), panelTop + 24, 0xFF4A3726);
        int shown = 0;
        for (int i = 0; i < judged.length && shown < 3; i++) {
            int in = noteTick(i) - elapsed;
            // Skips notes already hit and notes more than WINDOW ticks past. A slightly negative
            // count still shows, since that note can still be hit.
            if (judged[i] || in < -WINDOW) continue;
            drawCentered(g, Component.translatable("screen.zenkai.training.next_note")
                    .append(": " + (chart.notes().get(i).lane() + 1) + " (" + in + ")"), panelTop + 44 + shown++ * 12, 0xFF2E6B26);
        }
    }
}

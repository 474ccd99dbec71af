package com.beltatix.zenkai.client.gui.widgets;

import com.beltatix.zenkai.config.ClientConfig;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Contextual tutorial for a screen: a dim layer (with a spotlight cut out) plus a
 * text box that moves from element to element. Steps resolve their target rect
 * through a {@link Supplier} so they track layout changes between frames. It can
 * start by itself the first time the screen appears; any click advances (or ends
 * it), {@code Esc} skips.
 */
public final class TutorialOverlay {

    /**
     * rect yields {x, y, width, height} in screen pixels, or null for no spotlight. It is queried
     * every frame.
     */
    public record Step(Component title, Component body, Supplier<int @Nullable []> rect,
                        @Nullable Runnable onEnter) {
        public Step(Component title, Component body, Supplier<int @Nullable []> rect) {
            this(title, body, rect, null);
        }

        @Nullable
        public Runnable onEnter() {
            return onEnter;
        }
    }

    private final String id;
    private final List<Step> steps;
    /**
     * -1 means inactive, and finish() resets to it.
     */
    private int index = -1;

    public TutorialOverlay(String id, List<Step> steps) {
        this.id = id;
        this.steps = steps;
    }

    public boolean active() {
        return index >= 0 && index < steps.size();
    }

    /** Starts from the first step. */
    public void start() {
        // An empty step list leaves the overlay inactive. Unlike finish, it doesn't mark the
        // tutorial as seen.
        index = steps.isEmpty() ? -1 : 0;
        enter();
    }

    private void enter() {
        if (!active()) return;
        Runnable r = steps.get(index).onEnter();
        if (r != null) r.run();
    }

    /** Starts automatically if this screen's tutorial was never seen. */
    public void startIfFirstTime() {
        if (!ClientConfig.tutorialSeen(id)) start();
    }

    private void finish() {
        index = -1;
        ClientConfig.markTutorialSeen(id);
    }

    /** Any click advances; the last step ends the tutorial. Returns true if consumed. */
    public boolean mouseClicked() {
        if (!active()) return false;
        index++;
        // Both running past the last step and Esc mark the tutorial as seen, so startIfFirstTime
        // won't show it again.
        if (index >= steps.size()) finish();
        else enter();
        return true;
    }

    /** {@code Esc} skips; {@code Enter}/{@code Space}/{@code →} advance. True if consumed. */
    public boolean keyPressed(int key) {
        if (!active()) return false;
        if (key == GLFW.GLFW_KEY_ESCAPE) { finish(); return true; }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_RIGHT) {
            return mouseClicked();
        }
        return true; // swallow everything else while the tutorial is up
    }

    // ── Drawing ────────────────────────────────────────────────────────────────

    private static final int BOX_W = 200;
    private static final int DIM = 0xB0000000; // ~69 % black
    private static final int BOX_BG = 0xF0100C1C;
    private static final int BOX_BORDER = 0xFFE8901C;

    /** Draws over the whole screen. The spotlight hole is added by dimming four strips. */
    public void render(GuiGraphics g, Font font, int screenW, int screenH) {
        if (!active()) return;
        Step step = steps.get(index);
        int[] rect = step.rect().get();
        PoseStack pose = g.pose();
        pose.pushPose();
        // Lifts everything to z 500 so the dim layer and the box draw over the screen's widgets.
        pose.translate(0, 0, 500);

        // Cut rect: `rect == null` → the whole screen gets dimmed and the text
        // box is centred.
        int x1;
        int y1;
        int x2;
        int y2;
        if (rect == null) {
            g.fill(0, 0, screenW, screenH, DIM);
        } else {
            // x2/y2 are the exclusive far edges. The side strips below span only y1..y2, so the
            // corners aren't dimmed twice.
            x1 = rect[0];
            y1 = rect[1];
            x2 = rect[0] + rect[2];
            y2 = rect[1] + rect[3];
            // Four strips around the hole.
            g.fill(0, 0, screenW, y1, DIM); // top
            g.fill(0, y2, screenW, screenH, DIM); // bottom
            g.fill(0, y1, x1, y2, DIM); // left
            g.fill(x2, y1, screenW, y2, DIM); // right
            // Pulsing highlight ring so the eye lands there.
            double t = (Util.getMillis() % 1200L) / 1200.0;
            // t runs from 0 to 1 every 1200 ms, so alpha swings between 120 and 255.
            int a = (int) (120 + 135 * (0.5 + 0.5 * Math.sin(t * Math.PI * 2.0)));
            int c = (a << 24) | 0xFFC94A;
            // The one-pixel ring lies just outside the hole, so the target itself stays uncovered.
            g.fill(x1 - 1, y1 - 1, x2 + 1, y1, c);
            g.fill(x1 - 1, y2, x2 + 1, y2 + 1, c);
            g.fill(x1 - 1, y1, x1, y2, c);
            g.fill(x2, y1, x2 + 1, y2, c);
        }

        // Text box near the spotlight (or screen-centred when there is none).
        List<FormattedCharSequence> body = font.split(step.body(), BOX_W - 10);
        Component footer = Component.translatable("screen.zenkai.tutorial.footer", index + 1, steps.size());
        // Height is title row 17, plus 10 per body line, a 4 gap, 10 for the footer and 4 of
        // bottom padding. Three body lines give 65.
        int boxH = 17 + body.size() * 10 + 4 + 10 + 4;
        int bx;
        int by;
        if (rect == null) {
            bx = (screenW - BOX_W) / 2;
            by = (screenH - boxH) / 2;
        } else {
            // Centred horizontally on the target, kept 4 pixels inside the screen edges.
            bx = Math.max(4, Math.min(screenW - BOX_W - 4, rect[0] + rect[2] / 2 - BOX_W / 2));
            by = rect[1] + rect[3] + 6;
            // Flips above the target when below would overflow. The clamp after it still keeps the
            // box on screen when neither side fits.
            if (by + boxH > screenH - 4) by = rect[1] - boxH - 6;
            by = Math.max(4, Math.min(screenH - boxH - 4, by));
        }
        x1 = bx;
        y1 = by; // reuse as box origin
        // Dark outer edge, then the orange border, then the fill, each inset by one pixel.
        g.fill(x1 - 1, y1 - 1, x1 + BOX_W + 1, y1 + boxH + 1, 0xFF1A0C04);
        g.fill(x1, y1, x1 + BOX_W, y1 + boxH, BOX_BORDER);
        g.fill(x1 + 1, y1 + 1, x1 + BOX_W - 1, y1 + boxH - 1, BOX_BG);

        int ty = y1 + 5;
        g.drawString(font, step.title(), x1 + 5, ty, 0xFFFFE070, true);
        ty += 11;
        for (FormattedCharSequence line : body) {
            g.drawString(font, line, x1 + 5, ty, 0xFFE0DCEC, true);
            ty += 10;
        }
        ty += 4;
        g.drawString(font, footer, x1 + 5, ty, 0xFFA8A4B8, true);
        pose.popPose();
    }
}

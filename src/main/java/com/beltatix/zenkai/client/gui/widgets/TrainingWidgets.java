package com.beltatix.zenkai.client.gui.widgets;

import com.beltatix.zenkai.client.gui.NineSlice;
import com.beltatix.zenkai.client.gui.PanelText;
import com.beltatix.zenkai.util.ZenkaiNumbers;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Composite widgets shared by the training windows: the two-button {@link OptionChip},
 * the plate badges and the reward reveal, all drawn on the plate atlas. Pure drawing,
 * no state of its own.
 */
public final class TrainingWidgets {

    private TrainingWidgets() {}

    /** An option row drawn on the plate: {@code ‹} and {@code ›} arrows bound to caller lambdas. */
    public static final class OptionChip extends AbstractWidget {
        private final Component label;
        private final Supplier<Component> value;
        /**
         * Null makes this a one-way row: every click calls next, and only the › hint is drawn.
         */
        private final @Nullable Runnable prev;
        private final Runnable next;
        private final int labelInset;

        /** Row with explicit size and label inset. */
        public OptionChip(int x, int y, int w, int h, Component label, Supplier<Component> value,
                          @Nullable Runnable prev, Runnable next, int labelInset) {
            super(x, y, w, h, label);
            this.label = label;
            this.value = value;
            this.prev = prev;
            this.next = next;
            this.labelInset = labelInset;
        }

        /** Row with the default chip size and inset. */
        public OptionChip(int x, int y, Component label, Supplier<Component> value,
                          @Nullable Runnable prev, Runnable next) {
            this(x, y, CHIP_W, CHIP_H, label, value, prev, next, CHIP_GAP);
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.getInstance().font;
            NineSlice.plateFrame(g, getX(), getY(), width, height);
            // Centres an 8-pixel text line with a 1-pixel nudge. For the default height 18 this
            // gives y + 6.
            int ty = getY() + (height - 8) / 2 + 1;
            PanelText.onDark(g, font, label, getX() + labelInset, ty, 0xFFAAAAAA);
            // Right edge of the arrow area, 8 pixels in from the frame.
            int right = getX() + width - 8;
            Component v = value.get();
            if (prev == null) { // One-way row: whole-row click, ›-only hint.
                int c = isHoveredOrFocused() ? 0xFFFFD966 : 0xFFFFC94A;
                PanelText.onDark(g, font, Component.literal("›"), right - 4, ty, c);
                PanelText.rightOnDark(g, font, v, right - 12, ty, 0xFFFFFFFF);
                return;
            }
            // Two arrows with the cycled value centred between them.
            boolean overLeft = isMouseOver(mouseX, mouseY) && mouseX < splitX();
            boolean overRight = isMouseOver(mouseX, mouseY) && mouseX >= splitX();
            // The left arrow sits 84 pixels left of the right one. The value is centred between
            // them, at right - 41.
            int left = right - 84;
            PanelText.onDark(g, font, Component.literal("‹"), left, ty, overLeft ? 0xFFFFD966 : 0xFFFFC94A);
            PanelText.onDark(g, font, Component.literal("›"), right - font.width("›") + 1, ty, overRight ? 0xFFFFD966 : 0xFFFFC94A);
            PanelText.centeredOnDark(g, font, v, (left + right) / 2 + 1, ty, 0xFFFFFFFF);
        }

        /**
         * The click split is at right - 42, halfway between the two arrows. For the default width
         * 208 both give x + 158.
         */
        private int splitX() {
            return getX() + width - 50;
        }

        @Override
        public void onClick(double mouseX, double mouseY, int button) {
            // With no prev handler every click goes to next, wherever it lands.
            if (prev == null || mouseX >= splitX()) {
                next.run();
            } else {
                prev.run();
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput out) {
            defaultButtonNarrationText(out);
        }
    }

    /** Plate-frame badge with a plate-icon glyph and a right-aligned value. */
    public static void badge(GuiGraphics g, Font font, int x, int y, int w,
                             int glyphU, int glyphV, Component label, Component value, int valueColor) {
        NineSlice.plateFrame(g, x, y, w, BADGE_H);
        // Glyph only when glyph, label and value all fit in the width.
        boolean withGlyph = 14 + font.width(label) + 6 + font.width(value) + 4 <= w;
        if (withGlyph) {
            // Draws the 16x16 atlas cell at glyphU/glyphV scaled down to 8x8. The atlas is
            // 256x128.
            g.blit(NineSlice.PLATE_TEX, x + 3, y + 4, 8, 8, glyphU, glyphV, 16, 16, 256, 128);
        }
        PanelText.onDark(g, font, label, x + (withGlyph ? 14 : 5), y + 4, 0xFFAAAAAA);
        PanelText.rightOnDark(g, font, value, x + w - 4, y + 4, valueColor);
    }

    // ── Reward reveal ─────────────────────────────────────────────────────────

    /**
     * Result block inside the central panel: the earned-TP amount, an optional
     * detail line, a "new record" announcement and the record badge.
     * {@code null} values render as "…".
     */
    public static void result(GuiGraphics g, Font font, int panelLeft, int panelTop,
                              int panelW, int panelH,
                              @Nullable Integer earned, @Nullable Integer record, @Nullable Component detail) {
        int cx = panelLeft + panelW / 2;

        // Earned amount, drawn at triple scale.
        PanelText.centeredOnPanel(g, font, Component.translatable("screen.zenkai.training.earned"),
                cx, panelTop + 44, 0xFF8A755E);
        Component gained = earned == null ? Component.literal("…")
                : Component.translatable("screen.zenkai.training.gained", earned);
        // Scaling about the translated origin keeps the text centred on cx. An offset of minus
        // half the unscaled width becomes minus half the drawn width after the ×3. The push/pop
        // pair keeps the scale from reaching later draws.
        g.pose().pushPose();
        g.pose().translate(cx, panelTop + 58, 0);
        g.pose().scale(3f, 3f, 1f);
        g.drawString(font, gained, -font.width(gained) / 2, 0, 0xFF2E6B26, false);
        g.pose().popPose();
        if (detail != null) {
            // Optional breakdown under the earned amount.
            PanelText.centeredOnPanel(g, font, detail, cx, panelTop + 86, 0xFF4A3726);
        }
        // Announce a new personal best when the earned amount equals the record.
        if (earned != null && earned > 0 && earned.equals(record)) {
            int w = 128;
            int y = panelTop + 100;
            NineSlice.plateFrame(g, cx - w / 2, y, w, BADGE_H);
            PanelText.centeredOnDark(g, font, Component.translatable("screen.zenkai.training_hub.new_record"),
                    cx, y + 4, 0xFFFFD966);
        }

        // Record badge near the footer.
        badge(g, font, panelLeft + BADGE_SOLO_X, panelTop + panelH - 62, BADGE_SOLO_W,
                GLYPH_RECORD_U, GLYPH_RECORD_V, Component.translatable("screen.zenkai.training.record"),
                record == null ? Component.literal("…")
                        : Component.translatable("screen.zenkai.training.tp", ZenkaiNumbers.screen(record)),
                0xFFFFFFFF);
    }

    // ── Footer badges ─────────────────────────────────────────────────────────

    /** Static plate chip: label left, value right. */
    public static void staticChip(GuiGraphics g, Font font, int x, int y, Component label, Component value) {
        NineSlice.plateFrame(g, x, y, CHIP_W, CHIP_H);
        // Same centring as OptionChip, giving y + 6 for the 18-pixel chip.
        int ty = y + (CHIP_H - 8) / 2 + 1;
        PanelText.onDark(g, font, label, x + CHIP_GAP, ty, 0xFFAAAAAA);
        PanelText.rightOnDark(g, font, value, x + CHIP_W - 8, ty, 0xFFFFFFFF);
    }

    /**
     * Footer badges — potential above record, anchored to the panel's bottom.
     * {@code null} values render as "…".
     */
    public static void footer(GuiGraphics g, Font font, int panelLeft, int panelTop, int panelH,
                              @Nullable Integer potential, @Nullable Integer record) {
        int x = panelLeft + TrainingWidgets.CHIP_X;
        int yRecord = panelTop + panelH - 62;
        // The potential badge sits 22 pixels above the record badge. The record badge's y (panel
        // bottom - 62) matches the one used in result.
        TrainingWidgets.badge(g, font, x, yRecord - TrainingWidgets.BADGE_STEP, TrainingWidgets.CHIP_W, TrainingWidgets.GLYPH_TP_U, TrainingWidgets.GLYPH_TP_V,
                Component.translatable("screen.zenkai.training.potential"),
                Component.translatable("screen.zenkai.training.tp", potential != null ? potential : "…"), 0xFFFFD966);
        TrainingWidgets.badge(g, font, x, yRecord, TrainingWidgets.CHIP_W, TrainingWidgets.GLYPH_RECORD_U, TrainingWidgets.GLYPH_RECORD_V,
                Component.translatable("screen.zenkai.training.record"),
                Component.translatable("screen.zenkai.training.tp", record != null ? ZenkaiNumbers.screen(record) : "…"), 0xFFFFFFFF);
    }

    // ── Shared plate coordinates ──────────────────────────────────────────────

    public static final int CHIP_X = 24, CHIP_W = 208, CHIP_H = 18, CHIP_GAP = 6;
    public static final int BADGE_W = 208, BADGE_H = 16, BADGE_STEP = 22;
    /** Width and x offset of a lone badge. */
    public static final int BADGE_SOLO_W = 140, BADGE_SOLO_X = 58;
    /** Plate icon glyph origins in the atlas. */
    public static final int GLYPH_TP_U = 184, GLYPH_TP_V = 48;
    public static final int GLYPH_RECORD_U = 232, GLYPH_RECORD_V = 32;
}

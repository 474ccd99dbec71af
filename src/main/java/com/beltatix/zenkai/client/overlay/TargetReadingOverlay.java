package com.beltatix.zenkai.client.overlay;

import com.beltatix.zenkai.client.LockOnClientState;
import com.beltatix.zenkai.feature.combat.SenseKiMode;
import com.beltatix.zenkai.feature.sense.SenseKiDataPacket;
import com.beltatix.zenkai.util.ZenkaiNumbers;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * The Ki Sense READING panel for the locked-on target: header (with boss badge), strength label,
 * body bar with percentage and numbers, Ki/Stamina tier pips, active-state rows and a pulsing
 * threat cue. Positioned by {@link ReadingHudLayout}.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class TargetReadingOverlay {

    private TargetReadingOverlay() {}

    /** Total rendered width (px): 2px accent stripe + 6px pad + a 114px content column + 6px pad. */
    public static final int WIDTH = 128;

    private static final int W = WIDTH;
    private static final int PAD = 6;

    private static final int STRIPE = 2;
    private static final int BAR_H = 4;
    private static final int PIPS = 4, PIP_W = 12, PIP_GAP = 2;
    private static final int LINE = 10; // vertical row rhythm

    private static final int LABEL_W = 22; // label column before the pips
    private static final int C_BG = 0xD9151D27, C_GOLD = 0xFFD8A64D, C_TEXT = 0xFFE9F5F2, C_CYAN = 0xFF63C8D6,
            C_CORAL = 0xFFE78C68;
    private static final int C_VIOLET = 0xFF8B91CF, C_DIM = 0xFF9BAFB9, C_TRACK = 0xFF2F434E;
    // charging (1) | transformed (2) | suppressing (4) | in combat (8) | transforming (64)
    private static final int STATE_MASK = 0x4F;

    /** Height of the sample panel drawn by {@link #drawSample}. */
    public static final int SAMPLE_HEIGHT = 112;

    private static final String[] STRENGTH_KEYS = {
            "hud.zenkai.ki_sense.strength.inferior", "hud.zenkai.ki_sense.strength.comparable",
            "hud.zenkai.ki_sense.strength.superior", "hud.zenkai.ki_sense.strength.overwhelming",
    };

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui) return;
        if (SenseKiClientState.mode() == SenseKiMode.OFF) return;
        // Below sense level 5 the reading panel stays hidden even when a reading exists.
        if (SenseKiClientState.level() < 5) return;
        SenseKiDataPacket.TargetReading r = SenseKiClientState.reading();
        // Only the reading for the current lock-on target is shown.
        if (r == null || r.entityId() != LockOnClientState.targetId()) return;
        SenseKiDataPacket.Entry en = SenseKiClientState.entry(r.entityId());
        // A reading is shown only when its entity also has an entry, which supplies the flags,
        // strength and boss badge.
        if (en == null) return;

        GuiGraphics g = e.getGuiGraphics();
        Font font = mc.font;
        int flags = en.flags();
        boolean threat = en.has(32); // threat flag
        int lines = 3; // header, strength, body numbers
        // Tier rows only for resources the target has (absent ones are -1).
        int resourceLines = (r.kiTier() >= 0 ? 1 : 0) + (r.staminaTier() >= 0 ? 1 : 0);
        // Every active state gets its own row; with nothing active there is one "Stable" row.
        int stateRows = Integer.bitCount(flags & STATE_MASK); if (stateRows == 0) stateRows = 1;
        // The height must be known before layout places the panel. Its terms must match every ty
        // advance below. Example: no resources, no states, no threat gives 6+30+2+4+4+10+6-2 = 60.
        int h = PAD + lines * LINE + 2 + BAR_H + 4 + resourceLines * LINE + stateRows * LINE
                + (threat ? LINE : 0) + PAD - 2;
        ReadingHudLayout pos = ReadingHudLayout.current(g.guiWidth(), g.guiHeight(), h);
        int x = pos.x(), y = pos.y();

        g.fill(x, y, x + WIDTH, y + h, C_BG);
        g.fill(x, y, x + STRIPE, y + h, C_GOLD);
        // tw is 128 - 2 - 12 = 114 px of content.
        int tx = x + STRIPE + PAD, tw = WIDTH - STRIPE - 2 * PAD;

        int ty = y + PAD;
        g.drawString(font, Component.translatable("hud.zenkai.ki_sense.reading"), tx, ty, C_GOLD, false);
        if (en.has(16)) { // boss flag
            Component boss = Component.translatable("hud.zenkai.ki_sense.boss");
            g.drawString(font, boss, tx + tw - font.width(boss), ty, C_GOLD, false);
        }

        ty += LINE;
        // strengthLabel must return 0..3 to index the four keys.
        g.drawString(font, Component.translatable(STRENGTH_KEYS[SenseKiOverlayRenderer.strengthLabel(en.strength())]),
                tx, ty, C_TEXT, false);

        // Body bar with a right-aligned percentage.
        ty += LINE + 2;
        // A non-positive max shows an empty bar and 0% rather than dividing by zero. For example,
        // body 750 of 1000 gives 0.75 and "75%".
        float frac = r.bodyMax() <= 0 ? 0f
                : Mth.clamp(r.body() / (float) r.bodyMax(), 0f, 1f);
        String pct = Math.round(frac * 100) + "%";
        // The bar leaves room for the widest possible percentage label.
        int barW = tw - font.width("100%") - 4;
        g.fill(tx, ty, tx + barW, ty + BAR_H, C_TRACK);
        int fw = Math.round(barW * frac);
        if (fw > 0) g.fill(tx, ty, tx + fw, ty + BAR_H,
                frac <= 0.25f ? C_CORAL : C_TEXT); // low body is coral
        // The text is lifted 2 px so it sits centred on the 4 px bar.
        g.drawString(font, pct, tx + tw - font.width(pct), ty - 2, C_TEXT, false);
        ty += BAR_H + 4;
        g.drawString(font, ZenkaiNumbers.format(r.body()) + " / " + ZenkaiNumbers.format(r.bodyMax()),
                tx, ty, C_DIM, false);

        // Resource tiers as pips.
        ty += LINE;
        if (r.kiTier() >= 0) {
            g.drawString(font, Component.translatable("hud.zenkai.ki_sense.ki"), tx, ty, C_DIM, false);
            pips(g, tx + LABEL_W, ty + PIP_GAP, r.kiTier(), C_CYAN);
            ty += LINE;
        }
        if (r.staminaTier() >= 0) {
            g.drawString(font, Component.translatable("hud.zenkai.ki_sense.stamina"), tx, ty, C_DIM, false);
            pips(g, tx + LABEL_W, ty + PIP_GAP, r.staminaTier(), C_GOLD);
            ty += LINE;
        }

        // Active states, one row each.
        ty = state(g, font, tx, ty, flags, 1,
                "hud.zenkai.ki_sense.state.charging", C_CYAN);
        ty = state(g, font, tx, ty, flags, 64,
                "hud.zenkai.ki_sense.state.transforming", C_GOLD);
        ty = state(g, font, tx, ty, flags, 2,
                "hud.zenkai.ki_sense.state.transformed", C_GOLD);
        ty = state(g, font, tx, ty, flags, 4,
                "hud.zenkai.ki_sense.state.suppressing", C_VIOLET);
        ty = state(g, font, tx, ty, flags, 8,
                "hud.zenkai.ki_sense.state.in_combat", C_TEXT);
        // All-clear row when no state is active.
        if ((flags & STATE_MASK) == 0) {
            g.drawString(font, Component.translatable("hud.zenkai.ki_sense.state.stable"),
                    tx, ty, C_DIM, false);
            ty += LINE;
        }

        if (threat) {
            // The pulse swings between 0.3 and 1.0. At 0.3 rad per tick one cycle takes about 21
            // ticks. Adding the partial tick keeps the motion smooth between ticks.
            float pulse = 0.65f + 0.35f * Mth.sin((mc.level.getGameTime()
                    + e.getPartialTick().getGameTimeDeltaPartialTick(true)) * 0.3f);
            int a = Mth.clamp(Mth.floor(pulse * 255), 0, 255);
            // The pulsing alpha goes over C_CORAL's RGB.
            g.drawString(font, Component.translatable("hud.zenkai.ki_sense.attention"), tx, ty, (a << 24) | (C_CORAL & 0xFFFFFF), false);
        }
    }

    /** A representative reading for previews — same layout, fixed sample contents. */
    public static void drawSample(GuiGraphics g, Font font, int x, int y) {
        int h = SAMPLE_HEIGHT;
        g.fill(x, y, x + WIDTH, y + h, C_BG);
        g.fill(x, y, x + STRIPE, y + h, C_GOLD);
        int tx = x + STRIPE + PAD, tw = WIDTH - STRIPE - 2 * PAD;
        int ty = y + PAD;
        g.drawString(font, Component.translatable("hud.zenkai.ki_sense.reading"), tx, ty, C_GOLD, false);
        ty += LINE;
        g.drawString(font, Component.translatable(STRENGTH_KEYS[2]), tx, ty, C_TEXT, false);
        ty += LINE + 2;
        // A 75% fill as the sample body bar.
        g.fill(tx, ty, tx + tw, ty + BAR_H, C_TRACK);
        // Integer math: 114 * 3 / 4 = 85 px filled.
        g.fill(tx, ty, tx + tw * 3 / 4, ty + BAR_H, C_TEXT);
        ty += BAR_H + 4;
        g.drawString(font, "750 / 1K", tx, ty, C_DIM, false);
        ty += LINE;
        g.drawString(font, Component.translatable("hud.zenkai.ki_sense.ki"), tx, ty, C_DIM, false);
        pips(g, tx + LABEL_W, ty + PIP_GAP, 3, C_CYAN);
        ty += LINE;
        g.drawString(font, Component.translatable("hud.zenkai.ki_sense.stamina"), tx, ty, C_DIM, false);
        pips(g, tx + LABEL_W, ty + PIP_GAP, 2, C_GOLD);
        ty += LINE;
        g.drawString(font, Component.translatable("hud.zenkai.ki_sense.state.stable"), tx, ty, C_DIM, false);
    }

    private static int state(GuiGraphics g, Font font, int x, int y, int flags, int bit,
                             String key, int color) {
        // Returning y unchanged lets callers chain rows without checking the bit themselves.
        if ((flags & bit) == 0) return y;
        g.drawString(font, Component.translatable(key), x, y, color, false);
        return y + LINE;
    }

    private static void pips(GuiGraphics g, int x, int y, int tier, int color) {
        for (int i = 0; i < PIPS; i++) {
            // Each pip steps 14 px, so four pips span 54 px. After the 22 px label this fits
            // inside the 114 px column.
            int px = x + i * (PIP_W + PIP_GAP);
            // A tier of 3 fills three pips and leaves one as track. Tiers of 4 or more fill all of
            // them, and 0 fills none.
            g.fill(px, y, px + PIP_W, y + BAR_H, i < tier ? color : C_TRACK);
        }
    }
}

package com.beltatix.zenkai.client.clash;

import com.beltatix.zenkai.client.render_and_model_entities.entity.PosedHumanoidGeoModel;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.technique.clash.ClashRosterPacket;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * The Clash HUD -- the clash bar, the fighters' cards above it, the core
 * between them and the result banner. Every sprite comes from
 * {@code clash_hud.png}; the coordinates below are its atlas.
 *
 * <p>The bar is horizontal below the crosshair, or vertical beside it when
 * the client config asks for it -- one texture, two poses.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class ClashBarOverlay {

    private ClashBarOverlay() {}

    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("zenkai",
            "textures/gui/hud/clash_hud.png");

    /** Atlas canvas. */
    private static final int TEX_W = 256;
    private static final int TEX_H = 64;

    // -- Row 1: the clash bar (y 0) ---------------------------------------

    /** Whole bar, frame included -- drawn at the origin, posed by rotation. */
    private static final int FRAME_W = 158;
    private static final int FRAME_H = 18;
    /** The interior, inside the frame's drawn border. */
    private static final int IN_X = 4;
    private static final int IN_Y = 3;
    private static final int IN_W = 150;
    private static final int IN_H = 12;
    /** Atlas row of the interior fill. */
    private static final int V_INTERIOR = 18;

    private static final int U_NEEDLE = 160;
    /** The needle once the press has landed. */
    private static final int U_NEEDLE_GOLD = 166;
    private static final int NEEDLE_W = 5;
    /** Needle height, taller than the interior. */
    private static final int NEEDLE_H = 22;

    /** Motion trail behind the moving needle. */
    private static final int U_TRAIL = 172;
    /** Full trail width; shorter trails take the right end of it. */
    private static final int TRAIL_W = 9;
    private static final int TRAIL_H = 12;

    // -- Row 2: chrome (y 32) ---------------------------------------------

    private static final int V_ROW2 = 32;
    private static final int U_CARD = 0;
    private static final int CARD = 30;

    /** Face size inside the card. */
    private static final int FACE = 24;

    private static final int U_CHECK = 32;
    private static final int CHECK = 11;

    private static final int U_VS = 44;
    private static final int VS_W = 13;
    private static final int VS_H = 9;

    private static final int U_BADGE = 60;
    private static final int BADGE_W = 32;
    private static final int BADGE_H = 12;

    private static final int U_CHEVRON = 94;
    private static final int CHEVRON_W = 5;
    private static final int CHEVRON_H = 7;

    /** Core frames, side by side. */
    private static final int U_CORE = 112;
    private static final int CORE = 16;

    /** Banner left cap. */
    private static final int U_BANNER_L = 224;
    /** Banner middle, tiled to fit the word. */
    private static final int U_BANNER_C = 230;
    /** Banner right cap. */
    private static final int U_BANNER_R = 234;
    private static final int BANNER_CAP = 6;
    private static final int BANNER_TILE = 4;
    private static final int BANNER_H = 16;

    /** Marker riding the split of the result rope. */
    private static final int U_DIAMOND = 242;
    private static final int DIAMOND = 7;

    // -- Palette ------------------------------------------------------------

    private static final int C_OFFWHITE = 0xffd9d9de;
    private static final int C_MUTED = 0xff74747f;
    private static final int C_GOLD = 0xffffd84a;
    private static final int C_COLD = 0xffe6f0ff;
    /** Lose banner tint. */
    private static final int C_LOSE_ACCENT = 0xffc07070;
    /** Timer below one second. */
    private static final int C_TIME_WARN = 0xffff6a5a;
    private static final int C_PLATE = 0x900c0c10;

    // -- Layout ---------------------------------------------------------------

    /** Gap between a card's center and screen center. */
    private static final int CARD_OFFSET = 70;
    private static final int CARD_TOP = 12;

    /** Horizontal pose: below the crosshair. */
    private static final int H_BAR_BELOW_CROSSHAIR = 56;
    /** Vertical pose: right of the crosshair. */
    private static final int V_BAR_RIGHT_OF_CROSSHAIR = 78;

    /** Largest GUI scale the HUD is drawn at. */
    private static final double HUD_SCALE = 2.0;

    /** Bar fade and slide-in after the start. */
    private static final float BAR_IN_TICKS = 4f;

    /** Press flash, before the needle turns gold. */
    private static final float FLASH_TICKS = 3f;

    /** Check-mark pop after a press. */
    private static final float CHECK_IN_TICKS = 5f;

    /** Displayed-number count-up after the result lands. */
    private static final float NUMBERS_TICKS = 8f;

    /** The rope's tween from balance to the score. */
    private static final float TUG_TICKS = 14f;

    /** Divisor turning the score difference into the rope's lead. */
    private static final int TUG_RANGE = 300;

    /**
     * Least lead on any decisive result, so even the narrowest win moves the
     * rope. Ties stay put.
     */
    private static final float TUG_MIN_LEAD = 0.12f;

    /** Core animation after the result lands. */
    private static final float CORE_RESULT_TICKS = 12f;

    /** Below this, the timer turns to the warning color. */
    private static final float TIMER_WARN_SECONDS = 1f;

    /** Gap between neighbouring card centers on one side. */
    private static final int HELPER_GAP = 44;
    /** The helpers' scale. */
    private static final float HELPER_SCALE = 0.75f;
    /** Name width budget for a helper card. */
    private static final int HELPER_NAME_W = 40;
    /** Name width budget for the two primary cards. */
    private static final int MAX_NAME_W = 64;

    // -- Entry point --------------------------------------------------------

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui) return;
        // Everything below reads params() without a null check, for the duration and the speed.
        if (!ClashClientState.active() || ClashClientState.params() == null) return;

        GuiGraphics g = e.getGuiGraphics();
        long now = mc.level.getGameTime();
        float partial = e.getPartialTick().getGameTimeDeltaPartialTick(false);
        double t = now + partial;

        // Render at an effective scale that never exceeds 2, whatever the
        // real GUI scale is.
        double realScale = mc.getWindow().getGuiScale();
        // Caps the effective scale at 2. At GUI scale 4, k = 2 / 4 = 0.5; at scale 1 or 2, k = 1
        // and nothing changes.
        float k = (float) (Math.min(HUD_SCALE, realScale) / realScale);
        g.pose().pushPose();
        g.pose().scale(k, k, 1f);
        // Width and height are measured in the scaled space, so every layout below centers
        // correctly. At k = 0.5 a 480-wide GUI gives w = 960.
        int w = Math.round(g.guiWidth() / k);
        int h = Math.round(g.guiHeight() / k);
        // Only style 1 is vertical; any other value gives the horizontal pose.
        boolean vertical = ClientConfig.clashBarStyle() == 1;

        // Pin the GL blend state instead of inheriting it.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        int res = ClashClientState.result();
        // Contact is the window after the clash arrives but before it starts; a result ends it.
        boolean contact = res < 0 && ClashClientState.beforeStart(now);

        drawCards(g, mc, w, t);
        drawCore(g, w, t, contact);

        // The bar: horizontal below the crosshair, or vertical beside it.
        int barCx = vertical ? w / 2 + V_BAR_RIGHT_OF_CROSSHAIR : w / 2;
        int barCy = vertical ? h / 2 : h / 2 + H_BAR_BELOW_CROSSHAIR;
        int halfAlong = FRAME_W / 2;
        int halfAcross = FRAME_H / 2;
        int top = barCy - (vertical ? halfAlong : halfAcross);
        int bottom = barCy + (vertical ? halfAlong : halfAcross);

        Font font = mc.font;

        if (contact) {
            drawContactTitle(g, font, w, t);
        } else if (res >= 0) {
            // The result: the settled rope, the banner and, for teams, the totals.
            drawBar(g, barCx, barCy, vertical, 1f, 0f, true, t);
            drawBanner(g, font, w, res, t);
            drawTeamTotals(g, font, w, res, t);
        } else {
            // in rises from 0 to 1 over BAR_IN_TICKS (4), and the slide shrinks from 6 px to 0
            // with it.
            float in = clamp01((float) ClashClientState.elapsed(now, partial) / BAR_IN_TICKS);
            // Fade in while sliding into place across the bar's thickness.
            drawBar(g, barCx, barCy, vertical, in, (1f - in) * 6f, false, t);

            // The badge row sits 4 px above the bar's top edge. In the vertical pose that edge is
            // 79 px above the center.
            int rowY = top - BADGE_H - 4;
            Component timer = timerText(now, partial);
            int timerCol = withAlpha(timerColor(now, partial), in);
            if (vertical) {
                // Badge centered above the bar, the timer above the badge.
                int bw = speedBadgeWidth(font);
                drawSpeedBadge(g, font, barCx - bw / 2, rowY, in);
                plate(g, font, timer, barCx, rowY - 12, in);
                g.drawCenteredString(font, timer, barCx, rowY - 12, timerCol);
            } else {
                // Above the bar: badge left, countdown right.
                int left = barCx - FRAME_W / 2;
                int right = barCx + FRAME_W / 2;
                drawSpeedBadge(g, font, left, rowY, in);
                int tw = font.width(timer);
                // The timer is right-aligned at the frame's right edge, so its plate centers at
                // right - tw / 2.
                plate(g, font, timer, right - tw / 2, rowY + 2, in);
                g.drawString(font, timer, right - tw, rowY + 2, timerCol);
            }

            // The hint turns to "waiting" once the player pressed or their bar ran out.
            boolean waiting = ClashClientState.pressed() || ClashClientState.myBarOver(now);
            Component hint = waiting ? Component.translatable("zenkai.clash.waiting")
                    : Component.translatable("zenkai.clash.press");
            int col = waiting ? C_OFFWHITE : C_GOLD;
            plate(g, font, hint, barCx, bottom + 6, in);
            g.drawCenteredString(font, hint, barCx, bottom + 6, withAlpha(col, in));
        }

        // Resets the tint and blend before popping, so later GUI draws do not inherit them.
        g.setColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
        g.pose().popPose();
    }

    // -- Timer ----------------------------------------------------------------

    /** Seconds left of the clash's duration. */
    private static float secondsLeft(long now, float partial) {
        double left = ClashClientState.params().duration() - ClashClientState.elapsed(now, partial);
        // Duration and elapsed time are in ticks, 20 per second. The floor at 0 keeps the timer
        // from going negative.
        return (float) Math.max(0, left) / 20f;
    }

    private static Component timerText(long now, float partial) {
        float s = secondsLeft(now, partial);
        // More decimals as the time runs out.
        String num = s >= 10f ? String.format(Locale.ROOT, "%.0f", s)
                : s >= 1f ? String.format(Locale.ROOT, "%.1f", s)
                : String.format(Locale.ROOT, "%.2f", s);
        return Component.translatable("zenkai.clash.time", num);
    }

    private static int timerColor(long now, float partial) {
        return secondsLeft(now, partial) < TIMER_WARN_SECONDS ? C_TIME_WARN : C_OFFWHITE;
    }

    // -- Bar ----------------------------------------------------------------

    /**
     * One pose-able bar.
     *
     * <p>{@code slide} offsets the bar across its thickness: down for the
     * horizontal pose, right for the vertical one.
     */
    private static void drawBar(GuiGraphics g, int cx, int cy, boolean vertical, float alpha, float slide,
            boolean resultBar, double t) {
        PoseStack pose = g.pose();
        pose.pushPose();

        if (vertical) {
            // Pivot at the bottom end, rotated so the bar runs bottom to top.
            pose.translate(cx - FRAME_H / 2f + slide, cy + FRAME_W / 2f, 0);
            pose.mulPose(Axis.ZP.rotationDegrees(-90f));
        } else {
            pose.translate(cx - FRAME_W / 2f, cy - FRAME_H / 2f + slide, 0);
        }

        g.setColor(1f, 1f, 1f, alpha);
        g.blit(TEX, 0, 0, 0, 0, FRAME_W, FRAME_H, TEX_W, TEX_H);

        if (resultBar) {
            // The result rope replaces the interior and the needle.
            drawTug(g, t);
        } else {
            g.blit(TEX, IN_X, IN_Y, 0, V_INTERIOR, IN_W, IN_H, TEX_W, TEX_H);

            drawNeedle(g, t, alpha);
        }

        g.setColor(1f, 1f, 1f, 1f);
        pose.popPose();
    }

    /** Needle, its trail while moving, and the press flash, all in bar coordinates. */
    private static void drawNeedle(GuiGraphics g, double t, float alpha) {
        Minecraft mc = Minecraft.getInstance();
        long now = mc.level.getGameTime();
        // Recovers the partial tick from t, which onRenderGui built as game time plus partial.
        // Both must read the same game time.
        float partial = (float) (t - now);
        double v = ClashClientState.cursorNow(now, partial);
        // The cursor runs 0 to 1000 and is clamped, so the needle center stays on the interior's
        // 150 columns. For example, 500 gives 4 + round(74.5) = 79.
        int x = IN_X + Math.round(clamp01((float) (v / 1000.0)) * (IN_W - 1));
        boolean pressed = ClashClientState.pressed();
        float sincePress = pressed ? (float) (t - ClashClientState.pressedAt()) : -1f;

        // Trail: only before the press and while the cursor moves; longer at
        // higher speeds. Drawn first so the needle covers it.
        if (!pressed) {
            int speed = ClashClientState.params().speed();
            // Trail length by speed: 9 px at speed 2, 5 px at speed 1, none otherwise.
            int trailLen = speed == 2 ? TRAIL_W : speed == 1 ? 5 : 0;
            int trailDir = ClashClientState.cursorDirection(now, partial);
            // A stalled cursor, with direction 0, draws no trail.
            if (trailLen > 0 && trailDir != 0) {
                PoseStack trail = g.pose();
                trail.pushPose();
                // Mirrored about the needle when the cursor heads left.
                trail.translate(x, IN_Y, 0);
                // Mirroring keeps the trail behind the needle's direction of travel without a
                // second sprite.
                if (trailDir < 0) trail.scale(-1f, 1f, 1f);
                // Slightly under the needle's own brightness.
                g.setColor(1f, 1f, 1f, alpha * 0.85f);
                // The source u takes the right end of the trail strip: a 5 px trail reads from 172
                // + 4 = 176. It ends 2 px left of the needle center, and the mirror moves it to
                // the right side.
                g.blit(TEX, -trailLen - 2, 0, U_TRAIL + (TRAIL_W - trailLen), 0, trailLen, TRAIL_H, TEX_W, TEX_H);
                g.setColor(1f, 1f, 1f, alpha);
                trail.popPose();
            }
        }

        int nx = x - NEEDLE_W / 2;
        // The needle is 22 px tall in an 18 px frame, so starting at -2 lets it stick out 2 px at
        // each end.
        int ny = -2;
        // Gold once the press flash is over.
        boolean gold = pressed && sincePress >= FLASH_TICKS;
        g.blit(TEX, nx, ny, gold ? U_NEEDLE_GOLD : U_NEEDLE, 0, NEEDLE_W, NEEDLE_H, TEX_W, TEX_H);

        boolean flash = pressed && sincePress < FLASH_TICKS;
        if (flash) {
            // Small crosses above and below the needle.
            int a = withAlpha(0xffffffff, alpha);
            for (int sy : new int[] { ny - 3, ny + NEEDLE_H + 2 }) {
                g.fill(x - 2, sy, x + 3, sy + 1, a);
                g.fill(x, sy - 2, x + 1, sy + 3, a);
            }
        }
    }

    /**
     * The result rope: split by the score lead, eased out from the middle,
     * each half in its side's color.
     */
    private static void drawTug(GuiGraphics g, double t) {
        int res = ClashClientState.result();
        int mine = Math.max(0, ClashClientState.mineValue());
        int rival = Math.max(0, ClashClientState.rivalValue());

        // The lead is capped at 0.45 either way, so neither half vanishes. For example, 450
        // against 300 gives 150 / 300 = 0.5, capped to 0.45, for a target of 0.95.
        float lead = Math.max(-0.45f, Math.min(0.45f, (mine - rival) / (float) TUG_RANGE));
        // A win forces a lead of at least 0.12 toward the player and a loss at least 0.12 away,
        // whatever the values say. For example, a win at 310 against 300 gives 0.033, raised to
        // 0.12, for a target of 0.62.
        if (res == 0) {
            lead = Math.max(lead, TUG_MIN_LEAD);
        } else if (res == 1) {
            lead = Math.min(lead, -TUG_MIN_LEAD);
        }
        float target = 0.5f + lead;

        float k = easeOut(clamp01((float) (t - ClashClientState.resultAt()) / TUG_TICKS));
        // r starts at the middle and eases to the target over TUG_TICKS (14) after the result.
        float r = 0.5f + (target - 0.5f) * k;

        int mineCol = res == 0 ? C_GOLD : res == 1 ? C_MUTED : C_COLD;
        int oppCol = res == 0 ? C_MUTED : res == 1 ? C_GOLD : C_COLD;

        // Dark interior, then each half as a thinner strip.
        int split = IN_X + Math.round(r * IN_W);
        g.fill(IN_X, IN_Y, IN_X + IN_W, IN_Y + IN_H, 0xff18181e);
        g.fill(IN_X, IN_Y + 3, split, IN_Y + IN_H - 3, mineCol);
        g.fill(split, IN_Y + 3, IN_X + IN_W, IN_Y + IN_H - 3, oppCol);
        // The marker, riding the seam.
        g.blit(TEX, split - DIAMOND / 2, IN_Y + 2, U_DIAMOND, V_ROW2, DIAMOND, DIAMOND, TEX_W, TEX_H);
    }

    // -- Speed badge ------------------------------------------------------

    /** The word for the clash's speed. */
    private static Component speedLabel() {
        return Component.translatable("zenkai.clash.stage." + ClashClientState.params().speed());
    }

    /** The badge's full width: frame plus its word -- for placement. */
    private static int speedBadgeWidth(Font font) {
        // This must match drawSpeedBadge, which puts the label 4 px right of the frame.
        return BADGE_W + 4 + font.width(speedLabel());
    }

    private static void drawSpeedBadge(GuiGraphics g, Font font, int x, int y, float alpha) {
        int speed = ClashClientState.params().speed();
        int tint = switch (speed) { case 1 -> 0xffffffff; case 2 -> 0xfffff0a0; default -> 0xffa0a0aa; };
        Component label = speedLabel();

        g.setColor(1f, 1f, 1f, alpha);
        g.blit(TEX, x, y, U_BADGE, V_ROW2, BADGE_W, BADGE_H, TEX_W, TEX_H);

        // Chevrons: one more than the speed level, centered in the frame.
        int n = speed + 1;
        // Chevrons are 5 px wide with 1 px gaps. For example, speed 2 gives 3 chevrons, 17 px
        // wide, starting 7 px into the 32 px frame.
        int chevW = n * CHEVRON_W + (n - 1);
        int cx = x + (BADGE_W - chevW) / 2;
        setColor(g, tint, alpha);
        for (int i = 0; i < n; i++) {
            g.blit(TEX, cx + i * (CHEVRON_W + 1), y + 2, U_CHEVRON, V_ROW2, CHEVRON_W, CHEVRON_H, TEX_W, TEX_H);
        }
        g.setColor(1f, 1f, 1f, 1f);

        plate(g, font, label, x + BADGE_W + 4 + font.width(label) / 2, y + 2, alpha);
        g.drawString(font, label, x + BADGE_W + 4, y + 2, withAlpha(tint, alpha));
    }

    // -- Cards ----------------------------------------------------------------

    private static void drawCards(GuiGraphics g, Minecraft mc, int w, double t) {
        int res = ClashClientState.result();
        // result(): -1 pending, 0 self won, 1 foe won, 2 tie -> per-side states.
        int mineState = res == 0 ? 1 : res == 1 ? -1 : res == 2 ? 2 : 0;
        // The rival's state is the negation of the player's, except that a tie stays 2 for both.
        int foeState = mineState == 2 ? 2 : -mineState;

        // Roster layout when both sides are known, else the single pair of cards.
        List<ClashRosterPacket.Member> mine = ClashClientState.rosterMine();
        List<ClashRosterPacket.Member> rival = ClashClientState.rosterRival();
        // The roster layout needs both sides; if either list is empty, the single pair of cards is
        // drawn instead.
        if (!mine.isEmpty() && !rival.isEmpty()) {
            drawSide(g, mc, w, t, mine, -1, mineState, ClashClientState.mineValue(), ClashClientState.multMine());
            drawSide(g, mc, w, t, rival, 1, foeState, ClashClientState.rivalValue(), ClashClientState.multRival());
        } else {
            drawLegacyCards(g, mc, w, t, mineState, foeState);
        }
    }

    /** One whole side: the primary card nearest the center, helpers fanned out
     *  beyond it at a smaller scale. */
    private static void drawSide(GuiGraphics g, Minecraft mc, int w, double t,
            List<ClashRosterPacket.Member> side, int dir, int state, int teamTotal, float mult) {
        // Outermost helper first, so inner cards draw over it.
        for (int i = side.size() - 1; i >= 0; i--) {
            ClashRosterPacket.Member m = side.get(i);
            // Card centers step outward from screen center: the primary at 70 px, the first helper
            // at 114, the next at 158.
            int cx = w / 2 + dir * (CARD_OFFSET + i * HELPER_GAP);
            boolean me = mc.player != null && m.entityId() == mc.player.getId();
            Component label = me ? Component.translatable("zenkai.clash.you")
                    : Component.literal(m.name());
            boolean pressed = me ? ClashClientState.pressed() : m.pressed();
            long pressedAt = me ? ClashClientState.pressedAt() : ClashClientState.pressedAtOf(m.entityId());
            // A lone card carries the side's pooled value; a fanned-out side
            // shows each member's own.
            int value = side.size() == 1 ? teamTotal : Math.max(0, m.value());
            float scale = i == 0 ? 1f : HELPER_SCALE;

            PoseStack pose = g.pose();
            pose.pushPose();
            // Scale about the card's top center.
            pose.translate(cx, CARD_TOP, 0);
            pose.scale(scale, scale, 1f);
            pose.translate(-cx, -CARD_TOP, 0);
            drawCard(g, mc, cx, faceOf(mc, m), label, pressed, pressedAt, state, value, t,
                    i == 0 ? MAX_NAME_W : HELPER_NAME_W);
            pose.popPose();
        }
        // The side's multiplier, while the clash is undecided.
        if (mult > 1.001f && state == 0) {
            String txt = "×" + String.format(Locale.ROOT, "%.1f", mult);
            int cx = w / 2 + dir * CARD_OFFSET;
            plate(g, mc.font, Component.literal(txt), cx, CARD_TOP + CARD + 14, 1f);
            g.drawCenteredString(mc.font, txt, cx, CARD_TOP + CARD + 14, C_GOLD);
        }
    }

    /** A roster member's face: the skin for players, the head of a humanoid
     *  mob otherwise, or null. */
    private static Face faceOf(Minecraft mc, ClashRosterPacket.Member m) {
        if (m.isPlayer()) {
            // Tab-list lookup by UUID, with the default skin as fallback.
            ClientPacketListener conn = mc.getConnection();
            PlayerInfo info = conn == null ? null : conn.getPlayerInfo(m.uuid());
            // A player missing from the tab list still gets the default skin for their UUID.
            return Face.of(info != null ? info.getSkin() : DefaultPlayerSkin.get(m.uuid()));
        }
        return mobFace(mc, m.entityId());
    }

    /** Both team totals below the banner, counting up after the result. */
    private static void drawTeamTotals(GuiGraphics g, Font font, int w, int res, double t) {
        // A team readout exists for fanned-out sides only; a 1v1 already has
        // its numbers on the cards.
        if (ClashClientState.rosterMine().size() <= 1
                && ClashClientState.rosterRival().size() <= 1) return;
        float k = clamp01((float) (t - ClashClientState.resultAt()) / NUMBERS_TICKS);
        int mineCol = res == 0 ? C_GOLD : res == 2 ? C_COLD : C_OFFWHITE;
        int rivalCol = res == 1 ? C_GOLD : res == 2 ? C_COLD : C_OFFWHITE;
        String a = Integer.toString(Math.round(ClashClientState.mineValue() * k));
        String b = Integer.toString(Math.round(ClashClientState.rivalValue() * k));
        String vs = "  —  ";
        int total = font.width(a) + font.width(vs) + font.width(b);
        int x = w / 2 - total / 2;
        // y 106 clears the banner, whose 16 px height at scale 2 ends 16 px below TITLE_Y (84).
        int y = CARD_TOP + 94;
        g.fill(x - 3, y - 2, x + total + 3, y + 9, C_PLATE);
        g.drawString(font, a, x, y, mineCol);
        g.drawString(font, vs, x + font.width(a), y, C_MUTED);
        g.drawString(font, b, x + font.width(a) + font.width(vs), y, rivalCol);
    }

    /** The single pair of cards, used when no roster has arrived. */
    private static void drawLegacyCards(GuiGraphics g, Minecraft mc, int w, double t,
            int mineState, int foeState) {
        // mc.player is non-null here, because onRenderGui returns early without it.
        drawCard(g, mc, w / 2 - CARD_OFFSET, Face.of(mc.player.getSkin()), Component.translatable("zenkai.clash.you"),
                ClashClientState.pressed(), ClashClientState.pressedAt(),
                mineState, ClashClientState.mineValue(), t, MAX_NAME_W);

        Face foeFace;
        if (ClashClientState.rivalIsPlayer()) {
            // PvP rival: their skin from the tab list by UUID.
            ClientPacketListener conn = mc.getConnection();
            PlayerInfo info = conn == null ? null
                    : conn.getPlayerInfo(ClashClientState.rivalUuid());
            foeFace = Face.of(info != null ? info.getSkin()
                    : DefaultPlayerSkin.get(ClashClientState.rivalUuid()));
        } else {
            // Mob rival: the head from its renderer's texture, or null.
            foeFace = mobFace(mc, ClashClientState.rivalEntityId());
        }
        drawCard(g, mc, w / 2 + CARD_OFFSET, foeFace,
                Component.literal(ClashClientState.rivalName()),
                ClashClientState.rivalPressed(), ClashClientState.rivalPressedAt(),
                foeState, ClashClientState.rivalValue(), t, MAX_NAME_W);
    }

    /** Truncate to a pixel budget -- ellipsis only if the name does not fit. */
    private static String fitName(Font font, String name, int maxW) {
        // A name within the budget is returned unchanged, with no ellipsis.
        if (font.width(name) <= maxW) return name;
        String dots = "…";
        // The ellipsis width is reserved before cutting, and trailing spaces are dropped so the
        // dots sit against the last letter.
        return font.plainSubstrByWidth(name, maxW - font.width(dots)).stripTrailing() + dots;
    }

    /** A head to draw: its texture, the texture's size, and whether to add the hat layer. */
    private record Face(ResourceLocation tex, int texW, int texH, boolean hat) {
        static Face of(PlayerSkin skin) {
            return new Face(skin.texture(), 64, 64, true);
        }

        /** The 8px head, scaled with the texture, drawn {@code size} px square at {@code (x, y)}. */
        void draw(GuiGraphics g, int x, int y, int size) {
            // k is the texture's multiple of 64. A 128-wide skin gives k = 2, so the head reads 16
            // by 16 at (16, 16) and the hat at (80, 16). Textures narrower than 64 still use k =
            // 1.
            int k = Math.max(1, texW / 64);
            g.blit(tex, x, y, size, size, 8 * k, 8 * k, 8 * k, 8 * k, texW, texH);
            if (hat) {
                g.blit(tex, x, y, size, size, 40 * k, 8 * k, 8 * k, 8 * k, texW, texH);
            }
        }
    }

    /** Texture sizes, read once per texture; {@code {-1, -1}} when unreadable. */
    private static final Map<ResourceLocation, int[]> TEX_SIZES = new HashMap<>();
    /** Vertical center of the contact title and the result banner. */
    private static final int TITLE_Y = 84;

    /** The head of a humanoid mob -- a posed humanoid GeckoLib model or a
     *  vanilla humanoid model -- or null for anything else. */
    private static Face mobFace(Minecraft mc, int entityId) {
        Entity entity = mc.level.getEntity(entityId);
        if (entity == null) return null;
        // The Entity-typed reference is kept for getTextureLocation(entity), which needs that
        // type. The wildcard copy only serves the instanceof checks.
        EntityRenderer<? super Entity> typed = mc.getEntityRenderDispatcher().getRenderer(entity);
        EntityRenderer<?> renderer = typed;
        boolean geckolib = false;
        boolean humanoid;
        if (renderer instanceof GeoEntityRenderer<?> geo) {
            geckolib = true;
            // Only posed humanoid GeckoLib models count; any other GeckoLib entity gets no face.
            humanoid = geo.getGeoModel() instanceof PosedHumanoidGeoModel;
        } else {
            humanoid = renderer instanceof LivingEntityRenderer<?, ?> lr
                    && lr.getModel() instanceof HumanoidModel<?>;
        }
        if (!humanoid) return null;
        ResourceLocation tex = typed.getTextureLocation(entity);
        // Sizes are cached per texture, failures included, so an unreadable texture is opened only
        // once.
        int[] size = TEX_SIZES.computeIfAbsent(tex, ClashBarOverlay::readSize);
        // This also rejects the {-1, -1} marker left by a failed read.
        if (size[0] <= 0) return null;
        // GeckoLib textures have no vanilla hat layer.
        return new Face(tex, size[0], size[1], !geckolib);
    }

    private static int[] readSize(ResourceLocation tex) {
        try (InputStream in = Minecraft.getInstance().getResourceManager().open(tex);
                NativeImage img = NativeImage.read(in)) {
            return new int[] { img.getWidth(), img.getHeight() };
        } catch (Exception ex) {
            return new int[] { -1, -1 };
        }
    }

    /**
     * One fighter card: the face, a ring in the state color, the name, the
     * counted-up value once decided, and the check after a press.
     */
    private static void drawCard(GuiGraphics g, Minecraft mc, int cx, Face face,
            Component label, boolean pressed, long pressedAt, int state, int value, double t, int maxNameW) {
        int x = cx - CARD / 2;
        final int y = CARD_TOP;

        int fx = x + (CARD - FACE) / 2;
        int fy = y + (CARD - FACE) / 2;
        if (face != null) {
            face.draw(g, fx, fy, FACE);
        } else {
            g.fill(fx, fy, fx + FACE, fy + FACE, 0xff2a2a33);
            g.drawCenteredString(mc.font, "?", cx, y + CARD / 2 - 4, 0xffaaaaaa);
        }

        // The loser's face is darkened.
        if (state == -1) {
            // A half-alpha dark fill over the face.
            g.fill(fx, fy, fx + FACE, fy + FACE, 0x800c0c10);
        }

        // Ring: pending neutral, winner gold, loser muted, tie cold.
        int ring = switch (state) {
            case 1 -> C_GOLD;
            case 2 -> C_COLD;
            case -1 -> C_MUTED;
            default -> 0xff8a8a96;
        };
        setColor(g, ring, 1f);
        g.blit(TEX, x, y, U_CARD, V_ROW2, CARD, CARD, TEX_W, TEX_H);
        g.setColor(1f, 1f, 1f, 1f);

        String text = fitName(mc.font, label.getString(), maxNameW);
        int nameCol = state == 1 ? C_GOLD : state == -1 ? C_MUTED : 0xffffffff;
        plate(g, mc.font, Component.literal(text), cx, y + CARD + 3, 1f);
        g.drawCenteredString(mc.font, text, cx, y + CARD + 3, nameCol);

        // The value, counting up once the result is in.
        if (state != 0) {
            // The value counts from 0 to its full size over NUMBERS_TICKS (8); halfway it shows
            // round(value * 0.5).
            float k = clamp01((float) (t - ClashClientState.resultAt()) / NUMBERS_TICKS);
            int shown = Math.round(value * k);
            int col = state == 1 ? C_GOLD : state == 2 ? C_COLD : C_OFFWHITE;
            plate(g, mc.font, Component.literal(Integer.toString(shown)), cx, y + CARD + 14, 1f);
            g.drawCenteredString(mc.font, Integer.toString(shown), cx, y + CARD + 14, col);
        }

        // Pressed: the check briefly over-shoots, then settles.
        if (pressed && state == 0) {
            float k = clamp01((float) (t - pressedAt) / CHECK_IN_TICKS);
            // The scale is 0.4 at k = 0, rises to 1.2 at k = 0.6, and settles back to 1.0 at k =
            // 1.
            float s = k < 0.6f ? 0.4f + (k / 0.6f) * 0.8f : 1.2f - ((k - 0.6f) / 0.4f) * 0.2f;
            PoseStack pose = g.pose();
            pose.pushPose();
            // Scale about the check's center, at the card's top-right corner.
            int cc = y + 4;
            pose.translate(x + CARD - 4, cc, 0);
            pose.scale(s, s, 1f);
            g.blit(TEX, -CHECK / 2, -CHECK / 2, U_CHECK, V_ROW2, CHECK, CHECK, TEX_W, TEX_H);
            pose.popPose();
        }
    }

    // -- Core ----------------------------------------------------------------

    /**
     * The sprite between the cards: "VS" while the clash runs, the core
     * frames on contact, then after the result either sliding toward the
     * winner and fading, or, on a tie, playing through and vanishing.
     */
    private static void drawCore(GuiGraphics g, int w, double t, boolean contact) {
        int cy = CARD_TOP + CARD / 2;
        int res = ClashClientState.result();

        if (!contact && res < 0) {
            // "VS", drawn at double size.
            PoseStack pose = g.pose();
            pose.pushPose();
            // The sprite is drawn doubled, so shifting it left by VS_W (13) and up by VS_H centers
            // the 26 by 18 result on the screen center and the card row.
            pose.translate(w / 2f - VS_W, cy - VS_H, 0);
            pose.scale(2f, 2f, 1f);
            g.blit(TEX, 0, 0, U_VS, V_ROW2, VS_W, VS_H, TEX_W, TEX_H);
            pose.popPose();
            return;
        }

        float dx = 0f;
        float alpha = 1f;
        int frame;
        if (contact) {
            float since = (float) (t - ClashClientState.receivedAt());
            // Contact frames advance every 2.5 ticks from 0 to 3, then hold on 3, the frame the
            // result animation starts from.
            frame = Math.min(3, (int) (since / 2.5f));
        } else {
            float k = clamp01((float) (t - ClashClientState.resultAt()) / CORE_RESULT_TICKS);
            if (res == 2) {
                // Tie: frames run back to 0, then out to 6, then the core is gone.
                int step = (int) (k * 6f);
                // The frame index never exceeds 6, since frame 7 would read u 224, the banner's
                // left cap.
                frame = step < 3 ? 3 - step : 3 + Math.min(3, step - 2);
                // Once k reaches 1 the tie animation is over, and the core is not drawn at all
                // from then on.
                if (k >= 1f) return;
            } else {
                // Slide toward the winner's card, fading near the end.
                int toward = res == 0 ? -1 : 1;
                dx = easeOut(k) * (CARD_OFFSET) * toward;
                // Frames run 3, 2, 1, 0 in quarters of CORE_RESULT_TICKS. Alpha holds at 1 until k
                // = 0.75 and falls to 0 at k = 1.
                frame = 3 - Math.min(3, (int) (k * 4f));
                alpha = 1f - Math.max(0f, (k - 0.75f) / 0.25f);
            }
        }

        PoseStack pose = g.pose();
        pose.pushPose();
        // The same centering at double size: a 16 px frame becomes 32 px, so it is offset by CORE.
        pose.translate(w / 2f - CORE + dx, cy - CORE, 0);
        pose.scale(2f, 2f, 1f);
        g.setColor(1f, 1f, 1f, alpha);
        g.blit(TEX, 0, 0, U_CORE + frame * CORE, V_ROW2, CORE, CORE, TEX_W, TEX_H);
        g.setColor(1f, 1f, 1f, 1f);
        pose.popPose();
    }

    /** The contact title, with a short pop a few ticks after it appears. */
    private static void drawContactTitle(GuiGraphics g, Font font, int w, double t) {
        float since = (float) (t - ClashClientState.receivedAt());

        float pop = (since < 5f || since >= 7f) ? 2f : 2.25f;

        Component txt = Component.translatable("zenkai.clash.contact");
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(w / 2f, TITLE_Y, 0);
        pose.scale(pop, pop, 1f);
        g.drawCenteredString(font, txt, 0, -4, C_GOLD);
        pose.popPose();
    }

    // -- Result banner -----------------------------------------------------

    private static void drawBanner(GuiGraphics g, Font font, int w, int res, double t) {
        String key = res == 0 ? "zenkai.clash.win" : res == 1 ? "zenkai.clash.lose" : "zenkai.clash.tie";
        int tint = res == 0 ? C_GOLD : res == 1 ? C_LOSE_ACCENT : C_COLD;
        int textCol = res == 0 ? C_GOLD : res == 1 ? C_OFFWHITE : 0xffffffff;

        Component txt = Component.translatable(key);
        // Two caps and enough middle tiles for the word.
        int inner = font.width(txt) + 6;
        // Ceiling division, so the tiles always cover the word. For example, a 30 px word needs 36
        // px, which is 9 tiles, for a 48 px banner.
        int tiles = (inner + BANNER_TILE - 1) / BANNER_TILE;
        int bw = BANNER_CAP * 2 + tiles * BANNER_TILE;

        // Scale in around the row's center, eased.
        float k = clamp01((float) (t - ClashClientState.resultAt()) / BAR_IN_TICKS);
        // The banner grows from 1.5 to 2.0 over BAR_IN_TICKS after the result, easing out.
        float s = 1.5f + 0.5f * easeOut(k);

        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(w / 2f, TITLE_Y, 0);
        pose.scale(s, s, 1f);

        int bx = -bw / 2;
        int by = -BANNER_H / 2;
        setColor(g, tint, 1f);
        g.blit(TEX, bx, by, U_BANNER_L, V_ROW2, BANNER_CAP, BANNER_H, TEX_W, TEX_H);
        for (int i = 0; i < tiles; i++) {
            g.blit(TEX, bx + BANNER_CAP + i * BANNER_TILE, by, U_BANNER_C, V_ROW2,
                    BANNER_TILE, BANNER_H, TEX_W, TEX_H);
        }
        g.blit(TEX, bx + bw - BANNER_CAP, by, U_BANNER_R, V_ROW2, BANNER_CAP, BANNER_H, TEX_W, TEX_H);
        g.setColor(1f, 1f, 1f, 1f);

        g.drawCenteredString(font, txt, 0, -4, textCol);
        pose.popPose();
    }

    // -- Primitives -----------------------------------------------------------

    /** Tints with the RGB of an ARGB color and a separate alpha. */
    private static void setColor(GuiGraphics g, int argb, float alpha) {
        // Only the RGB bytes of argb are used; its own alpha is replaced by the separate value.
        g.setColor(((argb >> 16) & 0xff) / 255f, ((argb >> 8) & 0xff) / 255f,
                (argb & 0xff) / 255f, alpha);
    }

    /** A dark plate underneath a text, so it reads on any backdrop. */
    private static void plate(GuiGraphics g, Font font, Component text, int cx, int y, float alpha) {
        int hw = font.width(text) / 2 + 3;
        // The plate's alpha tops out at 0x90, the same as C_PLATE.
        int a = Math.round(0x90 * clamp01(alpha));
        g.fill(cx - hw, y - 2, cx + hw, y + 9, (a << 24) | 0x000c0c10);
    }

    private static int withAlpha(int argb, float alpha) {
        // Floor of 4: the font draws a text color with alpha below 4 as opaque.
        int a = Math.max(4, Math.round(((argb >>> 24) & 0xff) * clamp01(alpha)));
        return (a << 24) | (argb & 0xffffff);
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : v > 1f ? 1f : v;
    }

    private static float easeOut(float k) {
        return 1f - (1f - k) * (1f - k);
    }

}

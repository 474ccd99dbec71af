package com.beltatix.zenkai.client.overlay.hud;

import com.beltatix.zenkai.client.combat.GuardClientState;
import com.beltatix.zenkai.client.overlay.TransformMeterIcons;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.event.ClientZenkaiHooks;
import com.beltatix.zenkai.feature.aura.AuraColors;
import com.beltatix.zenkai.feature.forms.KaiokenTier;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.util.ZenkaiNumbers;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Designed HUD — baked asset {@code textures/gui/hud/hud_modern.png} (256×208):
 * <ul>
 *   <li><b>Frame/portrait panel</b> (53×53, at a 10px inset): a back plate, the
 *       player's 3D model over it, and the frame on top, tinted in the frame
 *       colour. Below it sits the PL tag (a stretched pill) followed by the
 *       activity badges and the transform meter icons.</li>
 *   <li><b>Bars</b>: HP, STM and KI as empty wells with the filled portion
 *       drawn on top, a trailing strip that lags a drop before draining, and
 *       the tinted bar frame over both. Label and value text sit inside.</li>
 *   <li><b>Guard bar</b>: a thin strip under the bars, blinking red at ≤30%.</li>
 * </ul>
 */
public final class ModernStatsHud {

    public static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath(
            "zenkai", "textures/gui/hud/hud_modern.png");

    private static final int TEX_W = 256, TEX_H = 208;

    /** Bar frame layer, tinted with the frame colour. */
    private static final int LAYER_V_FRAME = 56;
    /** Brightly-lit fill bars (full colour). */
    private static final int LAYER_V_FILL = 104;
    /** Bar mask layer: empty well, trailing strip and wash. */
    private static final int LAYER_V_MASK = 152;
    /** Rim above and below a bar's interior (native px). */
    private static final int BAR_RIM = 2;
    /** Font line height used to centre the bar text. */
    private static final int TEXT_H = 8;

    // ---- bar rows ----
    /** {@code tip} is the right cap width kept clear of the value text; {@code v} is the row's offset within each layer. */
    private record Row(int x, int y, int w, int h, int tip, int v) {}

    /**
     * Row v offsets 0, 16 and 31 stack the three bars inside each 48-texel layer. The last layer
     * ends at 152 + 48 = 200, within TEX_H.
     */
    private static final Row HP = new Row(45, 4, 144, 15, 7, 0);
    private static final Row STM = new Row(45, 20, 136, 14, 6, 16);
    private static final Row KI = new Row(45, 35, 128, 14, 6, 31);
    /** Gap between a bar's value text and its right cap. */
    private static final int TEXT_PAD_X = 5;

    // ---- portrait + PL panel (53px native, frame outline inside) ----
    private static final int PORTRAIT = 53;
    /** Frame ↔ 3D model gap (native px). */
    private static final int PORTRAIT_INSET = 4;
    /**
     * The frame and back plate sit side by side at v 0, followed by the PL pill (106) and the
     * badge panel (115).
     */
    private static final int U_PORTRAIT_FRAME = 0; // tinted frame
    private static final int U_PORTRAIT_BACK = 53; // bust-up back plate
    /** Fill width always kept under a bar's left cap once any value remains. */
    private static final int BEHIND = 8;
    private static final int U_PL = 106;
    private static final int PL_CAP = 4, PL_H = 14;
    private static final int PL_Y = 55;
    /** Minimum PL panel width (native px). */
    private static final int PL_MIN_W = 53;
    // ---- transform-activity badges, drawn after the PL pill with the same frame ----
    private static final int U_ICON = 115;   // a 22×22 badge panel
    private static final int ICON_FRAME = 22; // edge length of an icon panel (px)
    private static final int ICON_STEP = 23;  // spacing between panels — 1px gap

    // ---- layout ----
    private static final int PANEL_X = 10, PANEL_Y = 10; // top-left
    /** Native texels → render pixels at the 100% slider, before config % + GUI scale. */
    private static final float PIXELS_PER_TEXEL_AT_100 = 4f;
    /** Frame tint floor, so dark colours still show the frame. */
    private static final float FRAME_LIFT = 0.20f;

    /** Frame colour while stamina is empty. */
    private static final int EXHAUSTED_GREY = 0x9A9EA6;
    /** Empty bar wells' fill shade. */
    private static final float EMPTY_SHADE = 0.15686275f;
    /** PL label colour. */
    private static final int PL_TEXT = 0xFFFFE066;
    /** Colour of the trailing strip left behind after a drop. */
    private static final float[] TRAIL_RGB = { 1.00f, 0.80f, 0.80f };
    /** How long the trailing strip holds after a drop before it starts bleeding. */
    private static final long TRAIL_HOLD_MS = 400L;
    /** Floor on the bleed-off rate (fraction of max per second) — the strip always
     *  clears in a visible beat, however small the hit. */
    private static final float TRAIL_MIN_DRAIN = 0.35f;

    /** Frame colour eases toward its target by this fraction each frame. */
    private static final float FRAME_COLOR_RATE = 0.15f;
    private static final float PORTRAIT_Y_OFFSET = 0.55f;
    private static final float PORTRAIT_MODEL_SIZE = 40f;
    private static final float PORTRAIT_YAW = -0.35f;
    /** Set while the HUD portrait model is being rendered. */
    public static boolean renderingPortrait = false;

    private static final class BarState {
        /**
         * -1 marks a bar not yet drawn.
         */
        float disp = -1f, lastMax = -1f;
        /** Trailing comparison strip: lags a hit, then drains to {@link #disp}. */
        float trail = -1f, prevTarget = -1f;
        long holdUntil, lastMs;
    }

    /**
     * One persistent state per bar, kept between frames so the smoothing and trail carry over.
     */
    private static final BarState HP_STATE = new BarState();
    private static final BarState STM_STATE = new BarState();
    private static final BarState KI_STATE = new BarState();
    /** Integrated frame colour (RGB 0..1) so transform changes ease in
     *  instead of snapping. */
    private static float frameR = -1, frameG, frameB;

    private ModernStatsHud() {}

    public static void render(GuiGraphics g, Minecraft mc, PlayerStatsAttachment stats,
                              PlayerFormAttachment form) {
        // Wall-clock time drives the trail and pulses, while game time drives form and strain
        // checks.
        long nowMs = System.currentTimeMillis();
        long gameTime = mc.player.level().getGameTime();
        KaiokenTier tier = form.getKaioken();
        boolean strained = form.isStrained(gameTime);
        float bodyMax = stats.getBodyMax();
        float bodyPct = ClientZenkaiHooks.pctOf(stats.getBody(), bodyMax);
        float staminaPct = ClientZenkaiHooks.pctOf(stats.getStamina(), stats.getStaminaMax());

        int frame = frameRgb(mc.player, form, tier, strained, bodyPct, staminaPct);

        // At a 100% slider this is 4. At 10% it rounds to 0, so it is held at 1.
        int scale = Math.max(1, Math.round(PIXELS_PER_TEXEL_AT_100 * ClientConfig.hudBarsScaleFrac()));
        // Dividing by the GUI scale makes one native texel cover scale real pixels. For example,
        // scale 4 with GUI scale 2 gives s = 2.
        float s = (float) (scale / mc.getWindow().getGuiScale());
        // Blending is needed for the wash alpha and the translucent guard background.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // HP fill wash: kaioken first, then strain, then the low-HP pulse
        int bodyWash = tier.isOn() ? 0x80FF6633
                : strained ? 0x809966CC
                : (bodyPct > 0f && bodyPct <= 0.2f)
                ? ClientZenkaiHooks.criticalPulseColor() : 0;

        // Everything inside this pose is in native texels.
        g.pose().pushPose();
        g.pose().translate(PANEL_X, PANEL_Y, 0);
        g.pose().scale(s, s, 1);
        drawRow(g, mc, HP, HP_STATE, stats.getBody(), bodyMax, "HP", bodyWash, frame, nowMs);
        drawRow(g, mc, STM, STM_STATE, stats.getStamina(), stats.getStaminaMax(), "STM", 0, frame, nowMs);
        drawRow(g, mc, KI, KI_STATE, stats.getEnergy(), stats.getEnergyMax(), "KI", 0, frame, nowMs);

        // guard bar under the KI row
        drawGuardBar(g, 58, 51, 104, 2);

        // portrait back plate, behind the 3D model
        g.blit(TEX, 0, 0, U_PORTRAIT_BACK, 0, PORTRAIT, PORTRAIT, TEX_W, TEX_H);
        // Popped before the model because drawPortraitModel works out its own screen box from
        // PANEL_X, PANEL_Y and s.
        g.pose().popPose();

        // the 3D model, outside the panel pose, over the back plate
        drawPortraitModel(g, mc, s);

        // The same transform is pushed again so the frame and PL pill draw over the model.
        g.pose().pushPose();
        g.pose().translate(PANEL_X, PANEL_Y, 0);
        g.pose().scale(s, s, 1);
        // tinted portrait frame over the model; the PL pill shares the tint
        tint(g, frame);
        g.blit(TEX, 0, 0, U_PORTRAIT_FRAME, 0, PORTRAIT, PORTRAIT, TEX_W, TEX_H);
        // ---- PL stretched pill + the activity badges following it ----
        String pl = "PL " + ZenkaiNumbers.format(stats.getApparentPowerLevel());
        // 53 matches the portrait width, so the pill is never narrower than the frame above it.
        int panelW = Math.max(PL_MIN_W, mc.font.width(pl) + 12 + 1);
        g.blit(TEX, 0, PL_Y, U_PL, 0, PL_CAP, PL_H, TEX_W, TEX_H);
        // The middle is one texel column stretched to panelW − 8. At the 53px minimum that is
        // 45px.
        g.blit(TEX, PL_CAP, PL_Y, panelW - 2 * PL_CAP, PL_H,
                U_PL + PL_CAP, 0, 1, PL_H, TEX_W, TEX_H);
        // The right cap starts just after the 1-texel middle, so the pill source spans 9 texels
        // (106..114), ending before U_ICON.
        g.blit(TEX, panelW - PL_CAP, PL_Y, U_PL + PL_CAP + 1, 0, PL_CAP, PL_H, TEX_W, TEX_H);
        g.setColor(1, 1, 1, 1);
        g.drawString(mc.font, pl, (panelW - mc.font.width(pl)) / 2 + 1, PL_Y + 4, PL_TEXT);

        int ix = panelW + 2;
        boolean anyBadge = false, anyLabel = false;
        for (ClientZenkaiHooks.Badge b : ClientZenkaiHooks.collectBadges(mc, stats, form, tier, strained, gameTime)) {
            // Re-tinted every pass because the colour is reset to white before each badge is
            // drawn.
            tint(g, frame); // the shared Modern panel, coloured like the rest of the frame
            g.blit(TEX, ix, PL_Y, U_ICON, 0, ICON_FRAME, ICON_FRAME, TEX_W, TEX_H);
            g.setColor(1, 1, 1, 1);
            ClientZenkaiHooks.drawBadge(g, ix + 1, PL_Y + 1, b);
            int step = ICON_STEP;
            anyBadge = true;
            if (b.label() != null && !b.label().isEmpty()) {
                anyLabel = true;
                int lw = mc.font.width(b.label());
                g.drawString(mc.font, b.label(), ix + (ICON_FRAME - lw) / 2, PL_Y + ICON_FRAME + 2, b.labelColor(), true);
                // For example, a 30px caption gives a step of 32 instead of 23.
                step = Math.max(step, lw + 2); // wide captions widen the step so they don't touch the next badge
            }
            ix += step;
        }

        // transform meter icons: a single icon is centred under the PL tag, otherwise
        // left-aligned; moved below the badges (and their captions) if they would overlap
        int rowW = TransformMeterIcons.rowWidth(mc);
        if (rowW > 0) {
            int rowX = TransformMeterIcons.count(mc) == 1 ? Math.max(0, (panelW - rowW) / 2) : 0;
            // 72 sits 3px below the pill (55 + 14 + 3).
            int rowY = 72;
            if (anyBadge && rowX + rowW > panelW) {
                // This gives 55 + 22 + 12 = 89 under captions, or 80 without. It only moves when
                // the row would reach past the pill and badges exist.
                rowY = PL_Y + ICON_FRAME + (anyLabel ? 12 : 3);
            }
            TransformMeterIcons.render(g, mc, rowX, rowY);
        }
        g.pose().popPose();
    }

    /** Solid guard meter with a lighter top line, blinking red at ≤30%. */
    static void drawGuardBar(GuiGraphics g, int x, int y, int w, int h) {
        if (!GuardClientState.visible()) return;
        float frac = GuardClientState.fraction();
        boolean low = frac <= 0.3f;
        // Toggles every 120 ms, a full blink every 240 ms.
        boolean blink = low && (System.currentTimeMillis() / 120L) % 2 == 0;
        int base = low ? (blink ? 0xFFE84B4B : 0xFFB03030) : 0xFF3FB6D8;
        // lighter 1px line along the top of the fill
        int top = low ? (blink ? 0xFFFF8A8A : 0xFFE05A5A) : 0xFF9BE8FF;
        g.fill(x, y, x + w, y + h, 0x99101419);
        int filled = Math.round(w * frac);
        if (filled > 0) {
            g.fill(x, y, x + filled, y + 1, top);
            g.fill(x, y + 1, x + filled, y + h, base);
        }
    }

    private static void drawRow(GuiGraphics g, Minecraft mc, Row r, BarState st,
                                float cur, float max, String letter, int washRgb, int frame, long nowMs) {
        updateState(st, cur, max, nowMs);
        int fillW = visibleFill(r, ClientZenkaiHooks.pctOf(st.disp, max));
        int trailW = visibleFill(r, ClientZenkaiHooks.pctOf(st.trail, max));
        // 1. empty well, dark shade
        g.setColor(EMPTY_SHADE, EMPTY_SHADE, 0.18039216f, 1f);
        g.blit(TEX, r.x(), r.y(), 0, LAYER_V_MASK + r.v(), r.w(), r.h(), TEX_W, TEX_H);
        // 1b. trailing strip between the fill and the lagging value
        if (trailW > fillW) {
            g.setColor(TRAIL_RGB[0], TRAIL_RGB[1], TRAIL_RGB[2], 1f);
            // The source u equals fillW, so the strip samples the same mask columns it covers on
            // screen.
            g.blit(TEX, r.x() + fillW, r.y(), fillW, LAYER_V_MASK + r.v(),
                    trailW - fillW, r.h(), TEX_W, TEX_H);
        }
        g.setColor(1, 1, 1, 1);
        // 2. filled bar at the fill-progress length, growing from the well's
        //    left, with the optional wash painted over the filled part
        if (fillW > 0) {
            g.blit(TEX, r.x(), r.y(), 0, LAYER_V_FILL + r.v(), fillW, r.h(), TEX_W, TEX_H);
            if (washRgb != 0) {
                g.setColor((washRgb >> 16 & 255) / 255f, (washRgb >> 8 & 255) / 255f,
                        (washRgb & 255) / 255f, (washRgb >>> 24 & 255) / 255f);
                // Reuses the mask layer as the wash shape, and the wash's top byte sets its
                // opacity (0x80 is about half).
                g.blit(TEX, r.x(), r.y(), 0, LAYER_V_MASK + r.v(), fillW, r.h(), TEX_W, TEX_H);
                g.setColor(1, 1, 1, 1);
            }
        }
        // 3. tinted bar frame on top
        tint(g, frame);
        g.blit(TEX, r.x(), r.y(), 0, LAYER_V_FRAME + r.v(), r.w(), r.h(), TEX_W, TEX_H);
        g.setColor(1, 1, 1, 1);

        // 4. label at a fixed column, value text right-aligned before the cap,
        //    both centred in the bar's interior
        int interiorH = r.h() - 2 * BAR_RIM;
        // For HP (h 15) the interior is 11, so textY = 4 + 2 + (11 − 8 + 1) / 2 = 8. For STM (h
        // 14) it is 20 + 2 + 1 = 23.
        int textY = r.y() + BAR_RIM + (interiorH - TEXT_H + 1) / 2;
        g.drawString(mc.font, letter, 58, textY, 0xFFFFFFFF);
        String txt = ClientZenkaiHooks.barValueText(cur, max, " / ");
        // For HP the value ends at 45 + 144 − 7 − 5 = 177, clear of the right cap.
        g.drawString(mc.font, txt, r.x() + r.w() - r.tip() - TEXT_PAD_X - mc.font.width(txt),
                textY, 0xFFFFFFFF);
    }

    /** Where the colour is drawn: the 8px left cap plus the rest of the bar
     *  scaled by {@code pct}; 0 once depleted. */
    private static int visibleFill(Row r, float pct) {
        if (pct <= 0f) return 0;
        // For HP (w 144) at 50%: 8 + round(136 × 0.5) = 76. Any positive value shows at least the
        // 8px left cap, and 100% gives the full 144.
        return BEHIND + Math.round((r.w() - BEHIND) * pct);
    }

    private static void updateState(BarState st, float target, float max, long nowMs) {
        // Read before lastMax is overwritten two lines below.
        boolean maxChanged = max != st.lastMax;
        st.disp = ClientZenkaiHooks.smoothTowards(st.disp, target, max, st.lastMax);
        st.lastMax = max;
        // The -1 sentinel marks a bar never drawn. A max change also snaps the trail to the fill.
        if (st.trail < 0 || maxChanged) st.trail = st.disp; // no phantom bar on join / stat change
        // a real drop re-arms the hold
        if (st.prevTarget >= 0 && target < st.prevTarget - 1e-3f) {
            // The 1e-3 margin ignores float jitter. prevTarget starts at -1, so the first frame
            // never arms a hold.
            st.holdUntil = nowMs + TRAIL_HOLD_MS;
        }
        st.prevTarget = target;
        // The first call has no previous timestamp, so it advances nothing. Later gaps are capped
        // at 0.1 s, so a long pause cannot drain the whole trail in one frame.
        float dt = st.lastMs == 0 ? 0 : Math.min(0.1f, (nowMs - st.lastMs) / 1000f);
        st.lastMs = nowMs;
        if (st.trail <= st.disp) {
            st.trail = st.disp;                          // regen: the strip rides along
        } else if (nowMs >= st.holdUntil) {
            // bleed off: fast while the gap is large, then eases — never slower than min
            float rate = Math.max(max * TRAIL_MIN_DRAIN, (st.trail - st.disp) * 4f);
            // Clamped so the trail never ends below the displayed fill.
            st.trail = Math.max(st.disp, st.trail - rate * dt);
        }
    }

    // ---- 3D portrait: real Minecraft player model ----

    private static void drawPortraitModel(GuiGraphics g, Minecraft mc, float s) {
        // Inside the frame's opening, inset by PORTRAIT_INSET native px on every side.
        int x1 = PANEL_X + Math.round(PORTRAIT_INSET * s), y1 = PANEL_Y + Math.round(PORTRAIT_INSET * s);
        int x2 = PANEL_X + Math.round((PORTRAIT - PORTRAIT_INSET) * s), y2 = PANEL_Y + Math.round((PORTRAIT - PORTRAIT_INSET) * s);
        // Queued 2D quads must be submitted before the depth clear, or they would be drawn after
        // it against a cleared buffer.
        g.flush(); // submit the 2D batch before the 3D model
        RenderSystem.clear(256, Minecraft.ON_OSX); // depth only
        renderingPortrait = true;
        // The try/finally means a failing model render cannot leave renderingPortrait stuck on.
        try {
            InventoryScreen.renderEntityInInventoryFollowsAngle(
                    g, x1, y1, x2, y2, Math.max(1, Math.round(PORTRAIT_MODEL_SIZE * s)),
                    /* vertical */ PORTRAIT_Y_OFFSET, /* yaw */ PORTRAIT_YAW, /* pitch */ 0f, mc.player);
        } finally {
            renderingPortrait = false;
        }
    }

    // ---- tint ----

    /**
     * The Modern frame's colour ramp:
     * <ul>
     *   <li><b>Default</b> (no form, kaioken off) — the configured frame colour
     *       ({@code ClientConfig.hudFrameColor}).</li>
     *   <li><b>Form / kaioken on</b> — the player's aura colour, blended toward
     *       the held form's aura while transforming. When the frame doesn't
     *       follow forms, the configured colour is used throughout.</li>
     *   <li><b>Strain</b> — purple while the debuff holds.</li>
     *   <li><b>Stamina 0</b> — grey while that holds.</li>
     *   <li><b>Critical health ≤20%</b> — pulses toward red over every state
     *       above.</li>
     * </ul>
     * Returns a 24-bit RGB (no alpha).
     */
    private static int frameRgb(Player player, PlayerFormAttachment form,
                                KaiokenTier tier, boolean strained, float bodyPct, float staminaPct) {
        float r, g, b;
        int base;
        if (!ClientConfig.hudFrameFollowsForm()) {
            base = ClientConfig.hudFrameColor(); // configured uniform colour
        } else {
            boolean defaultIdle = form.activeDef() == null && !tier.isOn();
            int configured = ClientConfig.hudFrameColor();
            // The alpha byte is dropped so the result matches the 24-bit frame colour.
            int toRgb = defaultIdle ? configured : (AuraColors.resolve(player) & 0xFFFFFF);
            base = transformingTowards(player, form, toRgb);
        }
        int target;
        // Strain outranks exhaustion, which outranks the base colour. The critical pulse below
        // applies over all three.
        if (strained) target = 0x9966CC;                 // purple while strained
        else if (staminaPct <= 0.01f) target = EXHAUSTED_GREY; // stamina empty → grey
        else target = base;                              // configured / aura colour
        // Ease toward the target rather than snapping.
        float tr = (target >> 16 & 255) / 255f;
        float tg = (target >> 8 & 255) / 255f;
        float tb = (target & 255) / 255f;
        // The first frame snaps to the target instead of easing up from the -1 sentinel.
        if (frameR < 0) { frameR = tr; frameG = tg; frameB = tb; }
        else {
            // This covers 15% of the remaining gap per rendered frame, so easing speed depends on
            // frame rate. Going from 0 toward 1 gives 0.15, then 0.2775.
            frameR += (tr - frameR) * FRAME_COLOR_RATE;
            frameG += (tg - frameG) * FRAME_COLOR_RATE;
            frameB += (tb - frameB) * FRAME_COLOR_RATE;
        }
        r = frameR; g = frameG; b = frameB;
        // critical health ≤20% pulses every state toward red on the client clock
        if (bodyPct > 0f && bodyPct <= 0.2f) {
            // A 900 ms cycle. At pulse 1 the frame is fully red.
            float t = (System.currentTimeMillis() % 900) / 900f;
            float pulse = 0.5f + 0.5f * Mth.sin(t * Mth.TWO_PI);
            // Only the RGB bytes are read, so the alpha byte has no effect.
            int crit = 0xFFFF2A2A;
            r = Mth.lerp(pulse, r, (crit >> 16 & 255) / 255f);
            g = Mth.lerp(pulse, g, (crit >> 8 & 255) / 255f);
            b = Mth.lerp(pulse, b, (crit & 255) / 255f);
        }
        return Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
    }

    /** Blend the current colour toward the held form's aura as hold progress builds. */
    private static int transformingTowards(Player player, PlayerFormAttachment form, int currentRgb) {
        if (!form.isTransforming()) return currentRgb;
        PlayerFormAttachment.HoldTarget target =
                form.currentHoldTarget(player, PlayerStatsAttachment.get(player).getRace());
        // Without a target or an aura colour (negative), the colour stays unblended.
        if (target.isEmpty() || target.auraRgb() < 0) return currentRgb;
        float t = Mth.clamp((float) form.getHoldTicks() / target.holdTicks(), 0f, 1f);
        int to = target.auraRgb();
        int r = Math.round(Mth.lerp(t, (currentRgb >> 16) & 255, (to >> 16) & 255));
        int g = Math.round(Mth.lerp(t, (currentRgb >> 8) & 255, (to >> 8) & 255));
        int b = Math.round(Mth.lerp(t, currentRgb & 255, to & 255));
        return r << 16 | g << 8 | b;
    }

    private static void tint(GuiGraphics g, int rgb) {
        // Alpha is always 1, so the tint never fades the frame.
        g.setColor(lift(rgb >> 16 & 255), lift(rgb >> 8 & 255), lift(rgb & 255), 1f);
    }

    /** Lift a colour channel toward white so dark frame colours stay visible. */
    private static float lift(int c) {
        // A channel of 0 becomes 0.20, 128 about 0.60, and 255 stays 1.0.
        return FRAME_LIFT + (1f - FRAME_LIFT) * c / 255f;
    }
}

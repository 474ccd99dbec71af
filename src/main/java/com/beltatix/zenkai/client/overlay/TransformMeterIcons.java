package com.beltatix.zenkai.client.overlay;

import com.beltatix.zenkai.event.tick.ArcosianPowerSystem;
import com.beltatix.zenkai.event.tick.OverlayMetersSystem;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.feature.skills.SkillToggles;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Cell factory for the transform / resource meters (UI heat, UE charge, Arcosian PP).
 *
 * <p>Each cell is a 30×30 panel made of a persistent dim ring with the resource's icon
 * in the middle. The bright fill runs clockwise around the perimeter starting at the
 * top-centre, and its length follows the meter fraction. A pulsing warning wash is drawn
 * over the ring when the meter is in its alert range.
 */
public final class TransformMeterIcons {
    private TransformMeterIcons() {}

    private static final ResourceLocation FRAMES =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/hud/meter_frames.png");
    private static final ResourceLocation ICONS =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/icons.png");
    private static final int TEX_W = 192;
    private static final int TEX_H = 32;

    /** Outer size of one meter cell. */
    public static final int TILE = 30;
    /** Ring band thickness; also the icon inset. */
    private static final int PAD = 4;
    /** Inset of the tip dot from the outer rim. */
    private static final int OUTLINE = 1;
    /** Half an edge; the fill starts at the top-centre. */
    private static final int HALF = 15;
    /**
     * Four 30-pixel edges add up to 120: half the top, then the right, the bottom, the left, and
     * the other half of the top.
     */
    private static final int PERIMETER = HALF * 8; // 120
    /** Horizontal spacing between consecutive meter cells (cells overlap by one pixel). */
    private static final int STEP = TILE - 1;

    /** v of the icon row; the column is chosen by the kind's icon index. */
    private static final int ICON_V = 140;
    /** Bolt icon cell size */
    private static final int ICON_CELL = 20;

    /** Fraction that triggers the UE "nearly full" pulse. */
    private static final double SATURATED = 0.90;
    /** Fraction that triggers the UI/PP low warning. */
    private static final double LOW = 0.25;

    private enum Kind {
        // icon column, u of the dim (empty-track) frame, u of the bright (fill) frame
        UI(0, 0, 32),
        UE(1, 96, 64),
        PP(2, 160, 128);

        final int icon, uDim, uLit;

        Kind(int icon, int uDim, int uLit) {
            this.icon = icon;
            this.uDim = uDim;
            this.uLit = uLit;
        }
    }

    private record Meter(Kind kind, double frac, boolean alertWhenLow, boolean inactive) {}

    /** Build the meter list for the current state; ordering is fixed (UI, UE, PP). */
    private static List<Meter> meters(Minecraft mc) {
        List<Meter> out = new ArrayList<>(3);
        if (mc.player == null) return out;
        PlayerStatsAttachment att = PlayerStatsAttachment.get(mc.player);
        ResourceLocation fid = mc.player.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId();
        // A heat or charge above 0.5 keeps the meter shown even outside the form with the skill
        // off.
        boolean ui = OverlayMetersSystem.isUiForm(fid)
                || (SkillEffects.level(mc.player, "ultra_instinct") > 0
                        && SkillToggles.isOn(mc.player, "ultra_instinct"))
                || att.getUiHeat() > 0.5;
        boolean ue = OverlayMetersSystem.isUeForm(fid)
                || (SkillEffects.level(mc.player, "ultra_ego") > 0 && SkillToggles.isOn(mc.player, "ultra_ego"))
                || att.getUeCharge() > 0.5;
        // The UI value is inverted, so heat 80 gives 0.2. That is below LOW and, since
        // alertWhenLow is true, it triggers the warning.
        if (ui) out.add(new Meter(Kind.UI, 1.0 - att.getUiHeat() / 100.0, true, false)); // frac = diminishing buffer
        if (ue) out.add(new Meter(Kind.UE, att.getUeCharge() / 100.0, false, false));
        if (att.getRace() == Race.ARCOSIAN) {
            double max = ArcosianPowerSystem.ppMax(mc.player);
            double pp = att.getArcosianPp();
            // This guard avoids dividing by zero. No PP cell is added when the maximum is zero or
            // less.
            if (max > 0) {
                boolean draining = ArcosianPowerSystem.draining(att, fid);
                boolean idle = !draining && !ArcosianPowerSystem.charging(att, fid);
                out.add(new Meter(Kind.PP, pp / max, draining, idle));
            }
        }
        return out;
    }

    public static int count(Minecraft mc) {
        return meters(mc).size();
    }

    /** Width of the row of meter cells (0 when none are present). */
    public static int rowWidth(Minecraft mc) {
        int n = count(mc);
        // For example, three cells give 30 + 2 × 29 = 88.
        return n == 0 ? 0 : TILE + (n - 1) * STEP;
    }

    /**
     * Draw every present meter in a single row starting at {@code cursorX}, top at
     * {@code y}. Returns the row height (0 when none are present).
     */
    public static int render(GuiGraphics g, Minecraft mc, int cursorX, int y) {
        List<Meter> list = meters(mc);
        int x = cursorX;
        for (Meter m : list) {
            cell(g, mc, x, y, m);
            x += STEP;
        }
        return list.isEmpty() ? 0 : TILE;
    }

    /** Draw one meter cell (ring + icon + perimeter fill). */
    private static void cell(GuiGraphics g, Minecraft mc, int x, int y, Meter m) {
        // The fraction is clamped to 0..1 so the perimeter length p stays within 0..120.
        double frac = Math.max(0, Math.min(1.0, m.frac()));
        Kind k = m.kind();

        RenderSystem.enableBlend();

        // Persistent empty-track glow (dim sheet) for the whole cell.
        g.blit(FRAMES, x, y, k.uDim, 0, TILE, TILE, TEX_W, TEX_H);

        // Bolt icon, centred in the cell; greyed out when inactive.
        if (m.inactive()) g.setColor(0.32f, 0.32f, 0.38f, 1f);
        // An inset of 5 on each side centres the 20-pixel icon in the 30-pixel cell.
        g.blit(ICONS, x + PAD + 1, y + PAD + 1, ICON_CELL, ICON_CELL, k.icon * ICON_CELL, ICON_V, ICON_CELL, ICON_CELL, 256, 256);
        // The colour is reset so a grey tint does not carry into later draws.
        g.setColor(1f, 1f, 1f, 1f);

        // Danger condition in terms of the (possibly inverted) bar fill.
        boolean warn = (k == Kind.UE) ? frac >= SATURATED : (m.alertWhenLow() && frac <= LOW);
        // The pulse is |sin| with a period of about 12.6 ticks. With no player it holds steady at
        // full strength.
        float pulse = mc.player == null ? 1f : (float) Math.abs(Math.sin(mc.player.tickCount * 0.25));
        // Pulsing warning wash over the whole ring.
        if (warn) {
            g.setColor(1f, 1f, 1f, 0.18f + 0.30f * pulse);
            // These strips cover the whole ring. The corners are drawn twice where two strips
            // meet.
            lick(g, x, y, k.uLit, HALF, 0, HALF, PAD);
            lick(g, x, y, k.uLit, TILE - PAD, 0, PAD, TILE);
            lick(g, x, y, k.uLit, 0, TILE - PAD, TILE, PAD);
            lick(g, x, y, k.uLit, 0, 0, PAD, TILE);
            lick(g, x, y, k.uLit, 0, 0, HALF, PAD);
            g.setColor(1f, 1f, 1f, 1f);
        }
        if (frac <= 0) return;

        // Bright meter running around the perimeter edge.
        if (warn) g.setColor(1f, 1f, 1f, 0.55f + 0.45f * pulse);
        // The arc length in pixels. For example, frac 0.5 gives p = 60, which fills 15 on the top
        // right, 30 down the right side and 15 along the bottom.
        int p = (int) Math.round(PERIMETER * frac);
        int len;
        len = Math.min(p, HALF);
        lick(g, x, y, k.uLit, HALF, 0, len, PAD);
        // The p -= steps run inside the conditions, so p always holds the length left for the next
        // edge. Once it goes to zero or below, every later edge is skipped.
        if ((p -= HALF) > 0) {
            len = Math.min(p, TILE);
            lick(g, x, y, k.uLit, TILE - PAD, 0, PAD, len);
        }
        if ((p -= TILE) > 0) {
            len = Math.min(p, TILE);
            // The bottom edge grows leftward from the right corner so the fill keeps running
            // clockwise.
            lick(g, x, y, k.uLit, TILE - len, TILE - PAD, len, PAD);
        }
        if ((p -= TILE) > 0) {
            len = Math.min(p, TILE);
            // The left edge grows upward from the bottom corner.
            lick(g, x, y, k.uLit, 0, TILE - len, PAD, len);
        }
        if ((p -= TILE) > 0) {
            len = Math.min(p, HALF);
            lick(g, x, y, k.uLit, 0, 0, len, PAD);
        }
        g.setColor(1f, 1f, 1f, 1f);
        // Tip dot at the arc's endpoint while the meter is not full.
        if (frac < 1.0) tip(g, x, y, (int) Math.round(PERIMETER * frac));
    }

    /** Blit a region from the lit sheet into the panel at (x + ru, y + rv). */
    private static void lick(GuiGraphics g, int x, int y, int uTile, int ru, int rv, int w, int h) {
        if (w <= 0 || h <= 0) return;
        // The source u is offset by ru so each strip samples the same position on the lit frame
        // that it covers in the panel.
        g.blit(FRAMES, x + ru, y + rv, uTile + ru, rv, w, h, TEX_W, TEX_H);
    }

    /** Small bright dot at the end of the arc (progress {@code p} along the perimeter). */
    private static void tip(GuiGraphics g, int x, int y, int p) {
        int s = OUTLINE, s2 = s + 2;     // 2x2 dot, clear of the outline
        int c = 0x70FFFFFF;              // translucent white (~0.44 alpha)

        // For example, p = 60 falls on the bottom edge and gives a dot from x+15 to x+17 and y+27
        // to y+29.
        if (p <= HALF) g.fill(x + HALF + p - 2, y + s, x + HALF + p, y + s2, c);           // top 1st half
        else if (p <= HALF + TILE) g.fill(x + TILE - s2, y + (p - HALF) - 2, x + TILE - s, y + (p - HALF), c); // right
        else if (p <= HALF + TILE + TILE) g.fill(x + TILE - (p - HALF - TILE), y + TILE - s2, x + TILE - (p - HALF - TILE) + 2, y + TILE - s, c); // bottom
        else if (p <= HALF + TILE + TILE + TILE) g.fill(x + s, y + TILE - (p - HALF - TILE - TILE), x + s2, y + TILE - (p - HALF - TILE - TILE) + 2, c); // left
        else g.fill(x + (p - HALF - TILE - TILE - TILE), y + s, x + (p - HALF - TILE - TILE - TILE) + 2, y + s2, c);       // top 2nd half
    }
}

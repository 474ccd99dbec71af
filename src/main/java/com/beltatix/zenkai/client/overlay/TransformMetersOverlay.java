package com.beltatix.zenkai.client.overlay;

import com.beltatix.zenkai.event.tick.ArcosianPowerSystem;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Barras de estado (calor / UE / PP) sobre el hotbar con la imagen
 * {@code meter_bars}, dibujada con {@code blit} al tamaño nativo (128×32).
 * Cada barra dibuja su fila recortada por el % actual, con el icono del recurso
 * a la izquierda.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class TransformMetersOverlay {
    private TransformMetersOverlay() { }

    private static final ResourceLocation BARS_EMPTY =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/bars/meter_bars_empty.png");
    private static final ResourceLocation BARS_FULL =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/bars/meter_bars_full.png");
    private static final ResourceLocation ICONS =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/icons.png");

    private static final int TEX_W = 128, TEX_H = 32;     // tamaño nativo de la textura
    private static final int ROW_H = 10;                  // alto de cada fila (separación/recorte)
    private static final int CONTENT_W = 113;             // ancho visible de la barra (sin padding)
    /**
     * Rows start every 11 pixels and are 10 high, which leaves a 1-pixel gap. The last row ends at
     * 22 + 10 = 32, the full texture height.
     */
    private static final int ROW_V_UI = 0, ROW_V_UE = 11, ROW_V_PP = 22;
    private static final int ICON_V = 140;                // fila de iconos (celdas 20×20 en 256×256)
    /**
     * Icons are sampled from 20-pixel cells at u = icon × 20, so index 2 reads from u = 40. They
     * are drawn at 12 pixels, 2 pixels left of the bar.
     */
    private static final int ICON_CELL = 20, ICON_DRAW = 12;
    private static final int ROW_STEP = 13;               // separación entre barras

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        PlayerStatsAttachment att = PlayerStatsAttachment.get(mc.player);
        // No meters are shown until a race has been chosen.
        if (!att.isRaceChosen()) return;

        double heat = att.getUiHeat();
        double ue = att.getUeCharge();
        double pp = att.getArcosianPp();
        // A ppMax of 0 hides the PP bar for other races and also avoids dividing by zero below.
        double ppMax = att.getRace() == Race.ARCOSIAN ? ArcosianPowerSystem.ppMax(mc.player) : 0;

        GuiGraphics g = e.getGuiGraphics();
        // This centres the bar width and then shifts it 6 pixels right. With a gui width of 480:
        // (480 − 113) / 2 + 6 = 189.
        int x = (g.guiWidth() - CONTENT_W) / 2 + 6;
        int y = g.guiHeight() - 64;                          // justo sobre el hotbar
        // Values of 0.5 or less hide a bar. Each visible bar moves the next one up by ROW_STEP, so
        // hidden bars leave no gaps.
        if (heat > 0.5) {
            boolean danger = heat > 80;
            // Above 80 heat, green and blue pulse between 0.6 and 1 while red stays at 1, which
            // makes the bar flash toward red.
            float pulse = danger ? 0.6f + 0.4f * (float) Math.abs(Math.sin(mc.player.tickCount * 0.35)) : 1f;
            // Heat and UE are treated as 0..100. bar() clamps the fraction, so values past 100
            // draw a full bar.
            bar(g, x, y, ROW_V_UI, heat / 100.0, 0, 1f, pulse, pulse); y -= ROW_STEP;
        }
        if (ue > 0.5) {
            bar(g, x, y, ROW_V_UE, ue / 100.0, 1, 1f, 1f, 1f); y -= ROW_STEP;
        }
        if (ppMax > 0 && pp > 0.5) {
            bar(g, x, y, ROW_V_PP, pp / ppMax, 2, 1f, 1f, 1f);
        }
    }

    /** Icono + barra (fondo y relleno recortado por {@code frac}) en el tamaño nativo. */
    private static void bar(GuiGraphics g, int x, int y, int rowV, double frac, int icon, float r, float gr, float b) {
        // icono (celda icon*20 en la tira de 256px ancho) delante de la barra
        g.blit(ICONS, x - ICON_DRAW - 2, y - 1, ICON_DRAW, ICON_DRAW, icon * ICON_CELL, ICON_V, ICON_CELL, ICON_CELL, 256, 256);
        // fondo de la fila, 1:1
        g.blit(BARS_EMPTY, x, y, 0, rowV, CONTENT_W, ROW_H, TEX_W, TEX_H);
        // relleno recortado al %, empezando siempre en u=0
        int w = (int) Math.round(CONTENT_W * Math.max(0, Math.min(1, frac)));
        // For example, frac 0.5 gives round(56.5) = 57 pixels. A width of 0 skips the fill.
        if (w > 0) {
            g.setColor(r, gr, b, 1f);
            g.blit(BARS_FULL, x, y, 0, rowV, w, ROW_H, TEX_W, TEX_H);
            // The colour is reset so that later GUI draws are not tinted.
            g.setColor(1f, 1f, 1f, 1f);
        }
    }
}

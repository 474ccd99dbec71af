package com.beltatix.zenkai.event;

import com.beltatix.zenkai.client.CombatModeClientState;
import com.beltatix.zenkai.feature.forms.KaiokenTier;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.util.ZenkaiNumbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Piezas compartidas del HUD del cliente: insignias de estado (iconos de 20 px del atlas
 * {@code icons.png}), textos y porcentajes de las barras, el pulso de vida crítica y el icono
 * de Teletransportación.
 */
public final class ClientZenkaiHooks {

    private ClientZenkaiHooks() {}

    private static final ResourceLocation ICONS =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/icons.png");
    private static final int ICON = 20;

    /** Celda de 20×20 del atlas de iconos. */
    public record IconUV(int u, int v) {}

    /** Insignia de actividad: icono y, si lo hay, un rótulo corto debajo. */
    public record Badge(IconUV icon, @Nullable String label, int labelColor) {}

    public static final IconUV ICON_KI_CHARGE = new IconUV(0, 140);
    public static final IconUV ICON_TRANSFORMED = new IconUV(20, 140);
    public static final IconUV ICON_TRANSFORMING = new IconUV(40, 140);
    public static final IconUV ICON_IN_COMBAT = new IconUV(80, 140);
    private static final IconUV ICON_KAIOKEN = new IconUV(100, 140);
    private static final IconUV ICON_IT = new IconUV(120, 140), ICON_IT_ARMED = new IconUV(140, 140);

    /** Fracción {@code cur/max} en 0..1; 0 sin máximo. */
    public static float pctOf(float cur, float max) {
        if (max <= 0f) return 0f;
        return Math.max(0f, Math.min(1f, cur / max));
    }

    /** "actual / máximo" con los números del mod. */
    public static String barValueText(float cur, float max, String sep) {
        return ZenkaiNumbers.format((long) Math.floor(cur)) + sep + ZenkaiNumbers.format((long) Math.floor(max));
    }

    /**
     * Valor mostrado de una barra acercándose al real: salta al real en la primera vez o si
     * cambia el máximo; si no recorre un 25 % de la distancia por fotograma.
     */
    public static float smoothTowards(float shown, float target, float max, float lastMax) {
        if (shown < 0f || max != lastMax) return target;
        float next = shown + (target - shown) * 0.25f;
        return Math.abs(target - next) < Math.max(0.5f, max * 0.001f) ? target : next;
    }

    /** Velado rojo (ARGB) para la vida crítica, con el alfa latiendo en un ciclo de 900 ms. */
    public static int criticalPulseColor() {
        float t = (System.currentTimeMillis() % 900L) / 900f;
        int alpha = Math.round(0x30 + 0x50 * (0.5f + 0.5f * (float) Math.sin(t * Math.PI * 2)));
        return alpha << 24 | 0xFF2A2A;
    }

    /** Insignias del jugador local: transformado, Kaioken (con su grado), cargando ki y modo combate. */
    public static List<Badge> collectBadges(Minecraft mc, PlayerStatsAttachment stats, PlayerFormAttachment form,
                                            KaiokenTier tier, boolean strained, long gameTime) {
        List<Badge> out = new ArrayList<>();
        if (form.activeDef() != null) out.add(new Badge(ICON_TRANSFORMED, null, 0));
        if (tier != KaiokenTier.OFF) {
            out.add(new Badge(ICON_KAIOKEN, tier.name().toLowerCase(Locale.ROOT), strained ? 0xFFB57EDC : 0xFFFF6633));
        }
        if (stats.isChargingKi()) out.add(new Badge(ICON_KI_CHARGE, null, 0));
        if (CombatModeClientState.isActive()) out.add(new Badge(ICON_IN_COMBAT, null, 0));
        return out;
    }

    public static void drawBadge(GuiGraphics g, int x, int y, Badge b) {
        drawBadge(g, x, y, b.icon());
    }

    public static void drawBadge(GuiGraphics g, int x, int y, IconUV uv) {
        g.blit(ICONS, x, y, ICON, ICON, uv.u(), uv.v(), ICON, ICON, 256, 256);
    }

    /** Icono de Teletransportación sobre la mira; {@code armed} elige el aspecto de armada. */
    public static void drawInstantTransmissionIcon(GuiGraphics g, int x, int y, boolean armed) {
        drawBadge(g, x, y, armed ? ICON_IT_ARMED : ICON_IT);
    }
}

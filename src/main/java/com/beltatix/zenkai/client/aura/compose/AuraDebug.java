package com.beltatix.zenkai.client.aura.compose;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Estado de depuración del aura: overrides en vivo, capas apagadas o en solo, fases forzadas,
 * parámetros del cuerpo y un overlay de texto en el HUD.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class AuraDebug {

    private AuraDebug() {}

    // ==== OVERRIDES en vivo (null = lo que mande la variante del catálogo) ====
    public static @Nullable String typeOverride;      // nombre de AuraBodyKind
    public static @Nullable String familyOverride;

    /** Estados forzados desde el debug. */
    public static final EnumMap<AuraDynamics.State, Boolean> FORCED = new EnumMap<>(AuraDynamics.State.class);
    /** Capas apagadas (ids). */
    public static final Set<String> DISABLED = new HashSet<>();
    /** Exclusivo: solo se ve esta capa (prevalece sobre {@link #DISABLED} mientras esté puesto). */
    public static @Nullable String solo;
    /** Tipo de comparación; {@code null} = apagado. */
    public static @Nullable String compareType;

    /** Bandas del look: {@code true} = 3 bandas. */
    public static boolean lookBands3 = true;
    /** Tasa en cuadros/s de la animación del look. Por defecto 60. */
    public static float lookFps = 60f;
    /** Tope del blanco en la llama. Default {@code 0.10}. */
    public static float lookWhiteCap = 0.10f;
    /** Relleno superior del look. Default {@code 0}. */
    public static float lookTopFill = 0.0f;
    /** Parámetros del cuerpo ajustados en vivo; vacío = se usan los valores por defecto. */
    public static final EnumMap<AuraBodyParams.Key, Float> BODY_OVERRIDES = new EnumMap<>(AuraBodyParams.Key.class);
    /** Petición pendiente de ráfaga. */
    public static boolean burstRequested;

    /** Filas del overlay. */
    static final List<String> LINES = new ArrayList<>();

    /** {@code true} si la capa se debe pintar. {@link #solo} (si hay) tapa a {@link #DISABLED}. */
    static boolean layerOn(String id) {
        // With solo set, only that id is on, even if it is in DISABLED, and every other layer is
        // off. With solo null, DISABLED alone decides.
        return solo != null ? solo.equals(id) : !DISABLED.contains(id);
    }

    // ==== OVERLAY ====

    /** Muestra el overlay de depuración en el HUD. */
    public static boolean hud;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!hud) return;
        Minecraft mc = Minecraft.getInstance();
        // Also hidden while the game GUI is hidden, so the overlay follows the normal HUD toggle.
        if (mc.options.hideGui) return;
        GuiGraphics g = event.getGuiGraphics();
        // Rows start 4 px from the top-left corner and are 10 px apart, drawn with shadow, in
        // LINES order.
        int y = 4;
        for (String line : LINES) {
            g.drawString(mc.font, line, 4, y, 0xFFFFE080, true);
            y += 10;
        }
    }
}

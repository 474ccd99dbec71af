package com.beltatix.zenkai.client.overlay.hud;

/**
 * Which visual style the HUD bars render with.
 */
public enum HudBarsStyle {
    /** Designed bars from {@code textures/gui/hud/hud_modern.png}: an empty well with only the filled portion lit, framed by a rim tinted in the frame colour (lifted toward white). */
    MODERN,
    /** Procedurally drawn bars. */
    MINIMALIST
}

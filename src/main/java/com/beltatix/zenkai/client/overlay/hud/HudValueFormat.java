package com.beltatix.zenkai.client.overlay.hud;

/**
 * How the HUD stat values are displayed.
 */
public enum HudValueFormat {
    /** Raw current / max numbers (the classic readout). */
    NUMBERS,
    /** A single percentage of max. */
    PERCENT
}

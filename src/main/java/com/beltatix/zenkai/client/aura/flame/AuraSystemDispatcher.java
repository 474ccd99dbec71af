package com.beltatix.zenkai.client.aura.flame;

import com.beltatix.zenkai.client.aura.compose.AuraComposeShaders;
import com.beltatix.zenkai.config.ClientConfig;

import org.jetbrains.annotations.Nullable;

/**
 * One source of truth for which aura system is allowed to render.
 *
 * <p>The composed path is used only when both the flame render type and the
 * compose shaders are available, and the effective mode allows it. The
 * effective mode is the session override if set, otherwise derived from the
 * {@code auraEngine} config.
 */
public final class AuraSystemDispatcher {

    private AuraSystemDispatcher() {}

    /** Session override; {@code null} = follow the {@code auraEngine} config. */
    @Nullable private static AuraSystemMode sessionOverride = null;

    public static @Nullable AuraSystemMode sessionOverride() {
        return sessionOverride;
    }

    /** Set session override; {@code null} follows the config again. */
    public static void setSessionOverride(@Nullable AuraSystemMode mode) {
        sessionOverride = mode;
    }

    public static AuraSystemMode effectiveMode() {
        // The override wins over the config in both directions.
        if (sessionOverride != null) return sessionOverride;
        return ClientConfig.auraEngine() == AuraEngine.LEGACY
                ? AuraSystemMode.FORCE_LEGACY : AuraSystemMode.AUTO;
    }

    /** Whether the compose pipeline is allowed and actually loaded. */
    public static boolean useComposed() {
        // Availability is checked first, so a COMPOSED override can't enable the path without
        // loaded shaders.
        if (!AuraFlameRenderType.available() || !AuraComposeShaders.available()) return false;
        AuraSystemMode m = effectiveMode();
        // FORCE_LEGACY is the only mode that turns the path off.
        return m == AuraSystemMode.AUTO || m == AuraSystemMode.COMPOSED;
    }

    /** Alias of {@link #useComposed()}. */
    public static boolean useFlame() {
        return useComposed();
    }
}

package com.beltatix.zenkai.api.rage;

import com.beltatix.zenkai.feature.rage.RageIntensity;
import com.beltatix.zenkai.feature.rage.RageResult;
import com.beltatix.zenkai.feature.rage.RageSystem;
import com.beltatix.zenkai.feature.rage.RageTrigger;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * API pública de la rabia. Un addon dispara la rabia así, sin duplicar la mecánica:
 *
 * <pre>
 * RageApi.trigger(player, RageIntensity.HEAVY, achievementId, null);
 * </pre>
 */
public final class RageApi {

    private RageApi() {}

    /** Dispara la rabia de un jugador. */
    public static RageResult trigger(ServerPlayer player, RageIntensity intensity,
                                     @Nullable String eventId, @Nullable String related) {
        // The source is always ADDON, so callers cannot pose as another trigger. eventId and
        // related pass through unchanged and may be null.
        return RageSystem.handle(player, RageTrigger.ADDON, intensity, eventId, related);
    }
}

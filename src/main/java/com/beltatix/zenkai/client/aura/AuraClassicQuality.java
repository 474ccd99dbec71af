package com.beltatix.zenkai.client.aura;

import com.beltatix.zenkai.feature.aura.AuraLod;

import org.jetbrains.annotations.Nullable;

/**
 * Quality tier of the classic particle aura.
 *
 * <p>{@code floor()} is the LOD tier this quality maps to, or null for full
 * detail.
 */
public enum AuraClassicQuality {
    /**
     * A null floor means no LOD cap; each lower quality maps to a coarser tier.
     */
    FULL(null),
    MEDIUM(AuraLod.MID),
    LOW(AuraLod.FAR),
    MINIMAL(AuraLod.SIGNATURE);

    @Nullable
    private final AuraLod floor;

    AuraClassicQuality(@Nullable AuraLod floor) {
        this.floor = floor;
    }

    @Nullable
    public AuraLod floor() {
        return floor;
    }
}

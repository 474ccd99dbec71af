package com.beltatix.zenkai.feature.race;

import net.minecraft.resources.ResourceLocation;

/** Qué pelo se ve entre dos formas. */
public final class HairResolver {
    private HairResolver() {}

    /** Mezcla del pelo de {@code from} hacia {@code to}: {@code t} 0 = from, 1 = to. */
    public record FormBlend(ResourceLocation from, ResourceLocation to, float t) {
        /** Sin transición: la forma tal cual. */
        public static FormBlend settled(ResourceLocation form) {
            return new FormBlend(form, form, 1f);
        }
    }
}

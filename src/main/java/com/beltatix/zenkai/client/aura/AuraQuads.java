package com.beltatix.zenkai.client.aura;

/** Utilidades de los quads del aura: canales de color 0..1 y un hash estable en [0, 1). */
public final class AuraQuads {
    private AuraQuads() {}

    public static float red(int rgb) { return ((rgb >> 16) & 0xFF) / 255f; }
    public static float green(int rgb) { return ((rgb >> 8) & 0xFF) / 255f; }
    public static float blue(int rgb) { return (rgb & 0xFF) / 255f; }

    /** Hash de los enteros dados, igual en cada frame para la misma entrada. */
    public static float hash01(int... keys) {
        int h = 0x9E3779B9;
        for (int k : keys) {
            h ^= k * 0x85EBCA6B;
            h = Integer.rotateLeft(h, 13) * 5 + 0xE6546B64;
        }
        h ^= h >>> 16;
        h *= 0x7FEB352D;
        h ^= h >>> 15;
        return (h >>> 8) / (float) (1 << 24);
    }
}

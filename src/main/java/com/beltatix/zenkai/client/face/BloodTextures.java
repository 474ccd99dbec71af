package com.beltatix.zenkai.client.face;

import com.beltatix.zenkai.Zenkai;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Máscaras de sangre generadas a partir de la textura base de una parte de la cara.
 *
 * <p>Un mismo valor de ruido decide qué píxeles se manchan en cada nivel; cuanto
 * más alto el nivel, más píxeles quedan por debajo del umbral.
 */
public final class BloodTextures {

    private BloodTextures() {}

    /** Umbral de ruido por nivel. El nivel 0 es la cara sana. */
    private static final float[] THRESHOLD = {0.00f, 0.21f, 0.28f, 0.35f};

    /** Paleta de sangre roja. */
    private static final int[] RED = {0x9B1212, 0x7A0C0C, 0xB61C1C};

    /** Paleta de sangre morada. */
    private static final int[] PURPLE = {0x7B2D9B, 0x5E2078, 0x9444B8};

    /** Los píxeles cuyo canal más brillante queda por debajo de esto no se manchan. */
    private static final int DARK_CUTOFF = 70;

    private record Key(ResourceLocation base, int stage, boolean purple) {}

    private static final Map<Key, ResourceLocation> CACHE = new HashMap<>();
    private static final Set<Key> MISSING = new HashSet<>();
    private static final List<ResourceLocation> REGISTERED = new ArrayList<>();
    private static int counter;

    /** Nivel de sangre a partir de la fracción de vida. 0 = sana = sin textura. */
    public static int stageFor(float healthFraction) {
        // Bounds are inclusive: 0.20 gives 3, 0.45 gives 2 and 0.70 gives 1. Anything above 0.70
        // is healthy.
        if (healthFraction <= 0.20f) return 3;
        if (healthFraction <= 0.45f) return 2;
        if (healthFraction <=  0.70f) return 1;
        return 0;
    }

    /**
     * Máscara {@code stage} de {@code base}, o {@code null} si no hay sangre.
     *
     * @param purple {@code true} para usar la paleta morada
     */
    @Nullable
    public static ResourceLocation get(ResourceLocation base, int stage, boolean purple) {
        if (stage <= 0) return null;
        Key key = new Key(base, stage, purple);
        ResourceLocation done = CACHE.get(key);
        if (done != null) return done;
        // Failed bases are remembered until clear(), so a missing or unreadable texture is not
        // retried every frame.
        if (MISSING.contains(key)) return null;

        var res = Minecraft.getInstance().getResourceManager().getResource(base);
        if (res.isEmpty()) {
            MISSING.add(key);
            return null;
        }
        NativeImage out;
        try (InputStream in = res.get().open();
             NativeImage img = NativeImage.read(in)) {
            // The third argument zero-fills the buffer, so every pixel left unstained stays fully
            // transparent.
            out = new NativeImage(img.getWidth(), img.getHeight(), true);
            int[] palette = purple ? PURPLE : RED;
            int seed = base.getPath().hashCode();
            // Stages above 3 reuse the stage 3 threshold. Index 0 is never read because stage 0
            // already returned.
            float thr = THRESHOLD[Math.min(stage, 3)];
            // El mismo ruido en cualquier resolución de la textura.
            float scale = img.getWidth() / 256f;

            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    int px = img.getPixelRGBA(x, y);
                    if (((px >>> 24) & 0xFF) == 0) continue;
                    // The brightest channel is taken, so channel order does not matter here.
                    int lum = Math.max(px & 0xFF, Math.max((px >> 8) & 0xFF, (px >> 16) & 0xFF));
                    if (lum < DARK_CUTOFF) continue;

                    // Ruido suave en celdas más un poco de grano por píxel.
                    float v = 0.7f * valueNoise(x / (3f * scale), y / (3f * scale), seed)
                            + 0.3f * hash01(x, y, seed + 11);
                    // Noise depends only on the pixel and the base path, never on the stage. A
                    // higher stage's threshold therefore stains every pixel a lower stage stained,
                    // plus more.
                    if (v >= thr) continue;

                    int rgb = palette[Math.floorMod(hash(x, y, seed + 29), palette.length)];
                    // ABGR, opaco.
                    int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
                    // Palette entries are 0xRRGGBB but the image word is ABGR, so red and blue
                    // swap: 0x9B1212 is written as 0xFF12129B.
                    out.setPixelRGBA(x, y, 0xFF000000 | b << 16 | g << 8 | r);
                }
            }
        } catch (Exception e) {
            Zenkai.LOGGER.warn("[Zenkai] No se pudo generar la sangre de {}: {}", base, e.toString());
            MISSING.add(key);
            return null;
        }

        // The counter survives clear(), so a new texture never reuses a released id.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                "zenkai", "dynamic/blood_" + (counter++));
        Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(out));
        REGISTERED.add(id);
        CACHE.put(key, id);
        return id;
    }

    /** Libera las texturas dinámicas y vacía el caché. */
    public static void clear() {
        var textures = Minecraft.getInstance().getTextureManager();
        for (ResourceLocation id : REGISTERED) textures.release(id);
        REGISTERED.clear();
        CACHE.clear();
        MISSING.clear();
    }

    // -- Ruido determinista ---------------------------------------------------------

    private static int hash(int x, int y, int seed) {
        int h = x * 0x1656_67B1 + y * 0x27D4_EB2F + seed * 0x5BD1_E995;
        h = (h ^ (h >>> 13)) * 0x4BF1_9F61;
        return h ^ (h >>> 16);
    }

    private static float hash01(int x, int y, int seed) {
        // Keeps the low 24 bits, giving a value in [0, 1) that never reaches 1.
        return (hash(x, y, seed) & 0xFF_FFFF) / (float) 0x100_0000;
    }

    private static float smooth(float t) {
        return t * t * (3f - 2f * t);
    }

    private static float valueNoise(float fx, float fy, int seed) {
        int x0 = (int) Math.floor(fx), y0 = (int) Math.floor(fy);
        float tx = smooth(fx - x0), ty = smooth(fy - y0);
        float v00 = hash01(x0,     y0,     seed);
        float v10 = hash01(x0 + 1, y0,     seed);
        float v01 = hash01(x0,     y0 + 1, seed);
        float v11 = hash01(x0 + 1, y0 + 1, seed);
        return (v00 + (v10 - v00) * tx) * (1f - ty)
                + (v01 + (v11 - v01) * tx) * ty;
    }
}

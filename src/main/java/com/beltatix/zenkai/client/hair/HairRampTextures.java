package com.beltatix.zenkai.client.hair;

import com.beltatix.zenkai.feature.race.hair.strand.HairRampColors;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Hair ramp textures: a 64x64 texture holding one vertical shading ramp per
 * column, registered as a dynamic texture and cached per colour list.
 */
public final class HairRampTextures {
    private HairRampTextures() {}

    private static final int SIZE = 64;
    /** Cap for cached ramp textures; past it the least recently used is released. */
    private static final int MAX = 160;

    /** Access-ordered cache so the eviction below is LRU, not insertion-order. */
    private static final Map<String, ResourceLocation> CACHE =
            new LinkedHashMap<>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, ResourceLocation> eldest) {
                    if (size() <= MAX) return false;
                    // Evicting releases the texture from the texture manager. The next request for
                    // that key builds and registers it again.
                    Minecraft.getInstance().getTextureManager()
                            .release(eldest.getValue());
                    return true;
                }
            };

    /** The hair color {@code rgb} (0xRRGGBB) as a ramp texture. */
    public static ResourceLocation forColor(int rgb) {
        return forColors(new int[]{rgb});
    }

    /**
     * A strip of ramps, one per x column: column {@code x} uses {@code colors[x]},
     * columns past the end use {@code colors[0]}, and colors past 64 are ignored.
     */
    public static ResourceLocation forColors(int[] colors) {
        // The key is six hex digits plus '_' per colour, with alpha dropped: {0xFF8800} gives
        // "ff8800_". forColor and a one-element forColors share it.
        StringBuilder key = new StringBuilder(colors.length * 7);
        for (int c : colors) key.append(String.format("%06x", c & 0xFFFFFF)).append('_');
        ResourceLocation id = CACHE.get(key.toString());
        if (id != null) return id;

        NativeImage img = new NativeImage(SIZE, SIZE, false);
        Map<Integer, int[]> ramps = new HashMap<>();
        for (int x = 0; x < SIZE; x++) {
            // Needs at least one colour, since an empty array throws on colors[0]. Columns past
            // the array repeat colors[0].
            int base = (x < colors.length ? colors[x] : colors[0]) & 0xFFFFFF;
            // Repeated base colours reuse one computed ramp within this image.
            final int[] ramp = ramps.computeIfAbsent(base, HairRampTextures::ramp);
            for (int y = 0; y < SIZE; y++) {
                img.setPixelRGBA(x, y, ramp[y]);
            }
        }
        // Registry path: the hex color, or a hash of the key for multi-color strips.
        String name = colors.length == 1
                ? String.format("%06x", colors[0] & 0xFFFFFF)
                : "p" + Integer.toHexString(key.toString().hashCode()) + "_" + colors.length;
        // A single colour gives a readable path such as hair_ramp/ff8800.
        id = ResourceLocation.fromNamespaceAndPath("zenkai", "hair_ramp/" + name);
        Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(img));
        CACHE.put(key.toString(), id);
        return id;
    }

    /** One full ramp for base color {@code rgb}: the base is first lifted
     *  ({@link HairRampColors#lift}), then shaded from the top down; pixels are
     *  written with red and blue swapped for {@link NativeImage}. */
    private static int[] ramp(int rgb) {
        rgb = HairRampColors.lift(rgb);
        int[] out = new int[SIZE];
        for (int y = 0; y < SIZE; y++) {
            // 1.0 (top) → -1.0 (bottom).
            float shade = 1f - 2f * y / (SIZE - 1);
            int c = HairRampColors.shade(rgb, shade);
            // Swaps red and blue and sets full alpha: 0x112233 is stored as 0xFF332211.
            out[y] = 0xFF000000 | ((c & 0xFF) << 16) | (c & 0x00FF00) | ((c >> 16) & 0xFF);
        }
        return out;
    }
}

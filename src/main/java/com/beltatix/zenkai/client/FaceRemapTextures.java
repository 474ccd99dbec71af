package com.beltatix.zenkai.client;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.race.face.FaceRegion;
import com.beltatix.zenkai.feature.race.face.FaceRegions;
import com.beltatix.zenkai.feature.race.layer.GeoLayerArmorItem;
import com.beltatix.zenkai.feature.race.layer.RaceLayerDiscovery;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;

/**
 * Recoloca la textura de un rostro segun la region que ocupa la cara en el atlas de 256.
 *
 * <p>La region se resuelve de dos formas: para las caras conocidas se declara a mano
 * ({@link FaceRegions}); para cualquier otra se <b>infiere del modelo baked</b> de GeckoLib,
 * leyendo la UV de la cara frontal del primer cubo del hueso de la cabeza.
 *
 * <p>Guardamos una copia re-maquetada por (textura, region) y un cache
 * {@link ResourceLocation} -> region para no releer el modelo. Todo se invalida en la recarga
 * de recursos ({@link RaceTextureCacheReload}).
 */
public final class FaceRemapTextures {

    /**
     * Holds only static caches and helpers, so it is never instantiated.
     */
    private FaceRemapTextures() {}

    /**
     * Cache key: the same source texture remapped to two different regions gets two separate
     * entries.
     */
    private record Key(ResourceLocation src, FaceRegion region) {}

    private static final Map<Key, ResourceLocation> REMAPPED = new HashMap<>();
    /**
     * Keys whose source was absent or failed to read. They return null at once, with no retry,
     * until clear() runs.
     */
    private static final Set<Key> MISSING = new HashSet<>();
    /**
     * Every dynamic texture id registered here, so clear() can release them all.
     */
    private static final List<ResourceLocation> REGISTERED = new ArrayList<>();
    /** Region de cada modelo de rostro, inferida una sola vez y cacheada. */
    private static final Map<ResourceLocation, FaceRegion> BAKED_REGION = new HashMap<>();
    /**
     * Not reset by clear(), so ids stay unique across reloads within the session.
     */
    private static int counter;

    /**
     * Tinte de la capa de identidad del modelo: primero el color que fija la <b>forma activa</b>
     * para esa capa, si no el de la capa descubierta para el modelo, y si no el de la piel.
     */
    public static int skinFeatureRgb(@Nullable GeoLayerArmorItem geo, Player player, int skinRgb) {
        if (geo == null) return skinRgb;
        int idx = FaceRegions.skinFeatureLayer(geo.getModelPath());
        if (idx <= 0) return skinRgb; // no es capa de identidad -> color tal cual
        FormDef form = FormDef.get(
                player.getData(ZenkaiDataAttachments.PLAYER_FORM.get())
                        .getFormId());
        // A negative layerColor means the form sets no color for this layer, so the discovered
        // layer or the skin is used.
        if (form != null && form.layerColor(idx) >= 0) return form.layerColor(idx);
        for (RaceLayerDiscovery.Layer layer : RaceLayerDiscovery.layersFor(geo)) {
            // The first discovered layer with a matching index wins.
            if (layer.index() == idx) return layer.rgb(player);
        }
        return skinRgb;
    }

    /**
     * Region de la cara segun el modelo de rostro. Primero el mapa a mano ({@link FaceRegions}),
     * y si no, la inferida del modelo baked (cacheada por modelo).
     */
    public static FaceRegion regionFor(@Nullable ResourceLocation geoPath) {
        FaceRegion manual = FaceRegions.manual(geoPath);
        if (manual != null) return manual;
        // The manual map is consulted even for a null path; only after that does null fall back to
        // CANONICAL.
        if (geoPath == null) return FaceRegion.CANONICAL;
        FaceRegion cached = BAKED_REGION.get(geoPath);
        if (cached != null) return cached;
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(geoPath);
        if (model == null) return FaceRegion.CANONICAL; // aun no baked -> estandar (sin cachear, reintenta)
        FaceRegion region = bakedRegion(model);
        // Cached until clear(), including CANONICAL results, so a model without a usable head is
        // not scanned again.
        BAKED_REGION.put(geoPath, region);
        return region;
    }

    /**
     * Region inferida del modelo baked: toma la esquina minima de la UV de la cara NORTH del primer
     * cubo del hueso {@code head} y arma una celda de 16px desde ahi. CANONICAL si no hay cabeza o
     * la celda se sale del atlas.
     */
    private static FaceRegion bakedRegion(BakedGeoModel model) {
        GeoBone bone = model.getBone("head").orElse(null);
        if (bone == null || bone.getCubes().isEmpty()) return FaceRegion.CANONICAL;
        for (GeoQuad quad : bone.getCubes().get(0).quads()) {
            // Only the NORTH quad of the first cube counts; other cubes and faces are ignored.
            if (quad == null || quad.direction() != Direction.NORTH) continue;
            float minU = Float.MAX_VALUE, minV = Float.MAX_VALUE;
            for (GeoVertex vertex : quad.vertices()) {
                minU = Math.min(minU, vertex.texU());
                minV = Math.min(minV, vertex.texV());
            }
            // UVs are fractions of the texture, so multiplying by 256 gives a texel on the 256
            // grid. Example: minU 0.125 gives x = 32, and the cell spans 32..47.
            int x = Math.round(minU * 256), y = Math.round(minV * 256);
            // The 16px cell must fit inside the atlas, so x and y may be at most 240 (240 + 15 =
            // 255).
            if (x < 0 || y < 0 || x > 256 - 16 || y > 256 - 16) return FaceRegion.CANONICAL;
            return new FaceRegion(x, y, x + 16 - 1, y + 16 - 1);
        }
        // No NORTH quad on the first cube.
        return FaceRegion.CANONICAL;
    }

    /** Arma la textura re-maquetada (region del rostro hacia su posicion canonica), cacheada. Null si no se pudo leer la fuente. */
    @Nullable
    public static ResourceLocation remap(ResourceLocation src, FaceRegion region) {
        if (region.isCanonical()) return src; // region estandar: usar la textura cruda
        Key key = new Key(src, region);
        ResourceLocation done = REMAPPED.get(key);
        if (done != null) return done;
        // Already failed once; this avoids re-reading and re-logging every frame.
        if (MISSING.contains(key)) return null;

        Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(src);
        if (res.isEmpty()) { MISSING.add(key); return null; }
        NativeImage out;
        try (InputStream in = res.get().open(); NativeImage img = NativeImage.read(in)) {
            // Only texels inside the region are written below; the rest of the image is left as
            // allocated.
            out = new NativeImage(region.texSize(), region.texSize(), true);
            // Grilla normalizada a 256: el mapeo es el mismo sea la textura normal o de alta res.
            float nx = img.getWidth() / 256f, ny = img.getHeight() / 256f;
            for (int ty = region.y0(); ty <= region.y1(); ty++)
                for (int tx = region.x0(); tx <= region.x1(); tx++) {
                    int[] s = region.sourceTexel(tx, ty);
                    // sourceTexel works on the 256 grid. With a 512-wide source, nx = 2, so texel
                    // (20, 8) reads pixel (40, 16).
                    out.setPixelRGBA(tx, ty, img.getPixelRGBA((int) (s[0] * nx), (int) (s[1] * ny)));
                }
        } catch (Exception e) {
            // Logged once per key, because MISSING blocks further attempts.
            Zenkai.LOGGER.warn("[Zenkai] No se pudo recolocar la cara {} a {}: {}", src, region, e.toString());
            MISSING.add(key);
            return null;
        }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("zenkai", "face_remap/" + (counter++));
        // img is closed by try-with-resources; out is not, because it is handed to the
        // DynamicTexture.
        Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(out));
        REGISTERED.add(id);
        REMAPPED.put(key, id);
        return id;
    }

    /** Libera las texturas registradas y olvida todos los caches. */
    public static void clear() {
        TextureManager tm = Minecraft.getInstance().getTextureManager();
        // Release the textures before forgetting their ids; otherwise they could no longer be
        // freed.
        for (ResourceLocation id : REGISTERED) tm.release(id);
        REGISTERED.clear();
        REMAPPED.clear();
        MISSING.clear();
        // Baked models can change on reload, so the inferred regions are dropped as well.
        BAKED_REGION.clear();
    }
}

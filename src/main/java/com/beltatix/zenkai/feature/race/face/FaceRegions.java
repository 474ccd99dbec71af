package com.beltatix.zenkai.feature.race.face;

import org.jetbrains.annotations.Nullable;

/**
 * Regiones de cara fijadas a mano por geo de raza, y la capa de cada geo
 * que lleva los rasgos de piel.
 */
public final class FaceRegions {

  private FaceRegions() {
  }

  /**
   * Keys carry the zenkai namespace and the full path including ".geo.json". Lookups must pass the
   * identical ResourceLocation.
   */
  private static final java.util.Map<
      net.minecraft.resources.ResourceLocation, FaceRegion> MANUAL = new java.util.HashMap<>();

  /** Índice de la capa de rasgos de piel por geo; sin entrada = 0. */
  private static final java.util.Map<net.minecraft.resources.ResourceLocation, Integer>
      SKIN_FEATURE_LAYER = new java.util.HashMap<>();

  static {
    // All regions are on the 256 px texture. Each is 16×16 and copies 1:1, except final form.
    put("geo/races/arcosian_first_form_player.geo.json", 16, 48, 31, 63);
    put("geo/races/arcosian_second_form_player.geo.json", 44, 32, 59, 47);
    put("geo/races/arcosian_third_form_player.geo.json", 0, 56, 15, 71);
    // 16..31 by 18..31 is 16 wide but 14 tall, so rows are rescaled: ty = 18 maps to canonical 16.
    put("geo/races/arcosian_final_form_player.geo.json", 16, 18, 31, 31);
    putSkinLayer("geo/races/arcosian_final_form_player.geo.json", 2);
    put("geo/races/arcosian_golden_form_player.geo.json", 0, 26, 15, 41);
    put("geo/races/arcosian_black_form_player.geo.json", 0, 26, 15, 41);
    // Golden and black share both the region and skin layer 4.
    putSkinLayer("geo/races/arcosian_golden_form_player.geo.json", 4);
    putSkinLayer("geo/races/arcosian_black_form_player.geo.json", 4);
  }

  private static void putSkinLayer(String geoPath, int layerIndex) {
    SKIN_FEATURE_LAYER.put(
        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("zenkai", geoPath), layerIndex);
  }

  /** Índice de la capa de rasgos de piel en el geo {@code geoPath}, o 0. */
  public static int skinFeatureLayer(@Nullable net.minecraft.resources.ResourceLocation geoPath) {
    // A null path or an unmapped geo gives layer 0.
    return geoPath == null ? 0 : SKIN_FEATURE_LAYER.getOrDefault(geoPath, 0);
  }

  /** Región ({@code x0,y0} → {@code x1,y1}) sobre la textura canónica. */
  private static void put(String geoPath, int x0, int y0, int x1, int y1) {
    MANUAL.put(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("zenkai", geoPath),
        new FaceRegion(x0, y0, x1, y1));
  }

  /** Como {@link #put(String, int, int, int, int)} pero con tamaño de textura propio. */
  private static void put(String geoPath, int x0, int y0, int x1, int y1, int texSize) {
    // texSize must exceed x1 and y1, or the FaceRegion constructor throws during class
    // initialisation.
    MANUAL.put(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("zenkai", geoPath),
        new FaceRegion(x0, y0, x1, y1, texSize));
  }

  /**
   * Región de cara fijada a mano para el geo {@code geoPath}, o {@code null}
   * si no hay ninguna.
   */
  @Nullable
  public static FaceRegion manual(@Nullable net.minecraft.resources.ResourceLocation geoPath) {
    // Both maps are filled only in the static block.
    return geoPath == null ? null : MANUAL.get(geoPath);
  }
}

package com.beltatix.zenkai.feature.race.face;

import com.beltatix.zenkai.feature.Race;

/**
 * Rasgos de la cara que dependen de la raza, reunidos en un único sitio.
 */
public final class RaceFaceTraits {

  private RaceFaceTraits() {
  }

  /** Si la raza tiene cejas. Namekian, Arcosian y Majin no. */
  public static boolean hasEyebrows(Race race) {
    // FacePartDef.allows also uses this, so changing the list changes which eyebrow parts a race
    // may pick.
    return switch (race) {
      case NAMEKIAN, ARCOSIAN, MAJIN -> false;
      default -> true;
    };
  }

  /**
   * Factor con el que se <b>oscurece</b> el color de piel Namekian para los rasgos de cara.
   */
  public static final float NAMEKIAN_SKIN_FEATURE_SHADE = 0.60f;

  /** Factor de oscurecimiento del color de piel de {@code race}: 1.0 = sin cambio. */
  public static float skinFeatureShade(Race race) {
    return race == Race.NAMEKIAN ? NAMEKIAN_SKIN_FEATURE_SHADE : 1.0f;
  }

  /** {@code rgb} oscurecido según la raza; devuelve {@code 0xRRGGBB}. */
  public static int shadeSkin(Race race, int rgb) {
    float shade = skinFeatureShade(race);
    // Only the low 24 bits are returned, so any alpha byte is dropped even without shading.
    if (shade >= 1.0f) {
      return rgb & 0xFFFFFF;
    }
    // Example at 0.60: 0x50A040 gives 48, 96, 38, which is 0x306026. Channels stay at or below 255
    // because shade is below 1.
    int r = Math.round(((rgb >> 16) & 0xFF) * shade);
    int g = Math.round(((rgb >> 8) & 0xFF) * shade);
    int b = Math.round((rgb & 0xFF) * shade);
    return (r << 16) | (g << 8) | b;
  }

  /**
   * Si una capa de cara se dibuja para esta raza. Las razas sin cejas
   * descartan las partes de cejas y cualquier capa marcada
   * {@link FaceLayer#eyebrow} dentro de otras partes.
   */
  public static boolean shows(Race race, FaceCategory category, FaceLayer layer) {
    // Races with eyebrows show every layer. The others drop eyebrow parts and eyebrow-flagged
    // layers in any part.
    return hasEyebrows(race) || (category != FaceCategory.EYEBROWS && !layer.eyebrow());
  }
}

package com.beltatix.zenkai.feature.race.face;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Traducción de índices numéricos e ids antiguos de partes de cara
 * a los ids actuales ({@code zenkai:<category>/<id>}).
 */
public final class LegacyFaceIds {

  private LegacyFaceIds() {
  }

  // ── Ojos (números sueltos) ─────────────────────────

  /** Último número de ojos antiguo. */
  private static final int LEGACY_EYES = 5;

  /** Último número de boca antiguo. */
  private static final int LEGACY_MOUTH = 1;

  /** Prefijo de los ids de ojos antiguos numerados. */
  private static final String RENAMED_EYES_PREFIX = "eyes/legacy_";

  /**
   * Ojos actuales por número antiguo; el índice 0 no se usa.
   */
  private static final String[] EYE_BY_NUMBER =
      { null, "narrow", "minimal", "wide", "sleepy", "minimal" };

  /**
   * n must be 1..5. Index 0 gives "eyes/null" and n above 5 throws, so callers check the range
   * first.
   */
  private static ResourceLocation eyeFor(int n) {
    return ResourceLocation.fromNamespaceAndPath("zenkai", "eyes/" + EYE_BY_NUMBER[n]);
  }

  // ── Índices sueltos ───────────────────────────────

  /**
   * La parte que corresponde al número {@code index} de la categoría, o
   * {@code null} si no tiene equivalente.
   */
  @Nullable
  public static ResourceLocation fromIndex(FaceCategory category, int index) {
    return switch (category) {
      // Legacy 2 and 5 both map to minimal.
      case EYES -> index >= 1 && index <= LEGACY_EYES ? eyeFor(index) : null;
      case MOUTH -> index >= 1 && index <= LEGACY_MOUTH
          ? ResourceLocation.fromNamespaceAndPath("zenkai", "mouth/neutral")
          : null;
      // The switch is exhaustive, so a new FaceCategory constant stops this from compiling until
      // it is handled.
      case EYEBROWS, NOSE -> null;
    };
  }

  // ── Ids rebautizados ──────────────────────────────────

  /**
   * El id actual de una parte rebautizada, o el mismo {@code id} si no cambió.
   */
  public static ResourceLocation renamed(ResourceLocation id) {
    // Ids outside the zenkai namespace are returned unchanged.
    if (!ZENKAI_NAMESPACE.equals(id.getNamespace())) {
      return id;
    }
    String path = id.getPath();
    if (path.equals("eyes/arched")) {
      return ResourceLocation.fromNamespaceAndPath("zenkai", "eyes/minimal");
    }
    if (path.equals("mouth/legacy_1")) {
      return ResourceLocation.fromNamespaceAndPath("zenkai", "mouth/neutral");
    }
    // Ojos numerados: «eyes/N» o «eyes/legacy_N».
    String n = path.startsWith(RENAMED_EYES_PREFIX)
        ? path.substring(RENAMED_EYES_PREFIX.length())
        : path.startsWith("eyes/")
            ? path.substring("eyes/".length())
            : null;
    // Only a single digit 1–5 is renamed. Example: eyes/legacy_3 becomes eyes/wide, while eyes/0,
    // eyes/6 and eyes/12 stay unchanged.
    if (n != null && n.matches("[1-5]")) {
      return eyeFor(Integer.parseInt(n));
    }
    return id;
  }

  private static final String ZENKAI_NAMESPACE = "zenkai";
}

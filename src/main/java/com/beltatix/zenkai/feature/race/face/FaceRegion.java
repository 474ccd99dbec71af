package com.beltatix.zenkai.feature.race.face;

/**
 * Región de cara dentro de una textura cuadrada de {@link #texSize} px
 * (por defecto {@link #CANONICAL_TEX}). Las coordenadas son inclusivas.
 * {@link #CANONICAL} es el bloque de cara del humano.
 */
public record FaceRegion(int x0, int y0, int x1, int y1, int texSize) {

  /** Lado del bloque de cara canónico. */
  public static final int FACE = 16;

  /** Origen del bloque de cara canónico en x e y. */
  public static final int ORIGIN = 16;

  /**
   * Tamaño de textura por defecto de las regiones; {@link #texSize} es el propio de cada región.
   */
  public static final int CANONICAL_TEX = 256;

  /**
   * Coordinates are inclusive, so x0 == x1 is one texel wide. Every corner must lie in
   * 0..texSize-1.
   */
  public FaceRegion {
    if (x1 < x0 || y1 < y0) {
      throw new IllegalArgumentException("región vacía: " + x0 + "," + y0 + " → " + x1 + "," + y1);
    }
    if (x0 < 0 || y0 < 0 || x1 >= texSize || y1 >= texSize) {
      throw new IllegalArgumentException(
          "región fuera de la textura de " + texSize + ": "
              + x0 + "," + y0 + " → " + x1 + "," + y1);
    }
  }

  /** Región sobre la textura canónica (256 px). */
  public FaceRegion(int x0, int y0, int x1, int y1) {
    this(x0, y0, x1, y1, CANONICAL_TEX);
  }

  /** Ancho del bloque capturado. */
  public int width() {
    // Inclusive bounds: 16..31 gives 16.
    return x1 - x0 + 1;
  }

  /** Alto del bloque capturado. */
  public int height() {
    return y1 - y0 + 1;
  }

  /** Bloque de cara canónico del humano. */
  public static final FaceRegion CANONICAL = new FaceRegion(16, 16, 31, 31);

  /** {@code true} si la región es la canónica. */
  public boolean isCanonical() {
    // Record equality compares texSize too, so the same corners on another texture size are not
    // canonical.
    return this.equals(CANONICAL);
  }

  /**
   * Para un texel ({@code tx},{@code ty}) dentro de esta región, el texel
   * correspondiente del bloque canónico ({@code [x,y]}), o {@code null} si cae fuera.
   * Un bloque de 16² se copia 1:1; otro tamaño se reescala por vecino más próximo.
   */
  public int[] sourceTexel(int tx, int ty) {
    if (tx < x0 || tx > x1 || ty < y0 || ty > y1) {
      return null;
    }
    // Integer division floors, so results stay in 16..31. Example: width 32, tx = x0 + 31 gives 16
    // + 31*16/32 = 31. texSize is not used here.
    return new int[] {
        ORIGIN + (tx - x0) * FACE / width(),
        ORIGIN + (ty - y0) * FACE / height()
    };
  }
}

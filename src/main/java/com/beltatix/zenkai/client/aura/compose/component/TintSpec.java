package com.beltatix.zenkai.client.aura.compose.component;

import com.google.gson.JsonParseException;
import com.beltatix.zenkai.client.aura.compose.AuraFrame;

import java.util.Locale;

/**
 * Color spec of a component: either one of the frame palette's fields
 * (resolved live each frame, so palette changes apply without re-parsing) or a
 * fixed {@code #rrggbb}.
 */
public record TintSpec(Kind kind, float[] fixed) {

  public enum Kind {
    INNER, OUTER, HOT, FIXED
  }

  /**
   * For the palette kinds the fixed array is never read. WHITE is FIXED, so it does not follow the
   * palette.
   */
  public static final TintSpec INNER = new TintSpec(Kind.INNER, new float[] { 1f, 1f, 1f });
  public static final TintSpec OUTER = new TintSpec(Kind.OUTER, new float[] { 1f, 1f, 1f });
  public static final TintSpec HOT = new TintSpec(Kind.HOT, new float[] { 1f, 1f, 1f });
  public static final TintSpec WHITE = new TintSpec(Kind.FIXED, new float[] { 1f, 1f, 1f });

  /** Accepted spec: inner | outer | hot | white | #rrggbb. */
  public static TintSpec parse(String s) {
    if (s.startsWith("#")) {
      // Only the low 24 bits are used, e.g. "#ff8000" gives 1.0, about 0.502 and 0.0.
      int rgb = Integer.parseInt(s.substring(1), 16);
      return new TintSpec(Kind.FIXED, new float[] {
          ((rgb >> 16) & 0xFF) / 255f,
          ((rgb >> 8) & 0xFF) / 255f,
          (rgb & 0xFF) / 255f });
    }
    // Names match case-insensitively. Anything else fails the whole config parse.
    return switch (s.toLowerCase(Locale.ROOT)) {
      case "inner" -> INNER;
      case "outer" -> OUTER;
      case "hot" -> HOT;
      case "white" -> WHITE;
      default -> throw new JsonParseException(
          "color desconocido \"" + s + "\" (inner, outer, hot, white o #RRGGBB)");
    };
  }

  /** The tint from the three palette fields. */
  public float[] of(float[] inner, float[] outer, float[] hot) {
    // Returns the palette or fixed array itself, so callers must only read it.
    return switch (kind) {
      case INNER -> inner;
      case OUTER -> outer;
      case HOT -> hot;
      case FIXED -> fixed;
    };
  }

  public float[] of(AuraFrame f) {
    return of(f.inner, f.outer, f.hot);
  }
}

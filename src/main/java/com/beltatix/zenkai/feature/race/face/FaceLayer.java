package com.beltatix.zenkai.feature.race.face;

import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;

import java.util.Locale;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Una capa de rasgo facial: la textura que pinta y de qué paleta toma su
 * color ({@link Color}). {@code fixedRgb} solo cuenta con
 * {@link Color#FIXED}; {@code eyebrow} marca las capas de ceja.
 *
 * @see FaceCategory
 * @see FaceCatalog
 * @see Color
 */
public record FaceLayer(
        ResourceLocation texture,
        Color color,
        int fixedRgb,
        boolean eyebrow) {

    /**
     * Write and read order must match field for field. fixedRgb is always sent, even when color is
     * not FIXED.
     */
    public static final StreamCodec<FriendlyByteBuf, FaceLayer> STREAM_CODEC = StreamCodec.of(
            (buf, l) -> {
                buf.writeResourceLocation(l.texture);
                buf.writeEnum(l.color);
                buf.writeInt(l.fixedRgb);
                buf.writeBoolean(l.eyebrow);
            },
            buf -> new FaceLayer(buf.readResourceLocation(), buf.readEnum(Color.class),
                    buf.readInt(), buf.readBoolean()));

    /** Capa que no es de ceja. */
    public FaceLayer(ResourceLocation texture, Color color, int fixedRgb) {
        this(texture, color, fixedRgb, false);
    }

    /** Copia con la marca de ceja dada (la misma instancia si no cambia). */
    public FaceLayer withEyebrow(boolean eyebrow) {
        // Returns this when nothing changes, avoiding a new record.
        return eyebrow == this.eyebrow ? this : new FaceLayer(texture, color, fixedRgb, eyebrow);
    }

    /** El RGB de esta capa según el aspecto guardado y el tinte de la forma. */
    public int resolveRgb(PlayerVisualAttachment vis, @Nullable FormDef form) {
        // -1 means no eye override, and false keeps hair from taking the form's brow tint.
        return resolveRgb(vis, form, -1, false);
    }

    /**
     * Como {@link #resolveRgb(PlayerVisualAttachment, FormDef)}; un
     * {@code eyeOverride} no negativo sustituye al color de ojo, y con
     * {@code eyesCategory} el color de pelo toma el tinte de cejas de la
     * forma si lo tiene.
     */
    public int resolveRgb(PlayerVisualAttachment vis, @Nullable FormDef form, int eyeOverride, boolean eyesCategory) {
        boolean formEyes = form != null && form.tintsEyes();
        // 0 (black) is a valid override, so only negative values mean "none".
        boolean forced = eyeOverride >= 0;
        int rgb = switch (color) {
            // Blanco: la textura se pinta sin tinte.
            case NONE -> 0xFFFFFF;
            case SKIN -> vis.getSkinColorRgb();
            // Precedence: explicit override, then the form's eye tint, then the stored eye color.
            case EYE -> forced ? eyeOverride : formEyes ? form.eyeRgb() : vis.getEyeColorRgb();
            case EYE_LEFT -> forced ? eyeOverride : formEyes ? form.eyeRgb() : vis.getEyeColorRgb();
            // Same precedence, but the stored fallback is the resolved right-eye color rather than
            // the shared eye color.
            case EYE_RIGHT -> forced ? eyeOverride : formEyes
                    ? form.eyeRgb() : vis.resolvedEyeColorRightRgb();
            // In the eyes category the form's brow tint wins over its hair tint.
            case HAIR -> eyesCategory && form != null && form.tintsBrows()
                    ? form.browRgb()
                    // Tinte de pelo de la forma o, si no, el color guardado.
                    : form != null && form.tintsHair()
                    ? form.hairRgb() : vis.getHairColorRgb();
            case FIXED -> fixedRgb;
        };
        // Keeps only 24 RGB bits, dropping any alpha or stray high bits, e.g. 0xFF336699 becomes
        // 0x336699.
        return rgb & 0xFFFFFF;
    }

    /** De dónde sale el color de una capa. */
    public enum Color {
        /** Sin tinte (blanco). */
        NONE,
        /** El color guardado de la piel. */
        SKIN,
        /** El color guardado del ojo; se pinta con el de la forma si lo tiene. */
        EYE,
        /** El ojo izquierdo; se resuelve como {@link #EYE}. */
        EYE_LEFT,
        /** El ojo derecho guardado; se pinta con el de la forma si lo tiene. */
        EYE_RIGHT,
        /** El color guardado del pelo; se pinta con el tinte de la forma si lo tiene. */
        HAIR,
        /** Un RGB fijo ({@code fixedRgb}). */
        FIXED;

        /**
         * Parsea una {@code color} del JSON: una paleta por nombre
         * ({@code hair}, {@code skin}, {@code eye} y sus lateralizaciones)
         * o un {@code "#RRGGBB"}/{@code "0xRRGGBB"} fijo (sin tinte). Sin
         * valor, usa {@code fallback}. Un color fijo no puede nombrarse
         * {@code fixed}.
         *
         * @throws IllegalArgumentException color desconocido o nombrado {@code fixed}
         */
        public static FaceLayer parse(ResourceLocation texture, @Nullable String raw, Color fallback) {
            // A missing or blank value uses the fallback palette. If the fallback is FIXED the
            // color is 0, i.e. black.
            if (raw == null || raw.isBlank()) return new FaceLayer(texture, fallback, 0);
            String s = raw.trim();
            if (s.startsWith("#") || s.startsWith("0x") || s.startsWith("0X")) {
                // "#336699" is rewritten to "0x336699" for Integer.decode, and the mask keeps the
                // low 24 bits. Bad hex throws NumberFormatException, an IllegalArgumentException.
                int rgb = Integer.decode(s.replace("#", "0x")) & 0xFFFFFF;
                return new FaceLayer(texture, FIXED, rgb);
            }
            // Upper-casing lets "eye_left" match EYE_LEFT. An unknown name makes valueOf throw
            // IllegalArgumentException.
            Color c = valueOf(s.toUpperCase(Locale.ROOT));
            // "fixed" by name would carry no RGB, so it is rejected.
            if (c == FIXED) {
                throw new IllegalArgumentException("color fijo: usar \"#RRGGBB\", no \"fixed\"");
            }
            return new FaceLayer(texture, c, 0);
        }
    }
}

package com.beltatix.zenkai.client.input;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import org.lwjgl.glfw.GLFW;

/**
 * Dibujo compacto de teclas alrededor del mecanismo de keybinds.
 *
 * <p>La tecla se consulta a {@link KeyMapping#getKey()} (la tecla viva, respeta rebinds).
 * {@code getTranslatedKeyMessage()} se usa SOLO como fallback textual, recortado a 3 caracteres.</p>
 *
 * <p>Flechas de cursor: se DIBUJAN a mano (5x5 pixeles) con sombra. Shift se muestra como
 * "L"/"R" más una flecha hacia arriba; Ctrl/Alt y otras teclas especiales en 3 letras.</p>
 */
public final class KeyLabel {
    /**
     * Static-only helper.
     */
    private KeyLabel() {}

    private static final int MAX_CHARS = 3;
    private static final int ARROW = 5;
    private static final int GAP = 1;
    private enum Dir {UP, DOWN, LEFT, RIGHT}

    /** Dibuja la tecla con color y sombra; {@code x,y} = esquina superior izquierda. */
    public static void draw(GuiGraphics g, Font font, KeyMapping key, int x, int y, int color) {
        if (key == null || key.isUnbound()) return;
        InputConstants.Key k = key.getKey();
        int code = k.getValue();
        // Only KEYSYM codes are compared with GLFW key constants. Mouse and scancode values live
        // in other number spaces and would match wrongly.
        if (k.getType() == InputConstants.Type.KEYSYM) {
            Dir dir = arrowOf(code);
            // Arrows are drawn one pixel lower to sit with the text.
            if (dir != null) { drawArrow(g, x, y + 1, dir, color); return; }
            if (code == GLFW.GLFW_KEY_LEFT_SHIFT || code == GLFW.GLFW_KEY_RIGHT_SHIFT) {
                String side = code == GLFW.GLFW_KEY_LEFT_SHIFT ? "L" : "R";
                g.drawString(font, side, x, y, color, true);
                // The arrow goes right after the side letter plus GAP. width() must compute the
                // same sum.
                drawArrow(g, x + font.width(side) + GAP, y + 1, Dir.UP, color);
                return;
            }
        }
        // Texto corto con sombra.
        g.drawString(font, text(key), x, y, color, true);
    }

    /** Ancho en pixeles que ocupará {@link #draw} para esta tecla. */
    public static int width(Font font, KeyMapping key) {
        if (key == null || key.isUnbound()) return 0;
        InputConstants.Key k = key.getKey();
        int code = k.getValue();
        if (k.getType() == InputConstants.Type.KEYSYM) {
            if (arrowOf(code) != null) return ARROW;
            if (code == GLFW.GLFW_KEY_LEFT_SHIFT || code == GLFW.GLFW_KEY_RIGHT_SHIFT) {
                // Must mirror draw(): letter width + 1 px gap + 5 px arrow.
                return font.width(code == GLFW.GLFW_KEY_LEFT_SHIFT ? "L" : "R") + GAP + ARROW;
            }
        }
        return font.width(text(key));
    }

    private static Dir arrowOf(int code) {
        return switch (code) {
            case GLFW.GLFW_KEY_UP -> Dir.UP;
            case GLFW.GLFW_KEY_DOWN -> Dir.DOWN;
            case GLFW.GLFW_KEY_LEFT -> Dir.LEFT;
            case GLFW.GLFW_KEY_RIGHT -> Dir.RIGHT;
            default -> null;
        };
    }

    /** Texto corto de una tecla viva. */
    static String text(KeyMapping key) {
        InputConstants.Key k = key.getKey();
        int code = k.getValue();
        // Mouse button codes start at 0, so the first button reads "M1".
        if (k.getType() == InputConstants.Type.MOUSE) return "M" + (code + 1);
        if (k.getType() == InputConstants.Type.KEYSYM) {
            switch (code) {
                case GLFW.GLFW_KEY_SPACE: return "Spc";
                case GLFW.GLFW_KEY_ENTER: return "Ent";
                case GLFW.GLFW_KEY_TAB: return "Tab";
                case GLFW.GLFW_KEY_ESCAPE: return "Esc";
                case GLFW.GLFW_KEY_BACKSPACE: return "Bks";
                case GLFW.GLFW_KEY_CAPS_LOCK: return "Cap";
                case GLFW.GLFW_KEY_PAGE_UP: return "PgU";
                case GLFW.GLFW_KEY_PAGE_DOWN: return "PgD";
                case GLFW.GLFW_KEY_HOME: return "Hom";
                case GLFW.GLFW_KEY_END: return "End";
                case GLFW.GLFW_KEY_INSERT: return "Ins";
                case GLFW.GLFW_KEY_DELETE: return "Del";
                case GLFW.GLFW_KEY_RIGHT_CONTROL: return "RCt";
                case GLFW.GLFW_KEY_RIGHT_ALT: return "RAl";
                case GLFW.GLFW_KEY_LEFT_CONTROL: return "LCt";
                case GLFW.GLFW_KEY_LEFT_ALT: return "LAl";
                default: break;
            }
            // Keypad codes are contiguous, so KP_0..KP_9 map to "N0".."N9".
            if (code >= GLFW.GLFW_KEY_KP_0 && code <= GLFW.GLFW_KEY_KP_9) return "N" + (code - GLFW.GLFW_KEY_KP_0);
        }
        String s = key.getTranslatedKeyMessage().getString();
        // Other names are cut to 3 characters, e.g. a 5-letter name keeps its first three.
        return s.length() <= MAX_CHARS ? s : s.substring(0, MAX_CHARS);
    }

    /** Flecha 5x5: definida hacia ARRIBA, rotada en {@link #drawArrowPixels} para las demas direcciones. */
    private static final String[] UP = {
        "..#..",
        ".###.",
        "#####",
        "..#..",
        "..#..",
    };

    /** Dibuja la flecha con sombra. */
    private static void drawArrow(GuiGraphics g, int x, int y, Dir dir, int color) {
        // Shadow first, offset (1,1), so the colored arrow covers it.
        drawArrowPixels(g, x + 1, y + 1, dir, 0xFF202020);
        drawArrowPixels(g, x, y, dir, color);
    }

    private static void drawArrowPixels(GuiGraphics g, int x, int y, Dir dir, int color) {
        for (int row = 0; row < ARROW; row++) {
            for (int col = 0; col < ARROW; col++) {
                int r;
                int c;
                switch (dir) {
                    // DOWN mirrors rows. LEFT transposes the UP mask, moving the tip to the left
                    // column. RIGHT transposes and mirrors, moving it to the right column.
                    case DOWN -> { r = ARROW - 1 - row; c = col; }
                    case LEFT -> { r = col; c = row; }
                    case RIGHT -> { r = ARROW - 1 - col; c = row; }
                    default -> { r = row; c = col; }
                }
                // Each set mask cell becomes a 1×1 pixel fill.
                if (UP[r].charAt(c) == '#') g.fill(x + col, y + row, x + col + 1, y + row + 1, color);
            }
        }
    }
}

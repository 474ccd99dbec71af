package com.beltatix.zenkai.client.gui.screens.skilltree;

import com.beltatix.zenkai.client.gui.CommonPanel;
import com.beltatix.zenkai.client.gui.screens.ZenkaiMenuScreen;
import com.beltatix.zenkai.client.gui.widgets.TutorialOverlay;
import com.beltatix.zenkai.util.ZenkaiNumbers;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Pantalla de menú sobre un lienzo desplazable: cámara con paneo por arrastre, niveles de zoom
 * y conversión entre coordenadas de pantalla y de mundo. Los nodos los dibuja cada subclase.
 */
public abstract class TreeCanvasScreen extends ZenkaiMenuScreen {

    /** Ventana de visión del lienzo, en píxeles del PNG de fondo (256×256). */
    protected static final int VP_LEFT = 12, VP_RIGHT = 244;
    protected static final int VP_TOP = 13, VP_BOTTOM = 243;

    /** Tamaño del botón de icono y de su placa. */
    protected static final int ICON_BTN = 20, BTN_PLATE = 24;

    /** Niveles de zoom disponibles; {@link #DEFAULT_ZOOM} es el índice inicial. */
    protected static final float[] ZOOMS = {0.5f, 1f, 2f};
    protected static final int DEFAULT_ZOOM = 1;

    /** Distancia mínima para que una pulsación cuente como arrastre y no como clic. */
    protected static final double DRAG_SLOP = 3.0;

    /** La pulsación empezó dentro del lienzo. */
    protected boolean pressedInViewport;
    protected boolean dragging;
    protected double pressX, pressY;

    /** Tutorial guiado, si está abierto; recibe las teclas primero. */
    @Nullable
    protected TutorialOverlay tutorial;

    /**
     * Objetivo del deslizamiento de la cámara. {@code null} = quieta; el paneo por arrastre lo cancela.
     */
    protected float @Nullable [] camGoal;

    protected TreeCanvasScreen(Component title) {
        super(title);
    }

    /** Posición de la cámara en coordenadas de mundo. */
    protected abstract float panX();

    protected abstract float panY();

    protected abstract void setPan(float cx, float cy);

    protected abstract int zoomIndex();

    /** Impide volar más allá del borde útil del mapa. */
    protected abstract void clampPan();

    /** Clic que no fue arrastre, en coordenadas de pantalla. */
    protected abstract void onCanvasClick(double mouseX, double mouseY);

    /** Pasa una coordenada del PNG de fondo (256) a pantalla. */
    protected int px(int v) { return panelLeft + v * BG_W / CommonPanel.IDEAL; }
    protected int py(int v) { return panelTop + v * BG_H / CommonPanel.IDEAL; }

    protected int vpLeft() { return px(VP_LEFT); }

    protected int vpRight() { return px(VP_RIGHT); }

    protected int vpTop() { return py(VP_TOP); }

    protected int vpBottom() { return py(VP_BOTTOM); }

    /** Fila de los botones del lienzo. */
    protected int btnY() { return vpTop() + 4; }

    /** X del botón de zoom, junto al borde derecho de la ventana. */
    protected int zoomBtnX() { return vpRight() - 4 - BTN_PLATE + 2; }

    /**
     * zoomIndex() must be between 0 and ZOOMS.length - 1.
     */
    protected float zoom() { return ZOOMS[zoomIndex()]; }

    /** El centro de la ventana de visión: donde la cámara alinea su ancla. */
    protected float vpCx() { return (vpLeft() + vpRight()) / 2f; }

    protected float vpCy() { return (vpTop() + vpBottom()) / 2f; }

    /** Redondeado para que el lienzo caiga en píxeles enteros de pantalla. */
    protected float originX() { return Math.round(vpCx() - panX() * zoom()); }

    /**
     * screen = origin + world * zoom. With vpCx 150, pan 20 and zoom 2, origin is 110 and world x
     * 5 lands at 120; toWorld undoes this.
     */
    protected float originY() { return Math.round(vpCy() - panY() * zoom()); }

    protected float toScreenX(float wx) { return originX() + wx * zoom(); }

    protected float toScreenY(float wy) { return originY() + wy * zoom(); }

    protected float toWorldX(double sx) { return (float) ((sx - originX()) / zoom()); }

    protected float toWorldY(double sy) { return (float) ((sy - originY()) / zoom()); }

    protected boolean inViewport(double x, double y) {
        // Half-open ranges: the right and bottom edges fall outside the viewport.
        return x >= vpLeft() && x < vpRight() && y >= vpTop() && y < vpBottom();
    }

    /** Si el ratón está sobre algún widget hijo. */
    protected boolean isOverWidget(double mx, double my) {
        for (GuiEventListener child : children()) {
            if (child.isMouseOver(mx, my)) return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // The tutorial gets first chance at each key; a key it consumes never reaches the screen.
        if (tutorial != null && tutorial.keyPressed(key)) return true;
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (pressedInViewport && button == 0) {
            // Once the 3px slop is passed, the press stays a drag until release, even if the
            // cursor comes back.
            if (!dragging && Math.hypot(mx - pressX, my - pressY) > DRAG_SLOP) dragging = true;
            if (dragging) {
                // Sigue al cursor respetando la escala.
                camGoal = null;
                // Dividing by zoom keeps the world point under the cursor: at zoom 2, dragging
                // 10px moves the pan 5 units. The subtraction makes the map follow the hand.
                setPan(panX() - (float) (dx / zoom()), panY() - (float) (dy / zoom()));
                clampPan();
            }
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (pressedInViewport && button == 0) {
            pressedInViewport = false;
            // Only a press that never became a drag counts as a click.
            if (!dragging) {
                onCanvasClick(mx, my);
            }
            dragging = false;
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    /** Acerca la cámara a {@link #camGoal} una fracción por frame y la fija al llegar cerca. */
    protected void stepCamera() {
        if (camGoal == null) return;
        float dx = camGoal[0] - panX();
        float dy = camGoal[1] - panY();
        // Snaps once both axes are within 0.6 units, so the glide ends instead of approaching
        // forever.
        if (Math.abs(dx) < 0.6f && Math.abs(dy) < 0.6f) {
            setPan(camGoal[0], camGoal[1]);
            camGoal = null;
        } else {
            // Covers 22% of the remaining distance each frame: 100 units left becomes 78, then
            // about 60.8.
            setPan(panX() + dx * 0.22f, panY() + dy * 0.22f);
        }
        // Clamping after each step keeps the glide inside the map as well.
        clampPan();
    }

    // --- componentes compartidos ---

    /** Ancho de una placa: 5 px de margen a cada lado del texto. */
    protected int plateWidth(Component text) {
        return 5 + font.width(text) + 5;
    }

    /** Texto con los TP del jugador. */
    protected Component tpText() {
        return Component.translatable("screen.zenkai.technique.tp",
                ZenkaiNumbers.format(att == null ? 0L : att.getTP()));
    }

    /** Color con alfa que oscila entre 110 y 255 con el periodo dado. */
    protected static int pulse(int rgb, long periodMs) {
        double t = (Util.getMillis() % periodMs) / (double) periodMs;
        // The alpha goes from 110 to 255 and starts at about 182 when t = 0.
        int a = (int) (110 + 145 * (0.5 + 0.5 * Math.sin(t * Math.PI * 2)));
        // Any alpha already in rgb is discarded.
        return (a << 24) | (rgb & 0xffffff);
    }

    /** Solo la opacidad, oscilando entre los dos límites con el periodo dado. */
    protected static int pulseAlpha(long periodMs, int loA, int hiA) {
        double t = (Util.getMillis() % periodMs) / (double) periodMs;
        return (int) (loA + (hiA - loA) * (0.5 + 0.5 * Math.sin(t * Math.PI * 2)));
    }

    /** Contorno cuadrado de 1px. */
    protected static void ring(GuiGraphics g, int x, int y, int size, int color) {
        g.fill(x, y, x + size, y + 1, color);
        g.fill(x, y + size - 1, x + size, y + size, color);
        g.fill(x, y + 1, x + 1, y + size - 1, color);
        g.fill(x + size - 1, y + 1, x + size, y + size - 1, color);
    }

    /** Versión oscurecida de un color por multiplicación de canales (RGB, sin alfa). */
    protected static int darken(int argb, float mult) {
        int r = (int) (((argb >> 16) & 0xFF) * mult);
        int gr = (int) (((argb >> 8) & 0xFF) * mult);
        int b = (int) ((argb & 0xFF) * mult);
        // The alpha byte of the result is always zero.
        return (r << 16) | (gr << 8) | b;
    }

    /** Línea de tooltip con su color. */
    protected record TipLine(Component text, int color) {}
}

package com.beltatix.zenkai.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Bloqueo GLOBAL de la escala de GUI mientras una pantalla del mod
 * ({@code com.beltatix.zenkai.client.gui}) está abierta: se fuerza la escala
 * {@link #LOCKED_SCALE} y al salir vuelve la escala elegida por el
 * usuario.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class ZenkaiGuiScaleLock {

    private ZenkaiGuiScaleLock() {}

    /** Escala de GUI forzada. */
    private static final int LOCKED_SCALE = 2;

    /** Las pantallas del mod viven todas en este paquete. */
    private static final String OWNED_PACKAGE_PREFIX = "com.beltatix.zenkai.client.gui";

    private static boolean locked = false;
    private static int savedScale = -1;

    /** true si el último {@code Opening} reemplazó una pantalla abierta:
     *  el {@code Closing} que sigue ya quedó resuelto y se salta. */
    private static boolean handledByOpening = false;

    private static boolean isOurs(@Nullable Screen screen) {
        if (screen == null) return false;
        String pkg = screen.getClass().getPackageName();
        // Requires an exact match or a '.' boundary, so a package merely starting with the same
        // text doesn't count.
        return pkg.equals(OWNED_PACKAGE_PREFIX)
                || pkg.startsWith(OWNED_PACKAGE_PREFIX + ".");
    }

    @SubscribeEvent
    public static void onOpening(ScreenEvent.Opening event) {
        Screen current = event.getCurrentScreen();
        Screen next = event.getNewScreen();
        // Una pantalla abriéndose sobre otra ya decide aquí el bloqueo.
        handledByOpening = current != null && next != current;
        boolean newIsOurs = isOurs(next);
        // Locks only on the transition into a mod screen. Moving between mod screens keeps the
        // saved value instead of overwriting it with LOCKED_SCALE.
        if (newIsOurs && !locked) {
            lock();
        } else if (!newIsOurs && locked) {
            unlock();
        }
    }

    @SubscribeEvent
    public static void onClosing(ScreenEvent.Closing event) {
        if (handledByOpening) {
            handledByOpening = false;
            return;
        }
        // A plain close with no replacement restores the user's scale.
        if (locked) unlock();
    }

    private static void lock() {
        Minecraft mc = Minecraft.getInstance();
        // Se guarda la opción del usuario, no la escala aplicada.
        savedScale = mc.options.guiScale().get();
        if (savedScale != LOCKED_SCALE) {
            mc.options.guiScale().set(LOCKED_SCALE);
            mc.resizeDisplay();
        }
        locked = true;
    }

    private static void unlock() {
        Minecraft mc = Minecraft.getInstance();
        // -1 means nothing was saved, so there is nothing to restore.
        if (savedScale >= 0 && mc.options.guiScale().get() != savedScale) {
            mc.options.guiScale().set(savedScale);
            mc.resizeDisplay();
        }
        locked = false;
        savedScale = -1;
    }
}

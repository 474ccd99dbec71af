package com.beltatix.zenkai.compat;

import java.lang.reflect.Method;

import net.neoforged.fml.ModList;

/**
 * Consulta a Iris (si está cargado) por reflexión: si hay un shaderpack en uso y si se está
 * dibujando el pase de sombras. Sin Iris, ambas son falsas.
 */
public final class IrisCompat {
    private IrisCompat() {}

    private static Object api;
    private static Method packInUse, shadowPass;
    private static boolean looked;

    private static boolean ask(boolean shadow) {
        if (!looked) {
            looked = true;
            if (ModList.get().isLoaded("iris")) {
                try {
                    Class<?> c = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                    api = c.getMethod("getInstance").invoke(null);
                    packInUse = c.getMethod("isShaderPackInUse");
                    shadowPass = c.getMethod("isRenderingShadowPass");
                } catch (ReflectiveOperationException | LinkageError e) {
                    api = null;
                }
            }
        }
        if (api == null) return false;
        try {
            return (Boolean) (shadow ? shadowPass : packInUse).invoke(api);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    public static boolean shaderPackActive() { return ask(false); }

    public static boolean renderingShadowPass() { return ask(true); }
}

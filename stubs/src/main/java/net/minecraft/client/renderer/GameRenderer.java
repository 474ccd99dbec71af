// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/** Holds the camera the world is seen through; draws nothing. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() { return mainCamera; }

    /** No shaders are loaded here. */
    @org.jetbrains.annotations.Nullable
    public static ShaderInstance getPositionTexColorShader() { return null; }

    @org.jetbrains.annotations.Nullable
    public static ShaderInstance getPositionColorShader() { return null; }

    @org.jetbrains.annotations.Nullable
    public static ShaderInstance getRendertypeEntityTranslucentEmissiveShader() { return null; }
}

/*
 * While the camera is inside the Janemba rift biome, terrain fog is pulled toward the camera,
 * fading in and out over a few seconds. Each terrain fog event advances a shared static blend
 * factor by the real time since the previous handled event. The near and far planes are then
 * interpolated toward fractions of the far distance, and the event is cancelled so the changed
 * distances apply.
 */
package com.beltatix.zenkai.client.world;

import com.beltatix.zenkai.compat.IrisCompat;
import com.beltatix.zenkai.registry.ModBiomes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Dentro de la grieta de Janemba la niebla del terreno se acerca a la camara.
 * Transicion progresiva hacia/desde ese estado.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class JanembaRiftFog {

    /**
     * These are targets at full blend, as fractions of the current far plane: near goes to 45% of
     * far, and far goes to 95% of itself.
     */
    private static final float NEAR_FRACTION = 0.45F;
    private static final float FAR_FRACTION = 0.95F;
    /**
     * This is how long blend takes to go from 0 to 1, or back.
     */
    private static final float BLEND_SECONDS = 3.0F;

    /**
     * Ranges over 0..1 and persists across frames. 0 leaves the fog untouched.
     */
    private static float blend;
    /**
     * 0 means no event has been handled yet, so the first dt is 0.
     */
    private static long lastNanos;

    private JanembaRiftFog() {}

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        // An early return skips the timer update, so the next handled event's dt hits the 0.25 s
        // cap.
        if (event.getMode() != FogRenderer.FogMode.FOG_TERRAIN || event.getType() != FogType.NONE) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        long now = System.nanoTime();
        // The 0.25 s cap keeps a long stall from jumping blend. At 60 fps dt is about 0.0167,
        // which adds about 0.0056 per frame, so a full fade takes 3 s.
        float dt = lastNanos == 0L ? 0.0F : Math.min((now - lastNanos) / 1_000_000_000.0F, 0.25F);
        lastNanos = now;

        // Con un shaderpack activo la niebla no se modifica.
        boolean inside = !IrisCompat.shaderPackActive()
                && mc.level.getBiome(event.getCamera().getBlockPosition()).is(ModBiomes.HFIL_JANEMBA_RIFT);
        blend = Mth.clamp(blend + (inside ? dt / BLEND_SECONDS : -dt / BLEND_SECONDS), 0.0F, 1.0F);
        if (blend <= 0.0F) return;

        float far = event.getFarPlaneDistance();
        float near = event.getNearPlaneDistance();
        // With far 192 at full blend, near becomes 86.4 and far becomes 182.4.
        event.setNearPlaneDistance(lerp(near, far * NEAR_FRACTION, blend));
        event.setFarPlaneDistance(lerp(far, far * FAR_FRACTION, blend));
        // NeoForge applies the new plane distances only if the event is cancelled.
        event.setCanceled(true);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}

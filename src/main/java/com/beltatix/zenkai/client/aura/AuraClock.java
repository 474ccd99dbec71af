package com.beltatix.zenkai.client.aura;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * A client-side tick counter used as shader time for the aura, independent
 * of {@code ClientLevel.getGameTime()}. It advances while a level is loaded
 * and the game is not paused, and resets on logout.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class AuraClock {
    /**
     * Counts only unpaused ticks with a level loaded, so aura shader animation freezes while
     * paused.
     */
    private static long ticks;

    private AuraClock() {}

    /** Whole-tick clock, advanced at {@link ClientTickEvent.Post} time. */
    public static long ticks() {
        return ticks;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && !mc.isPaused()) ticks++;
    }

    /** Reset on logout so the next world's clock starts from 0. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut e) {
        // Without this reset, a new world's clock would continue from the previous session.
        ticks = 0;
    }

    /** Binds the clock as vanilla's shader-time uniform ({@code GameTime}).
     * Pair with {@link #restoreShaderTime}. */
    public static void bindShaderTime(float partialTick) {
        // Replaces the shared GameTime uniform, so other shaders drawn before the restore see this
        // clock too.
        RenderSystem.setShaderGameTime(ticks, partialTick);
    }

    /** Rebinds vanilla's shader-time uniform to the world's game time after
     * {@link #bindShaderTime}. */
    public static void restoreShaderTime(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is rebound when no level is loaded.
        if (mc.level != null) RenderSystem.setShaderGameTime(mc.level.getGameTime(), partialTick);
    }
}

package com.beltatix.zenkai.client.overlay;

import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.sense.DamageNumberPacket;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.util.ZenkaiNumbers;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Client-only floating damage numbers. add() queues or merges hits into the static POPS list, and
 * onRenderLevel draws them as camera-facing text, dropping each one LIFETIME ticks after it
 * spawned.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class DamageNumberRenderer {
    private DamageNumberRenderer() {}

    private static final float LIFETIME = 34f;

    /** Blocks the number rises above its spawn point over its lifetime. */
    private static final float RISE = 1.3f;

    /**
     * Within this window a new hit on the same mob is added to the running number, so the
     * total counts up while hits keep coming.
     */
    private static final float MERGE_WINDOW = 7f;
    /**
     * Hard cap on live numbers. When it is full, add() evicts index 0, the oldest entry, because
     * the list keeps insertion order.
     */
    private static final int MAX_ALIVE = 32;

    /** Distances (blocks): nearer reads small, far reads large. */
    private static final float REF_DIST = 10f;
    private static final float SCALE_MIN = 0.7f;
    private static final float SCALE_MAX = 4.0f;
    /** Base world scale of the text before the distance, pop, magnitude and fade factors. */
    private static final float BASE_SCALE = 0.038f;

    private static final int C_PHYSICAL = 0xFFE23A; // gold
    private static final int C_KI = 0x55E0FF;       // sky blue
    private static final int C_BLACK_FLASH = 0xC060FF; // purple
    private static final int C_BLOCKED = 0xB8B8B8;  // steel gray

    /**
     * Packed light at full block and sky light, so numbers ignore world lighting.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    /**
     * One live number. amount and flags keep changing while hits merge into it; origin, jitter and
     * born stay fixed.
     */
    private static final class Pop {
        final int victimId;
        int amount;
        int flags;
        final Vec3 origin; // spawn anchor above the victim
        final float dx, dz; // per-hit horizontal jitter so stacked numbers don't z-fight
        float born;

        Pop(int victimId, int amount, int flags, Vec3 origin, float dx, float dz, float born) {
            this.victimId = victimId;
            this.amount = amount;
            this.flags = flags;
            this.origin = origin;
            this.dx = dx;
            this.dz = dz;
            this.born = born;
        }
    }

    private static final List<Pop> POPS = new ArrayList<>();

    /**
     * born is not refreshed on a merge. The merge window and the lifetime both run from the first
     * hit.
     */
    public static void add(int victimId, int amount, int flags) {
        var mc = Minecraft.getInstance();
        if (mc.level == null || !ClientConfig.senseDamageNumbers()) return;
        // Only players with at least one level of Sense see damage numbers.
        if (mc.player == null || SkillEffects.senseLevel(mc.player) <= 0) return;

        Entity ent = mc.level.getEntity(victimId);
        if (ent == null) return; // not loaded client-side → nothing to anchor to
        float now = mc.level.getGameTime();

        for (Pop p : POPS) {
            if (p.victimId == victimId && now - p.born < MERGE_WINDOW) {
                p.amount += amount; // sum hits into the running number
                p.flags |= flags;
                return;
            }
        }
        // The cap is checked only after merging fails, so a merged hit never evicts anything.
        if (POPS.size() >= MAX_ALIVE) POPS.remove(0);
        // Jitter derived from the victim and tick, not a per-frame RNG: stable while this number lives.
        long h = (victimId * 73856093L) ^ ((long) now * 19349663L);
        // The low byte maps to a range of -0.35 to +0.35 blocks: byte 0 gives -0.35 and byte 255
        // gives +0.35. dz uses the next byte.
        float dx = (((h & 0xFF) / 255f) - 0.5f) * 0.7f;
        float dz = ((((h >> 8) & 0xFF) / 255f) - 0.5f) * 0.7f;
        // Per-stacked-pop vertical lift so rapid hits don't pile into one another.
        int stacked = 0;
        // This counts every live number on the victim, including ones past their merge window.
        for (Pop p : POPS) if (p.victimId == victimId) stacked++;
        // The lift is capped at 4 steps, or 1.2 blocks. For a 1.8-tall mob, the base anchor is
        // 1.35 blocks above its feet. origin does not follow the victim afterwards.
        Vec3 origin = ent.position().add(0, ent.getBbHeight() * 0.75 + 0.3 * Math.min(stacked, 4), 0);
        POPS.add(new Pop(victimId, amount, flags, origin, dx, dz, now));
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (POPS.isEmpty()) return;
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.options.hideGui) return;

        Camera cam = e.getCamera();
        Vec3 camPos = cam.getPosition();
        PoseStack pose = e.getPoseStack();
        // The partial tick makes the rise and scale move smoothly between game ticks.
        float now = mc.level.getGameTime() + e.getPartialTick().getGameTimeDeltaPartialTick(true);
        Font font = mc.font;
        var buffers = mc.renderBuffers().bufferSource();

        // Expiry runs only here. Every remaining t lies in the range 0 to 1.
        POPS.removeIf(p -> now - p.born > LIFETIME);
        for (Pop p : POPS) {
            float t = (now - p.born) / LIFETIME; // 0 fresh → 1 gone
            float rise = 1f - (1f - t) * (1f - t); // ease-out: pop up, settle slow
            double x = p.origin.x + p.dx;
            double y = p.origin.y + RISE * rise;
            double z = p.origin.z + p.dz;
            double dx = x - camPos.x;
            double dy = y - camPos.y;
            double dz = z - camPos.z;
            float dist = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

            // Overshoot at spawn: up to 60% bigger, back to normal by 20% of life.
            float pop = 1f + 0.6f * Math.max(0f, 1f - t * 5f);
            // Magnitude weight: bigger hits draw larger, log-damped and capped.
            float mag = Mth.clamp(0.9f + 0.1f * (float) Math.log10(Math.max(p.amount, 1)),
                    1.0f, 1.6f);
            // Fade only in the last 30% of life so the number is solid while it matters.
            float fade = t < 0.7f ? 1f : Mth.clamp(1f - (t - 0.7f) / 0.3f, 0.05f, 1f);
            // The fill is always opaque. The fade works only by shrinking k, not through alpha.
            int argb = 0xFF000000 | colorFor(p.flags);
            String text = ZenkaiNumbers.format(p.amount);

            // At dist 5, 5/10 clamps up to 0.7; from 40 blocks on it caps at 4.0. mag for 1000
            // damage is 0.9+0.3=1.2; for 1 damage it clamps to 1.0; from 10^7 upward it caps at
            // 1.6.
            float k = Mth.clamp(dist / REF_DIST, SCALE_MIN, SCALE_MAX) * pop * mag * fade;
            int rgb = colorFor(p.flags);
            // The outline is the fill color at 15% brightness.
            int outline = 0xFF000000 | darken(rgb, 0.15f);

            pose.pushPose();
            pose.translate(dx, dy, dz);
            pose.mulPose(cam.rotation());
            // Y is negated because font glyphs are laid out y-down.
            pose.scale(BASE_SCALE * k, -BASE_SCALE * k, BASE_SCALE * k);

            Matrix4f m = pose.last().pose();
            float w = font.width(text);
            font.drawInBatch8xOutline(Component.literal(text).getVisualOrderText(),
                    -w / 2f, 0, argb, outline, m, buffers, FULL_BRIGHT);
            // The batch is flushed per number so each one draws with its own pose.
            buffers.endBatch();
            pose.popPose();
        }
    }

    /** Scale each channel (outline backdrop for contrast). */
    private static int darken(int rgb, float f) {
        int r = (int) (((rgb >> 16) & 0xFF) * f);
        int g = (int) (((rgb >> 8) & 0xFF) * f);
        int b = (int) ((rgb & 0xFF) * f);
        return (r << 16) | (g << 8) | b;
    }

    // Flag bits: 1 = black flash, 2 = blocked, 4 = ki blast.
    private static int colorFor(int flags) {
        if ((flags & DamageNumberPacket.FLAG_BLACK_FLASH) != 0) return C_BLACK_FLASH;
        if ((flags & DamageNumberPacket.FLAG_BLOCKED) != 0) return C_BLOCKED;
        if ((flags & DamageNumberPacket.FLAG_KI) != 0) return C_KI;
        return C_PHYSICAL;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        // Clearing here keeps numbers from the old world from showing after rejoining.
        POPS.clear();
    }
}

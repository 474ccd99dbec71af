package com.beltatix.zenkai.client.aura.flame;

import com.beltatix.zenkai.client.aura.AuraChargeGroundFx;
import com.beltatix.zenkai.client.aura.AuraClientState;
import com.beltatix.zenkai.client.aura.AuraClock;
import com.beltatix.zenkai.client.aura.AuraQuads;
import com.beltatix.zenkai.client.aura.ModAuraRenderType;
import com.beltatix.zenkai.client.aura.compose.AuraComposer;
import com.beltatix.zenkai.feature.aura.AuraColors;
import com.beltatix.zenkai.feature.aura.AuraManager;
import com.beltatix.zenkai.feature.aura.AuraProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Spinning ground ring under charging players while the flame system is in
 * use: two counter-rotating textured quads at the feet, sized by the flame's
 * power factor and the player's scale. Gated by the flame system, a found
 * ground surface, standing on the ground and the composer's ground mode.
 * Each player has its own fade ramp.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class AuraFlameGroundRenderer {

    private AuraFlameGroundRenderer() {}

    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath(
            "zenkai", "textures/entity/aura_ground_burst.png");

    private static final float HALF = 1.25f;
    private static final float ALPHA = 0.8f;
    private static final float Y_LIFT = 0.02f;
    private static final int STEP_TICKS = 2;

    // Fade-in on activation, slower fade-out on release.
    private static final float FADE_IN = 0.25f;
    private static final float FADE_OUT = 0.4f;
    /**
     * These maps are keyed by entity id and touched only from onRenderLevel.
     */
    private static final Map<Integer, Float> RAMP = new HashMap<>();
    private static final Map<Integer, Long> LAST_NANOS = new HashMap<>();
    /** Last-seen power factor per player, held through fade-out so the ring
     *  keeps its size once charging stops. */
    private static final Map<Integer, Float> LAST_POWER = new HashMap<>();

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Leaving the level drops all per-player state, so rings start from zero on the next
            // level.
            RAMP.clear();
            LAST_NANOS.clear();
            LAST_POWER.clear();
            return;
        }
        // While the system is off, rings still in flight keep fading out.
        boolean flame = AuraSystemDispatcher.useFlame();
        if (!flame && RAMP.isEmpty()) return;

        Vec3 camPos = mc.gameRenderer.getMainCamera().getPosition();
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(true);
        double t = AuraClock.ticks() + pt;
        float seconds = (float) (t / 20.0);
        // The step changes every 2 ticks, so each layer's hash phase, spin offset and size jitter
        // jump ten times a second.
        int step = (int) Math.floor(t / STEP_TICKS);
        long now = System.nanoTime();

        Set<Integer> seen = new HashSet<>();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = null;
        PoseStack pose = e.getPoseStack();

        for (Player p0 : mc.level.players()) {
            if (!(p0 instanceof AbstractClientPlayer p) || p.isSpectator()) continue;
            int id = p.getId();
            seen.add(id);
            boolean charging = AuraClientState.isChargingOrTransforming(p);
            // A player who is not charging and has no ramp costs nothing here and gets no
            // timestamp.
            if (!charging && !RAMP.containsKey(id)) continue; // nothing in flight
            Vec3 at = p.getPosition(pt);
            AuraChargeGroundFx.Ground g = AuraChargeGroundFx.findGround(
                    mc.level, p, at.x, at.y, at.z);
            // Active while the flame system is on, ground was found, the player
            // charges on the ground and the composer doesn't disable the ground fx.
            boolean activated = flame && g != null && p.onGround()
                    && charging && !"none".equals(AuraComposer.groundModeOf(p.getId()));
            // The ramp advances before the ground and distance checks, so a ring keeps fading even
            // on frames where it is not drawn.
            float cur = advanceRamp(id, now, activated);
            // This skips practically invisible quads.
            if (cur <= 0.002f) continue;
            if (g == null) continue;
            // Squared distance against 64 blocks squared.
            if (camPos.distanceToSqr(at) > 64.0 * 64.0) continue;

            AuraColors.Layers palette = AuraColors.resolveLayers(p);
            int base = palette.hasOuter() ? palette.outer() : palette.inner();
            float wr = AuraQuads.red(base);
            float wg = AuraQuads.green(base);
            float wb = AuraQuads.blue(base);

            // Fade out with the player's height above the ground.
            float airFade = Mth.clamp(1f - (float) (g.height() / 2.5), 0f, 1f);
            float a = ALPHA * cur * airFade;

            // Scaled players get a scaled ring.
            AttributeInstance scaleInst = p.getAttribute(Attributes.SCALE);
            float scale = scaleInst == null ? 1f : (float) scaleInst.getValue();
            // Smoothstep so the ring grows out as it fades in.
            float grow = cur * cur * (3f - 2f * cur);
            // Power factor from the charging profile's pulsed size; a lingering
            // release keeps the ring at the power of the charge it came from.
            float power;
            if (activated) {
                AuraProfile prof = AuraManager.profileOf(p,
                        AuraClientState.isTurbo(p) ? 1f : 0f);
                power = AuraFlameParams.sizeScale(
                        AuraFlameParams.powerFactor(prof, seconds));
                LAST_POWER.put(id, power);
            } else {
                // Falls back to sizeScale(1), which is SIZE (1.35 by default).
                power = LAST_POWER.getOrDefault(id,
                        AuraFlameParams.sizeScale(1f)).floatValue();
            }
            // The buffer is fetched only once something is drawn, and endBatch below runs only in
            // that case.
            if (vc == null) vc = buffers.getBuffer(ModAuraRenderType.energyCrisp(TEX));
            pose.pushPose();
            // The height follows the found surface, not the player's feet, so the ring stays on
            // the ground while it fades in the air.
            pose.translate(at.x - camPos.x, g.surfaceY() + Y_LIFT - camPos.y, at.z - camPos.z);
            // Y is left unscaled so the lift stays tiny.
            pose.scale(scale, 1f, scale);
            // Two counter-rotating layers with a per-layer hash phase so they
            // don't line up.
            for (int i = 0; i < 2; i++) {
                float phase = AuraQuads.hash01(id, i, step, 7);
                float spin = (i == 0 ? 25f : -40f) * seconds + phase * 20f;
                // For example, power 1.35, grow 1 and phase 0.5 give a half-size of 1.6875 for
                // layer 0; layer 1 is 0.7 of that.
                float half = HALF * power * grow * (i == 0 ? 1.0f : 0.7f)
                        * (0.9f + 0.2f * phase);
                // Small per-layer lift so the layers don't z-fight.
                float lift = i * 0.002f;
                pose.pushPose();
                pose.mulPose(Axis.YP.rotationDegrees(spin));
                quad(vc, pose.last(), half, lift, wr, wg, wb, a * (i == 0 ? 1.0f : 0.85f));
                pose.popPose();
            }
            pose.popPose();
        }

        // Flushes this render type within the AFTER_PARTICLES stage.
        if (vc != null) buffers.endBatch(ModAuraRenderType.energyCrisp(TEX));
        // Players gone from the level lose their ramp and timestamp. LAST_POWER is pruned against
        // RAMP, so it also drops once a fade completes.
        RAMP.keySet().retainAll(seen);
        LAST_NANOS.keySet().retainAll(seen);
        LAST_POWER.keySet().retainAll(RAMP.keySet());
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose m, float half, float y,
                             float r, float g, float b, float a) {
        vert(vc, m, -half, y, -half, 0f, 0f, r, g, b, a);
        vert(vc, m, -half, y,  half, 0f, 1f, r, g, b, a);
        vert(vc, m,  half, y,  half, 1f, 1f, r, g, b, a);
        vert(vc, m,  half, y, -half, 1f, 0f, r, g, b, a);
    }

    private static void vert(VertexConsumer vc, PoseStack.Pose m, float x, float y, float z,
                             float u, float v, float r, float g, float b, float a) {
        // Packed light at full block and sky brightness, so the ring ignores world lighting.
        vc.addVertex(m, x, y, z)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(m, 0f, 1f, 0f);
    }

    /** Advances the player's fade ramp by real time; drops it once fully faded out. */
    private static float advanceRamp(int id, long now, boolean active) {
        Long prev = LAST_NANOS.put(id, now);
        // The first sighting gives dt 0, and dt is capped at 0.25 s so a stall can't skip the
        // ramp. At 60 fps a fade-in step is about 0.0167 / 0.25 = 0.067.
        float dt = prev == null ? 0f : Math.min(0.25f, (now - prev) / 1_000_000_000f);
        float cur = RAMP.getOrDefault(id, 0f);
        cur += active ? dt / FADE_IN : -dt / FADE_OUT;
        cur = Mth.clamp(cur, 0f, 1f);
        // Removed only when fully faded while inactive; the timestamp goes with it so the next
        // sighting starts at dt 0.
        if (cur <= 0f && !active) {
            RAMP.remove(id);
            LAST_NANOS.remove(id);
        } else {
            RAMP.put(id, cur);
        }
        return cur;
    }
}

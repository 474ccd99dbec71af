/*
 * Calls to spawn add an Fx entry to the shared LIVE list. On each render pass after particles,
 * every live entry's ribbons are rebuilt from its age, so no geometry is cached between frames.
 * Each ribbon is queued through KiVfxFrameQueue and drawn as a soft outer band with a brighter
 * core. Entries expire after 14 ticks, and the list is emptied on logout or when no level is
 * loaded.
 */
package com.beltatix.zenkai.client.fx;

import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiRibbon;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxFrameQueue;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxRenderTypes;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.aura.AuraColors;
import com.beltatix.zenkai.feature.technique.PhysicalTechnique;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Sword technique slashes: short-lived ribbon arcs drawn in world space in the
 * player's aura colour, one frame-queued strip per arc. Rising Slash, Cross
 * Slash, Spin Slash, Sky Cleave (overhead arc + ground ring), Light Blade and
 * Piercing Thrust each get their own shape.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class SwordFx {

    private SwordFx() {}

    /**
     * Position, head yaw and colour are captured at spawn, so the slash stays where it was cast
     * even if the player moves; born is the game tick that age is measured from.
     */
    private record Fx(PhysicalTechnique tech, int variant, Vec3 pos, double yawRad, int rgb, long born) {}
    private static final List<Fx> LIVE = new ArrayList<>();
    /**
     * Point count per ribbon edge; arc and line both fill exactly N tip, base and alpha entries.
     */
    private static final int N = 30;

    /** Queues a slash at the player's current position and facing, if the effect is enabled. */
    public static void spawn(Player p, PhysicalTechnique t, int variant) {
        if (!ClientConfig.swordTechniqueFx()) return;
        // The colour is masked to 24 bits so that draw can split it into channels without a stray
        // alpha byte.
        LIVE.add(new Fx(t, variant, p.position(), Math.toRadians(p.getYHeadRot()),
                AuraColors.resolve(p) & 0xFFFFFF, p.level().getGameTime()));
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) { LIVE.clear(); }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || LIVE.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) { LIVE.clear(); return; }
        long now = mc.level.getGameTime();
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(true);
        Vec3 cam = e.getCamera().getPosition();
        // Age is in ticks plus the partial tick. The 14-tick cutoff exceeds the longest life used
        // in ribbons (11, for the Sky Cleave arc), so an entry is removed only after every ribbon
        // it makes has faded.
        LIVE.removeIf(fx -> (now - fx.born()) + pt > 14f);
        for (Fx f : LIVE) {
            float age = (now - f.born()) + pt;
            for (Ribbon r : ribbons(f, age)) {
                // arc and line return an empty ribbon once fade drops to 0.01 or below, so faded
                // ribbons are skipped here.
                if (r.tips.size() < 2) continue;
                Vec3 near = r.tips.get(r.tips.size() - 1).subtract(cam);
                // The colour is copied to a local so the queued lambda captures a plain value.
                int rgb = f.rgb();
                KiVfxFrameQueue.submit(new PoseStack(), near, (ps, buf) -> draw(buf, ps.last(), r, cam, rgb));
            }
        }
    }

    /** Ribbon: outer edge points, inner edge points and per-point alpha. */
    private static final class Ribbon {
        final List<Vec3> tips = new ArrayList<>(N), bases = new ArrayList<>(N);
        final List<Float> alpha = new ArrayList<>(N);
    }

    private static List<Ribbon> ribbons(Fx f, float age) {
        double s = Math.sin(f.yawRad()), c = Math.cos(f.yawRad());
        // The basis comes from yaw. At yaw 0, F is (0,0,1) and L is (1,0,0); at yaw 90°, F is
        // (-1,0,0) and L is (0,0,1). U is always world up.
        Vec3 F = new Vec3(-s, 0, c), L = new Vec3(c, 0, s), U = new Vec3(0, 1, 0);
        Vec3 p = f.pos();
        List<Ribbon> out = new ArrayList<>(2);
        switch (f.tech()) {
            // Angles in arc run from A toward B, so Rising Slash sweeps from 70° below forward to
            // 110° in the plane of F and the up axis tilted 20° toward L.
            case RISING_SLASH -> out.add(arc(p.add(0, 0.9, 0).add(F.scale(0.2)),
                    F, tilt(U, L, 20), -70, 110, 2.9, 0.9, 4, 9, age, false));
            case CROSS_SLASH -> out.add(arc(p.add(0, 1.2, 0).add(F.scale(0.3)),
                    F, tilt(U, L, f.variant() == 0 ? -45 : 45), 65, -30, 2.7, 0.8, 3, 8, age, false));
            case SPIN_SLASH -> out.add(arc(p.add(0, 1.0, 0), F, L, 0, 360, 2.7, 0.75, 5, 9, age, false));
            case SKY_CLEAVE -> {
                // overhead arc, then a ground ring that widens for the crash
                out.add(arc(p.add(0, 1.0, 0).subtract(F.scale(0.3)),
                        F, U, 145, -15, 3.4, 1.15, 4, 11, age, false));
                // The ground ring sits 3 blocks ahead and 0.12 above the feet. Its radius grows
                // from 0.6 to 3.8 over the first 10 ticks, and the ground flag lowers its alpha
                // scale from 0.9 to 0.55.
                out.add(arc(p.add(F.scale(3.0)).add(0, 0.12, 0), F, L, 0, 360,
                        0.6 + 3.2 * Mth.clamp(age / 10f, 0, 1), 0.6, 1, 10, age, true));
            }
            case LIGHT_BLADE -> out.add(arc(p.add(0, 1.1, 0).add(F.scale(0.2)),
                    F, tilt(U, L, 30), 70, -40, 2.2, 0.7, 3, 8, age, false));
            case PIERCING_THRUST -> {
                // Two streaks share one axis, one spread vertically and one horizontally, so the
                // thrust has visible width from above and from the side.
                out.add(line(p.add(0, 1.15, 0).add(F.scale(0.4)), F, U, 5.5, 0.22, 6, age));
                out.add(line(p.add(0, 1.15, 0).add(F.scale(0.4)), F, L, 5.5, 0.22, 6, age));
            }
            default -> { }
        }
        return out;
    }

    private static Vec3 tilt(Vec3 up, Vec3 left, double deg) {
        double r = Math.toRadians(deg);
        // This rotates up toward left by deg. At 30°, the result is 0.866·up + 0.5·left.
        return up.scale(Math.cos(r)).add(left.scale(Math.sin(r)));
    }

    /** Radial arc in the (a0,a1)-angle plane of basis (A,B): N points, band of
     *  width*sin shape (thick middle, thinner ends). ease-out sweep over reveal. */
    private static Ribbon arc(Vec3 center, Vec3 A, Vec3 B, double a0Deg, double a1Deg,
                              double rOut, double width, int reveal, int life, float age, boolean ground) {
        Ribbon r = new Ribbon();
        // head eases from 0 to 1 over reveal ticks and scales the swept angle. With reveal 4 at
        // age 2, t is 0.5 and head is 0.75.
        double head = ease(Mth.clamp(age / reveal, 0, 1));
        float fade = Math.max(0, 1f - age / life);
        // The fade is squared, so it drops faster near the end. With life 9 at age 4.5, fade is
        // 0.5 before squaring and 0.25 after.
        fade *= fade;
        if (fade <= 0.01f) return r;
        double a0 = Math.toRadians(a0Deg), a1 = Math.toRadians(a1Deg);
        for (int i = 0; i < N; i++) {
            double sN = i / (double) (N - 1);
            // All N points are spread over the revealed part only, so the arc grows in length
            // while keeping its full point count.
            double a = a0 + (a1 - a0) * sN * head;
            // The sine is zero at both ends, so the band pinches to a point there and reaches the
            // full width at the middle.
            double w = width * Math.pow(Math.sin(Math.PI * sN), 0.6);
            Vec3 dir = A.scale(Math.cos(a)).add(B.scale(Math.sin(a)));
            r.tips.add(center.add(dir.scale(rOut)));
            // Bases sit w closer to the centre, so the band lies between radius rOut−w and rOut.
            r.bases.add(center.add(dir.scale(rOut - w)));
            // faint at the start, strongest at the leading end
            r.alpha.add((float) ((ground ? 0.55 : 0.9) * fade * (0.15 + 0.85 * sN)));
        }
        return r;
    }

    /** Straight blade-thrust: tapering streak along +fwd, eased growth. */
    private static Ribbon line(Vec3 start, Vec3 dir, Vec3 side, double len, double half,
                               int life, float age) {
        Ribbon r = new Ribbon();
        float fade = Math.max(0, 1f - age / life);
        fade *= fade;
        if (fade <= 0.01f) return r;
        // The streak reaches its full length after 2 ticks, faster than any arc reveal.
        double reach = len * ease(Mth.clamp(age / 2f, 0, 1));
        for (int i = 0; i < N; i++) {
            double sN = i / (double) (N - 1);
            Vec3 c = start.add(dir.scale(reach * sN));
            // The half-width tapers to 40% at the far end, while alpha falls from 0.8·fade at the
            // start to 0.24·fade at the tip.
            double w = half * (1 - 0.6 * sN);
            r.tips.add(c.add(side.scale(w)));
            r.bases.add(c.subtract(side.scale(w)));
            r.alpha.add((float) (0.8 * fade * (1 - 0.7 * sN)));
        }
        return r;
    }

    /**
     * Quadratic ease-out; for example, ease(0.5) is 0.75. Every caller clamps t to between 0 and
     * 1.
     */
    private static double ease(double t) { return 1 - (1 - t) * (1 - t); }

    private static void draw(MultiBufferSource.BufferSource buf,
                              PoseStack.Pose mat, Ribbon rb, Vec3 cam, int rgb) {
        if (!KiVfxRenderTypes.available()) return;
        float r = ((rgb >> 16) & 0xFF) / 255f, g = ((rgb >> 8) & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
        int n = rb.tips.size();
        float[] alpha = new float[n], coreAlpha = new float[n];
        List<Vec3> cores = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            alpha[i] = rb.alpha.get(i);
            coreAlpha[i] = alpha[i] * 0.8f;
            cores.add(rb.tips.get(i).add(rb.bases.get(i).subtract(rb.tips.get(i)).scale(0.4)));
        }
        // Outer body: the full band on the soft trail shader
        RenderType soft =
                KiVfxRenderTypes.soft(KiVfxRenderTypes.TRAIL_TEXTURE);
        VertexConsumer vc = buf.getBuffer(soft);
        KiRibbon.surface(vc, mat, rb.tips, rb.bases, alpha, cam, r, g, b);
        // The soft batch is flushed before the glow buffer is requested, so the core always draws
        // over the body.
        buf.endBatch(soft);

        // Glowing core: the outer 40% of the band, colour lifted toward white
        RenderType glow =
                KiVfxRenderTypes.glow(KiVfxRenderTypes.TRAIL_TEXTURE);
        VertexConsumer core = buf.getBuffer(glow);
        // Each channel is lifted 60% toward white; a channel of 0.2 becomes 0.68.
        float cr = r + (1f - r) * 0.6f, cg = g + (1f - g) * 0.6f, cb = b + (1f - b) * 0.6f;
        KiRibbon
                .surface(core, mat, rb.tips, cores, coreAlpha, cam, cr, cg, cb);
        buf.endBatch(glow);
    }
}

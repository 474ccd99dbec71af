/*
 * Runs one aura transformation effect as a small per-instance state machine driven by a seconds
 * clock `t`. `trigger` arms it: it picks a short or long sequence, finds ground under a grounded
 * player, and fires the opening ground and component bursts. `update`, called each frame, advances
 * `t` by `f.dt`, writes `burstScale`/`burstAlpha` into the frame, dispatches any later
 * long-sequence beats, and caches ring and bolt colours. `submit` reads that cached state and
 * queues deferred draw lambdas for bolts, ground cracks and rings on `KiVfxFrameQueue`, so
 * `update` must run before `submit` in each frame for the colours to be current.
 */
package com.beltatix.zenkai.client.aura.compose;

import com.beltatix.zenkai.client.aura.AuraChargeGroundFx;
import com.beltatix.zenkai.client.aura.compose.component.AuraComponent;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxFrameQueue;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Transformation burst: expanding ground ring(s), aura scale punch and ground burst;
 *  the long (6.3s) variant adds ground cracks, bolts and staggered growing rings. */
final class TransformFx {

    /**
     * Each constant sets how far the aura scale grows (`peak`), the extra alpha at the peak, dust
     * and rock counts for the ground burst, whether that burst levitates, and how hard attached
     * components burst; `NONE` makes `trigger` return without arming anything.
     */
    enum Type {
        NONE(0f, 0f, 0, 0, false, 0f),
        BURST(0.45f, 0.35f, 24, 6, false, 0.6f),
        ELECTRIC_BURST(0.45f, 0.35f, 20, 4, false, 1.0f),
        RADIANT(0.30f, 0.20f, 0, 0, false, 0.8f),
        VIOLENT(0.60f, 0.40f, 32, 12, true, 0.8f),
        HEAVY(0.25f, 0.20f, 28, 6, true, 0.5f),
        CALM_SHIFT(0.15f, 0.10f, 0, 0, false, 0.5f),
        GOLDEN_BURST(0.70f, 1.50f, 16, 10, false, 1.0f);

        final float peak;
        final float alphaBoost;
        final int dust;
        final int rocks;
        final boolean levitate;
        final float componentBurst;

        Type(float peak, float alphaBoost, int dust, int rocks, boolean levitate, float componentBurst) {
            this.peak = peak;
            this.alphaBoost = alphaBoost;
            this.dust = dust;
            this.rocks = rocks;
            this.levitate = levitate;
            this.componentBurst = componentBurst;
        }

        /**
         * Matching ignores case through `Locale.ROOT`, so "violent" gives `VIOLENT`, and any
         * unknown name such as "spin" falls back to `BURST`; `s` must not be null, since only
         * `IllegalArgumentException` is caught.
         */
        static Type of(String s) {
            try {
                return Type.valueOf(s.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                return BURST;
            }
        }
    }

    /**
     * Lifetime of the short sequence in the same units as `f.dt`; once `t` passes it, `update`
     * returns the effect to idle.
     */
    private static final float DURATION = 1.1f;
    // long (transformation) sequence: four staggered beats
    private static final float LONG_DURATION = 6.3f;
    // divides the sequence clock into the time base of the crack and bolt animations
    private static final float LONG_STRETCH = 2.1052632f;
    /**
     * Beat onsets on the raw `t` clock; beat 0 is handled inside `trigger`, and the rest by
     * `fireLongBeats`.
     */
    private static final float[] LONG_BEAT_AT =
            {0.0f, 1.3f, 2.7f, 4.0f};
    /**
     * The last gain is also the divisor that normalises alpha decay, so only the finale beat can
     * push decay all the way to 1.
     */
    private static final float[] LONG_BEAT_GAIN = {1.5f, 1.1f, 1.3f, 1.7f};
    /**
     * Per-beat ring radius multipliers, so each later ring reaches further than the one before.
     */
    private static final float[] LONG_RING_RADIUS = {1.0f, 1.15f, 1.35f, 1.70f};
    private static final int RING_SEGMENTS = 48;

    private Type type = Type.NONE;
    /**
     * A negative value means idle; `running` and `submit` both test the sign of `t`.
     */
    private float t = -1f;
    private boolean longSeq;
    private float duration = DURATION;
    /**
     * Index of the next long beat still to fire; it starts at 1 because `trigger` already performs
     * beat 0.
     */
    private int beatsFired;
    private List<AuraComponent> comps = List.of();
    private AuraChargeGroundFx.Ground ground;
    /**
     * Fixed at trigger time; when false, `submit` still queues bolts but skips all ground decals.
     */
    private boolean hasGround;
    private double groundY;
    /**
     * Copied from the frame in `update` so that the deferred lambda in `submit` reads stable
     * values instead of frame scratch.
     */
    private final float[] ringColor = new float[3];
    private static final int CRACKS = 9;
    private static final int CRACK_SEGS = 8;

    boolean running() {
        return t >= 0f;
    }

    void cancel() {
        t = -1f;
    }

    void trigger(Type type, AuraFrame f, List<AuraComponent> components) {
        trigger(type, f, components, false);
    }

    void trigger(Type type, AuraFrame f, List<AuraComponent> components, boolean longSeq) {
        if (type == Type.NONE) {
            return;
        }
        this.type = type;
        this.t = 0f;
        this.longSeq = longSeq;
        this.duration = longSeq ? LONG_DURATION : DURATION;
        this.beatsFired = 1; // beat 0 lands with the visual below
        this.comps = components;
        Minecraft mc = Minecraft.getInstance();
        AuraChargeGroundFx.Ground g = mc.level == null
                ? null : AuraChargeGroundFx.findGround(mc.level, f.player, f.x, f.y, f.z);
        // ground impact needs contact: airborne beats are pure aura (ring +
        // ripples) — never hover-dust or grounded stone decals
        if (!f.player.onGround()) {
            g = null;
        }
        this.hasGround = g != null;
        this.ground = g;
        // `drawBolts` mixes this with the sequence time, so each player gets a repeatable bolt
        // pattern.
        this.seed = f.player.getId();
        if (longSeq && g != null) {
            // Cracks are rebuilt only for long grounded sequences; in every other case `crackPts`
            // keeps whatever it held before, but it is drawn only when `longSeq` and `hasGround`
            // are true.
            buildCracks(f.player.getId(), f.powerScale);
        }
        if (g != null) {
            this.groundY = g.surfaceY();
            if (type.dust > 0 || type.rocks > 0) {
                AuraChargeGroundFx.burst(mc.level, f.player, g,
                        type.dust, type.rocks, type.levitate);
            }
        }
        // the components burst too
        for (AuraComponent c : components) {
            c.onBurst(f, type.componentBurst);
        }
    }

    /**
     * Short BURST example: at `t`=0.06, decay is 0.5 and scale is 1+0.45*0.5=1.225; after 0.12 the
     * release follows exp(-6·Δt). HEAVY example: at `t`=0.1, scale is 0.85; at 0.5, e=0.5 and
     * scale is 0.7+0.15+0.25=1.1, with decay 0.5.
     */
    void update(AuraFrame f) {
        // defaults: a no-op burst unless the sequence rewrites it below
        f.burstScale = 1f;
        f.burstAlpha = 1f;
        if (t < 0f) {
            return;
        }
        t += f.dt;
        // When the clock overshoots, the effect goes idle with the frame already set to neutral
        // values of 1.
        if (t > duration) {
            t = -1f;
            return;
        }
        float scale;
        float decay;
        if (longSeq) {
            float sum = 0f;
            float strongest = 0f;
            for (int i = 0; i < LONG_BEAT_AT.length; i++) {
                float p = pulse(t - LONG_BEAT_AT[i]) * LONG_BEAT_GAIN[i];
                sum += p;
                strongest = Math.max(strongest, p);
            }
            scale = 1f + type.peak * sum;
            // Example: at `t`=4.12 the last beat's pulse is 1*1.7, so strongest/1.7 is 1 and the
            // full alpha boost applies; the earlier beats with gains 1.1 to 1.5 reach at most 0.65
            // to 0.88.
            decay = Math.min(1f, strongest / LONG_BEAT_GAIN[LONG_BEAT_GAIN.length - 1]);
            // fire the world-side beats (ground bursts + component bursts)
            // in step with the visual pulses
            fireLongBeats(f);
        } else if (type == Type.HEAVY) {
            // slow violent: compress, then swell (a beat later)
            if (t < 0.20f) {
                scale = 1f - 0.3f * (t / 0.20f);
                decay = 0f;
            } else {
                float e = Math.min(1f, (t - 0.20f) / 0.60f);
                scale = 0.7f + 0.3f * e + type.peak * Mth.sin(e * Mth.PI);
                decay = 1f - e;
            }
        } else if (t < 0.12f) {
            decay = t / 0.12f;
            scale = 1f + type.peak * decay;
        } else {
            decay = (float) Math.exp(-(t - 0.12f) * 6.0);
            scale = 1f + type.peak * decay;
        }
        if (f.selfFirstPerson) {
            // the shell fills the viewport: keep the peak growth tame, or the
            // burst inflates toward the eye
            f.burstScale = Mth.clamp(scale, 0.9f, 1.1f);
        } else {
            f.burstScale = scale;
            f.burstAlpha = 1f + type.alphaBoost * decay;
        }
        // Only RADIANT draws its rings and cracks in the hot colour; every other type uses the
        // outer colour.
        float[] c = type == Type.RADIANT ? f.hot : f.outer;
        ringColor[0] = c[0];
        ringColor[1] = c[1];
        ringColor[2] = c[2];
        // The hot colour feeds the bolts, which always use it regardless of type.
        hotColor[0] = f.hot[0];
        hotColor[1] = f.hot[1];
        hotColor[2] = f.hot[2];
    }

    /** Sharp attack, exponential release; 0 before the beat fires. */
    private static float pulse(float tt) {
        // Example: tt=0.06 gives 0.5 on the linear attack, and tt=0.32 gives exp(-1), about 0.37.
        if (tt < 0f) {
            return 0f;
        }
        if (tt < 0.12f) {
            return tt / 0.12f;
        }
        return (float) Math.exp(-(tt - 0.12f) * 5.0);
    }

    /** Long sequence: fire any component burst-beats whose time has come. */
    private void fireLongBeats(AuraFrame f) {
        Minecraft mc = Minecraft.getInstance();
        // A `while` rather than an `if`, so that a large `dt` jumping past several onsets still
        // fires every skipped beat, in order, within a single frame.
        while (beatsFired < LONG_BEAT_AT.length && t >= LONG_BEAT_AT[beatsFired]) {
            boolean last = beatsFired == LONG_BEAT_AT.length - 1;
            beatsFired++;
            // mid beats: ground burst at base strength, stronger component
            // bursts; the last beat is the finale and the heaviest of all
            beat(f, mc, last ? 1.6f : 1.0f, last ? 1.6f : 1.2f);
        }
    }

    /**
     * Dust and rock counts are scaled and rounded: on the finale beat, VIOLENT gets 32*1.6, about
     * 51 dust, and 12*1.6, about 19 rocks; its component strength becomes 0.8*1.6=1.28.
     */
    private void beat(AuraFrame f, Minecraft mc, float groundMul, float componentMul) {
        if (ground != null && mc.level != null
                && (type.dust > 0 || type.rocks > 0)) {
            AuraChargeGroundFx.burst(mc.level, f.player, ground,
                    Math.round(type.dust * groundMul),
                    Math.round(type.rocks * groundMul), type.levitate);
        }
        for (AuraComponent c : comps) {
            c.onBurst(f, type.componentBurst * componentMul);
        }
    }

    // crackle ground decal: random segment chains from the feet, revealed
    // outward, then faded
    private float[][] crackPts = new float[0][];
    private int seed;

    /**
     * The seed comes from the player id, so the same player always cracks in the same pattern;
     * `powerScale` is clamped to 0..1.5, which gives a reach of 3.2 to 7.1 blocks.
     */
    private void buildCracks(int playerId, float powerScale) {
        Random r = new Random(playerId * 7919L + 17L);
        crackPts = new float[CRACKS][];
        float reach = 3.2f + 2.6f * Mth.clamp(powerScale, 0f, 1.5f);
        for (int k = 0; k < CRACKS; k++) {
            // a cluster-nudged direction so they don't read as a clock face
            float a = (k + r.nextFloat() * 0.6f) * Mth.TWO_PI / CRACKS;
            float len = reach * (0.55f + 0.45f * r.nextFloat());
            // Each crack stores CRACK_SEGS+1 points as flat x,z pairs, relative to the feet.
            float[] pts = new float[(CRACK_SEGS + 1) * 2];
            float x = 0f;
            float z = 0f;
            float dir = a;
            for (int s = 0; s <= CRACK_SEGS; s++) {
                pts[s * 2] = x;
                pts[s * 2 + 1] = z;
                dir += (r.nextFloat() - 0.5f) * 0.9f; // jitter the heading
                float step = len / CRACK_SEGS;
                x += Mth.cos(dir) * step;
                z += Mth.sin(dir) * step;
                // `Mth.lerp` moves the heading 35% of the way back toward the base ray after each
                // step, so the jitter wanders but the crack never curls away.
                dir = Mth.lerp(0.35f, dir, a); // pull back toward the ray
            }
            crackPts[k] = pts;
        }
    }

    private final float[] hotColor = new float[3];

    /**
     * `tt` is on the stretched clock. Example: tt=1.07 gives a linear reveal of 0.5, eased to
     * 0.75, so round(8*0.75)=6 segments are drawn; the cracks hold full strength until 2.3 and
     * fade to nothing by 3.0.
     */
    private void drawCracks(VertexConsumer vc, Matrix4f m, float ox, float oy, float oz,
            float tt, float r, float g, float b, float weight) {
        if (tt < 0.12f) {
            return;
        }
        float reveal = Mth.clamp((tt - 0.12f) / 1.9f, 0f, 1f);
        reveal = 1f - (1f - reveal) * (1f - reveal);
        float fade = tt < 2.3f ? 1f : Math.max(0f, (3.0f - tt) / 0.7f);
        if (fade <= 0f) {
            return;
        }
        // A fast flicker between 0.5 and 1.0 of the alpha.
        float pulse = 0.75f + 0.25f * Mth.sin(tt * 9f);
        for (float[] pts : crackPts) {
            // At least one segment shows as soon as `tt` passes 0.12, even while the eased reveal
            // is still near 0.
            int last = Math.max(1, Math.round(CRACK_SEGS * reveal));
            for (int s = 0; s < last; s++) {
                // Half-width tapers from 0.20 at the feet to 0.04 at the tip, so each crack
                // narrows outward.
                float w0 = 0.16f * (1f - (float) s / CRACK_SEGS) + 0.04f;
                float w1 = 0.16f * (1f - (float) (s + 1) / CRACK_SEGS) + 0.04f;
                float x0 = pts[s * 2];
                float z0 = pts[s * 2 + 1];
                float x1 = pts[s * 2 + 2];
                float z1 = pts[s * 2 + 3];
                float dx = x1 - x0;
                float dz = z1 - z0;
                float inv = 1f / Math.max(1e-4f, Mth.sqrt(dx * dx + dz * dz));
                // The unit normal to the segment in the ground plane offsets the quad edges
                // sideways; the floor of 1e-4 stops a zero-length segment from dividing by zero.
                float nx = -dz * inv;
                float nz = dx * inv;
                float a = 0.9f * fade * pulse * weight;
                vc.addVertex(m, ox + x0 - nx * w0, oy, oz + z0 - nz * w0)
                        .setColor(r, g, b, a);
                vc.addVertex(m, ox + x0 + nx * w0, oy, oz + z0 + nz * w0)
                        .setColor(r, g, b, a);
                vc.addVertex(m, ox + x1 + nx * w1, oy, oz + z1 + nz * w1)
                        .setColor(r, g, b, a * 0.8f);
                vc.addVertex(m, ox + x1 - nx * w1, oy, oz + z1 - nz * w1)
                        .setColor(r, g, b, a * 0.8f);
            }
        }
    }

    // ---- bolts: world-space crackle arcs leaping from the hull ----

    /** Deterministic world-space bolts from the hull centre (camera-relative
     *  origin handled by the caller's offsets). One cheap mesh pass. */
    private void drawBolts(VertexConsumer vc, Matrix4f m, float ox, float oy, float oz,
            float tt, float r, float g, float b, float weight) {
        // Example: at tt=1.95, k=0.5, so 3+3+2=8 bolts are drawn; the count tops out at 11 by
        // tt=3.0, and alpha fades linearly between 2.5 and 3.0.
        if (tt < 0.9f) {
            return;
        }
        // build-up: more bolts toward the finale
        float k = Mth.clamp((tt - 0.9f) / 2.1f, 0f, 1f);
        int count = 3 + Math.round(6f * k) + (tt >= 1.9f ? 2 : 0);
        float fade = tt < 2.5f ? 1f : Math.max(0f, (3.0f - tt) / 0.5f);
        if (fade <= 0f) {
            return;
        }
        Random rnd = new Random(seed * 31L + (long) (tt * 10f)); // re-seeds every tenth of tt, so bolts flicker
        // The arguments are camera-relative, so (ox, oy+1, oz) is the direction from the camera to
        // a point one block above the hull base; after normalising, it is the view axis that the
        // ribbons are widened across.
        float vx = ox;
        float vy = oy + 1f;
        float vz = oz;
        float vl = Math.max(1e-3f, Mth.sqrt(vx * vx + vy * vy + vz * vz));
        vx /= vl;
        vy /= vl;
        vz /= vl;
        for (int i = 0; i < count; i++) {
            // Each bolt starts on a circle of radius 0.45 around the hull, at a height of 0.1 to
            // 1.8, and heads outward along the same angle with an upward lean.
            float th = rnd.nextFloat() * Mth.TWO_PI;
            float px = Mth.cos(th) * 0.45f;
            float pz = Mth.sin(th) * 0.45f;
            float py = 0.1f + rnd.nextFloat() * 1.7f;
            float dx = Mth.cos(th) * 0.8f;
            float dy = 0.3f + rnd.nextFloat() * 0.6f;
            float dz = Mth.sin(th) * 0.8f;
            float len = 1.0f + rnd.nextFloat() * 1.3f;
            int segs = 5;
            for (int s = 0; s < segs; s++) {
                float jx = (rnd.nextFloat() - 0.5f) * 0.36f;
                float jy = (rnd.nextFloat() - 0.5f) * 0.36f;
                float jz = (rnd.nextFloat() - 0.5f) * 0.36f;
                float sx = dx * len / segs + jx;
                float sy = dy * len / segs + jy;
                float sz = dz * len / segs + jz;
                // sideways axis: cross of the step with the camera-to-hull direction
                float wx = sy * vz - sz * vy;
                float wy = sz * vx - sx * vz;
                float wz = sx * vy - sy * vx;
                float wl = Math.max(1e-4f, Mth.sqrt(wx * wx + wy * wy + wz * wz));
                // Half-width shrinks from 0.047 at the root to about 0.019 at the last segment,
                // and alpha drops by 0.12 per segment.
                float hw = 0.035f * (1f - (float) s / segs) + 0.012f;
                wx = wx / wl * hw;
                wy = wy / wl * hw;
                wz = wz / wl * hw;
                float a = (0.95f - 0.12f * s) * fade * weight;
                vc.addVertex(m, ox + px - wx, oy + py - wy, oz + pz - wz).setColor(r, g, b, a);
                vc.addVertex(m, ox + px + wx, oy + py + wy, oz + pz + wz).setColor(r, g, b, a);
                px += sx;
                py += sy;
                pz += sz;
                vc.addVertex(m, ox + px + wx, oy + py + wy, oz + pz + wz)
                        .setColor(r, g, b, a * 0.8f);
                vc.addVertex(m, ox + px - wx, oy + py - wy, oz + pz - wz)
                        .setColor(r, g, b, a * 0.8f);
            }
        }
    }

    void submit(AuraFrame f, PoseStack pose) {
        if (t < 0f || type == Type.NONE) {
            return;
        }
        // bolts are skipped in first person and start at the bolt onset
        // (0.9 in the stretched time base)
        if (longSeq && !f.selfFirstPerson && t >= 1.8947369f) {
            float bt = t;
            float bx = (float) (f.x - f.camX);
            float by = (float) (f.y - f.camY);
            float bz = (float) (f.z - f.camZ);
            float br = hotColor[0];
            float bg = hotColor[1];
            float bb = hotColor[2];
            // The lambda skips itself when run during the bloom pass if bloom is not allowed for
            // this frame, and draws at 0.6 weight when bloom is allowed.
            boolean bOk = f.bloomAllowed;
            KiVfxFrameQueue.submitAura(pose, new Vec3(bx, by, bz), (ps, buf) -> {
                boolean bloom = KiVfxFrameQueue.bloomPass();
                if (bloom && !bOk) {
                    return;
                }
                drawBolts(buf.getBuffer(AuraComposeShaders.ribbons()), ps.last().pose(),
                        bx, by, bz, bt / LONG_STRETCH, br, bg, bb,
                        bloom ? 0.6f : 1f);
            });
        }
        if (!hasGround) {
            return; // no ground: nothing more to draw
        }
        // tuple copies — the queue's deferred lambda must not see frame scratch
        float tt = t;
        Type ty = type;
        float ox = (float) (f.x - f.camX);
        float oz = (float) (f.z - f.camZ);
        // The decal plane is lifted 0.05 above the surface found at trigger time, so it sits just
        // over the ground rather than inside it.
        float oy = (float) (groundY + 0.05 - f.camY);
        float r = ringColor[0];
        float g = ringColor[1];
        float b = ringColor[2];
        // reach scales with power: half of it is fixed, half follows powerScale
        float maxR = (ty == Type.VIOLENT ? 9.f
                : ty == Type.CALM_SHIFT ? 4.f : 7.f)
                * Mth.lerp(0.5f, 1f, f.powerScale);
        boolean bloomOk = f.bloomAllowed;
        boolean lng = longSeq;
        KiVfxFrameQueue.submitAura(pose, new Vec3(ox, oy, oz), (ps, buf) -> {
            boolean bloom = KiVfxFrameQueue.bloomPass();
            if (bloom && !bloomOk) {
                return;
            }
            VertexConsumer vc = buf.getBuffer(AuraComposeShaders.ribbons());
            Matrix4f m = ps.last().pose();
            if (lng) {
                // crackling ground + staggered rings, one per beat
                drawCracks(vc, m, ox, oy, oz, tt / LONG_STRETCH, r, g, b,
                        bloom ? 0.6f : 1f);
                // Ring delays use the raw `t` clock, not the stretched one, so each ring starts
                // exactly on its beat and lives for 0.8.
                for (int i = 0; i < LONG_BEAT_AT.length; i++) {
                    ring(vc, m, ox, oy, oz, tt - LONG_BEAT_AT[i],
                            maxR * LONG_RING_RADIUS[i], ty, r, g, b,
                            bloom ? 0.6f : 1f);
                }
                return;
            }
            // HEAVY delays its ring by 0.20 to match the swell that follows its compression phase
            // in `update`.
            float start = ty == Type.HEAVY ? 0.20f : 0f;
            ring(vc, m, ox, oy, oz, tt - start, maxR, ty, r, g, b,
                    bloom ? 0.6f : 1f);
            if (ty == Type.VIOLENT) {
                // VIOLENT adds a second, tighter ring 0.18 later at three quarters of the radius.
                ring(vc, m, ox, oy, oz, tt - 0.18f, maxR * 0.75f, ty, r, g, b,
                        bloom ? 0.6f : 1f);
            }
        });
    }

    /** One expanding ground ring, submitted as an annulus at ground height. */
    private static void ring(VertexConsumer vc, Matrix4f m, float ox, float oy, float oz,
            float t, float maxR, Type ty, float r, float g, float b, float weight) {
        // Example with `maxR` 7 at t=0.2: k=1-exp(-1), about 0.63, so the outer edge sits near 4.8
        // and the width is 0.35*0.75+0.08, about 0.34, with alpha falling linearly to 0 at 0.8.
        if (t <= 0f) {
            return;
        }
        float life = 0.8f;
        if (t > life) {
            return;
        }
        float k = 1f - (float) Math.exp(-t * 5.0); // expand-and-slow
        float outer = 0.4f + maxR * k;
        float width = (ty == Type.CALM_SHIFT ? 0.12f : 0.35f) * (1f - t / life) + 0.08f;
        // Clamped at 0, so while the outer radius is still smaller than the width the annulus
        // closes into a disc.
        float inner = Math.max(0f, outer - width);
        float a = (ty == Type.CALM_SHIFT ? 0.5f : 0.85f) * (1f - t / life) * weight;
        for (int i = 0; i < RING_SEGMENTS; i++) {
            float a0 = i * Mth.TWO_PI / RING_SEGMENTS;
            float a1 = (i + 1) * Mth.TWO_PI / RING_SEGMENTS;
            float c0 = Mth.cos(a0);
            float s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1);
            float s1 = Mth.sin(a1);
            // The inner edge is drawn at 40% of the outer edge's alpha, so each quad fades toward
            // the centre.
            vc.addVertex(m, ox + c0 * inner, oy, oz + s0 * inner)
                    .setColor(r, g, b, a * 0.4f);
            vc.addVertex(m, ox + c0 * outer, oy, oz + s0 * outer)
                    .setColor(r, g, b, a);
            vc.addVertex(m, ox + c1 * outer, oy, oz + s1 * outer)
                    .setColor(r, g, b, a);
            vc.addVertex(m, ox + c1 * inner, oy, oz + s1 * inner)
                    .setColor(r, g, b, a * 0.4f);
        }
    }
}

/*
 * Client-side visuals for an explosion technique, driven by client events and level game time.
 * start records a blast and throws one burst of dust and rock particles. onClientTick ages each
 * blast, spawns its ongoing particles and drops it after LINGER ticks; it also refreshes a
 * per-player buildup entry from KiChargeClientState. onRenderLevel reads both collections every
 * frame and queues dome, shock-ring and crack geometry into KiVfxFrameQueue in camera-relative
 * coordinates. The static BLASTS list and BUILDUPS map are shared by all three paths, and clear
 * empties both when the level or player is missing and on logout.
 */
package com.beltatix.zenkai.client.fx;

import com.beltatix.zenkai.client.KiChargeClientState;
import com.beltatix.zenkai.client.aura.AuraChargeGroundFx;
import com.beltatix.zenkai.client.aura.compose.AuraComposeShaders;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxFrameQueue;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.registry.ModParticles;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * EXPLOSION technique visuals: a blast dome that grows from a small core to its full size, holds
 * with a faint breath, then fades, with decaying ground shock rings and dust; plus the charge
 * buildup around the caster (motes, arcs and a crack web on the ground).
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class ExplosionBlastFx {

    private ExplosionBlastFx() {}

    /**
     * Ages in ticks from a blast's start: the dome grows over 0 to 7, breathes until 18 and fades
     * from 18 to 46. The blast stays listed until age 70, but rendering skips it after 46. Shock
     * rings start at most 6 ticks late and live 16 ticks, so they finish by 22, well inside the
     * fade.
     */
    private static final float EXPAND = 7.0F;  // ticks to reach full size
    private static final float HOLD = 18f;     // tick at which the fade starts
    private static final float FADE_END = 46f; // fade reaches nothing here
    private static final int LINGER = 70;      // ticks before a blast is dropped

    // Ticks a buildup survives without a fresh charge update.
    private static final int CHARGE_GRACE = 12;

    /**
     * start holds the game time at creation. groundY is the found surface, or y - 0.9 when no
     * ground was found; in that case ground is null and hasGround is false.
     */
    private record Blast(Vec3 center, float radius, int rgb, long start, boolean hasGround, double groundY,
                         AuraChargeGroundFx.Ground ground) {}

    /** Per-caster charge-buildup state. */
    private static final class Buildup { int rgb; int size; float progress; long seen; }
    /**
     * Appended by start, pruned in onClientTick and read in onRenderLevel; each blast is an
     * immutable record.
     */
    private static final List<Blast> BLASTS = new ArrayList<>();
    /**
     * Keyed by entity id. Each tick a player is charging, every field is overwritten, and seen
     * decides expiry against CHARGE_GRACE.
     */
    private static final Map<Integer, Buildup> BUILDUPS = new HashMap<>();

    /**
     * Non-positive radii and a missing level or player are rejected. A blast without ground is
     * still recorded so its dome renders; only the detonation particles and shock rings need
     * ground.
     */
    public static void start(double x, double y, double z, float radius, int rgb) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null || radius <= 0f) return;

        // The ground search starts 0.9 below the given y, the same offset used for the fallback
        // groundY.
        AuraChargeGroundFx.Ground g = AuraChargeGroundFx.findGround(level, mc.player, x, y - 0.9, z);
        BLASTS.add(new Blast(new Vec3(x, y, z), radius, rgb, level.getGameTime(),
                g != null, g != null ? g.surfaceY() : y - 0.9, g));
        if (g == null) return;

        // Detonation dust ring + debris thrown up from the ground.
        RandomSource rng = level.random;
        int dustRgb = AuraChargeGroundFx.dustColor(level, g);
        // Outward dust speed scales with the radius: a radius of 7 gives 0.5, then jittered by 0.7
        // to 1.1.
        double reach = radius / 14.0;

        // For example, a radius of 7 gives 20 + 35 = 55 particles, and a radius of 10 gives 70,
        // which is capped at 64.
        int dust = Math.min(64, 20 + Math.round(radius * 5.0f));
        for (int i = 0; i < dust; i++) {
            // Each particle takes its own slot of the circle plus up to half a slot of jitter, so
            // the dust forms an even ring starting one block from the center.
            double ang = ((i + rng.nextDouble() * 0.5) / dust) * Math.PI * 2.0;
            double cx = Math.cos(ang), cz = Math.sin(ang);
            double out = reach * (0.7 + rng.nextDouble() * 0.4);
            level.addParticle(ModParticles.auraDust(dustRgb, 1.8f + rng.nextFloat() * 1.2f),
                    x + cx, g.surfaceY() + 0.10, z + cz, cx * out, 0.03 + rng.nextDouble() * 0.06, cz * out);
        }
        BlockParticleOption rock = new BlockParticleOption(ModParticles.AURA_ROCK.get(), g.state());
        // For example, a radius of 7 gives 8 + 21 = 29 rocks, and any radius from about 10.7 up
        // hits the cap of 40.
        int rocks = Math.min(40, 8 + Math.round(radius * 3.0f));
        for (int i = 0; i < rocks; i++) {
            double ang = rng.nextDouble() * Math.PI * 2.0;
            // Rocks start between 0.5 and 0.5 + 0.6 × radius from the center and are thrown
            // outward along the same angle.
            double r = 0.5 + rng.nextDouble() * radius * 0.6;
            level.addParticle(rock, x + Math.cos(ang) * r, g.surfaceY() + 0.05, z + Math.sin(ang) * r,
                    Math.cos(ang) * (0.10 + rng.nextDouble() * 0.12), 0.30 + rng.nextDouble() * 0.40,
                    Math.sin(ang) * (0.10 + rng.nextDouble() * 0.12));
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // With no level or player, all state is dropped, so nothing from a previous world
        // survives.
        if (level == null || mc.player == null) { clear(); return; }
        // Nothing advances while the game is paused.
        if (mc.isPaused()) return;
        long now = level.getGameTime();
        RandomSource rng = level.random;

        // The dome itself is drawn in onRenderLevel; here only the blast particles are spawned
        // and expired blasts dropped.
        Iterator<Blast> it = BLASTS.iterator();
        while (it.hasNext()) {
            Blast b = it.next();
            long age = now - b.start();
            // A negative age means the start lies after the current game time, and those blasts
            // are dropped too. Removal happens from age 71 onward.
            if (age > LINGER || age < 0) { it.remove(); continue; }
            // During the first 6 ticks, only the particles already thrown by start are visible.
            if (age < 6) continue;

            // Rising motes scattered over the blast footprint until the fade ends.
            if (age < FADE_END) {
                for (int i = 0; i < 2; i++) {
                    double ang = rng.nextDouble() * Math.PI * 2.0;
                    // Taking the square root of a uniform value spreads the motes evenly over the
                    // disc's area rather than bunching them at the center.
                    double r = Math.sqrt(rng.nextDouble()) * b.radius() * 0.85;
                    level.addParticle(ModParticles.energyMote(lighten(b.rgb(), 0.5f), 0.9f + rng.nextFloat() * 0.5f),
                            b.center().x + Math.cos(ang) * r,
                            b.groundY() + 0.2 + rng.nextDouble() * 1.2,
                            b.center().z + Math.sin(ang) * r,
                            0, 0.05 + rng.nextDouble() * 0.07, 0);
                }
            }

            // Ground dust drifting over the footprint every other tick.
            if (b.ground() != null && age % 2 == 0) {
                int dustRgb = AuraChargeGroundFx.dustColor(level, b.ground());
                // Two or three dust puffs per even tick.
                int n = 2 + rng.nextInt(2);
                for (int i = 0; i < n; i++) {
                    double ang = rng.nextDouble() * Math.PI * 2.0;
                    double r = Math.sqrt(rng.nextDouble()) * b.radius() * 0.9;
                    level.addParticle(ModParticles.auraDust(dustRgb, 1.5f + rng.nextFloat() * 0.9f),
                            b.center().x + Math.cos(ang) * r, b.groundY() + 0.10, b.center().z + Math.sin(ang) * r,
                            Math.cos(ang) * 0.01, 0.03 + rng.nextDouble() * 0.03, Math.sin(ang) * 0.01);
                }
            }
        }

        // A player who stops charging keeps their entry, and so their crack web, for up to 12 more
        // ticks.
        BUILDUPS.values().removeIf(bu -> now - bu.seen > CHARGE_GRACE);
        // The caster's own motes and arcs are skipped in first person.
        boolean firstPerson = mc.options.getCameraType().isFirstPerson();
        for (Player p : level.players()) {
            KiChargeClientState.Charge c = KiChargeClientState.of(p);
            if (c == null || c.type() != KiTechniqueType.EXPLOSION) continue;
            Buildup bu = BUILDUPS.computeIfAbsent(p.getId(), k -> new Buildup());
            // Progress k scales every count below. For example, k = 0.5 gives motes = 1 +
            // round(1.5) = 3.
            bu.rgb = c.rgb(); bu.size = c.size(); bu.progress = KiChargeClientState.progress(c, now); bu.seen = now;
            float k = bu.progress;

            // Charge-colour motes around the body, more and faster as the charge builds.
            double cy = p.getY() + p.getBbHeight() * 0.5;
            // Only the local player in first person skips these particles; other players always
            // get them.
            if (p != mc.player || !firstPerson) {
                // This gives 1 mote per tick at k = 0, rising to 4 at k = 1.
                int motes = 1 + Math.round(3.0f * k);
                for (int i = 0; i < motes; i++) {
                    double ang = rng.nextDouble() * Math.PI * 2.0;
                    double cx = Math.cos(ang), cz = Math.sin(ang);
                    double out = 0.05 + 0.12 * k;
                    level.addParticle(ModParticles.energyMote(i % 2 == 0 ? c.rgb() : lighten(c.rgb(), 0.6f),
                                    0.9f + 0.6f * k),
                            p.getX() + cx * 0.5, p.getY() + rng.nextDouble() * p.getBbHeight(), p.getZ() + cz * 0.5,
                            cx * out, 0.04 + rng.nextDouble() * 0.08, cz * out);
                }
                // Past a quarter charge, an arc on a sphere around the body every third tick.
                if (k > 0.25f && now % 3 == 0) {
                    double theta = rng.nextDouble() * Math.PI * 2.0;
                    double yy = rng.nextDouble() * 2.0 - 1.0;
                    // A uniform height yy with a uniform angle theta gives a uniform point on the
                    // unit sphere. That unit normal is also passed as the arc's velocity.
                    double planar = Math.sqrt(Math.max(0, 1.0 - yy * yy));
                    // The sphere radius grows from 0.8 at k = 0 to 1.6 at k = 1.
                    double rr = 0.8 + 0.8 * k;
                    double nx = planar * Math.cos(theta), nz = planar * Math.sin(theta);
                    level.addParticle(ModParticles.arc(c.rgb(), 0.35f + 0.3f * k),
                            p.getX() + nx * rr, cy + yy * rr, p.getZ() + nz * rr,
                            nx, yy, nz);
                }
            }

            // Ground burst under a grounded caster every sixth tick, growing with the charge.
            if (now % 6 == 0 && p.onGround()) {
                AuraChargeGroundFx.Ground g = AuraChargeGroundFx.findGround(level, p, p.getX(), p.getY(), p.getZ());
                if (g != null) {
                    // At k = 1 the two counts passed are 12 and 4; at k = 0 they are 4 and 1.
                    AuraChargeGroundFx.burst(level, p, g,
                            4 + Math.round(8.0f * k), 1 + Math.round(3.0f * k), true);
                }
            }
        }
    }

    // ── Renders ──────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        // Drawing happens once per frame, at the after-particles stage only.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || (BLASTS.isEmpty() && BUILDUPS.isEmpty())) return;

        Vec3 cam = e.getCamera().getPosition();
        // The partial tick makes the growth and fade advance smoothly between game ticks.
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(true);
        PoseStack pose = e.getPoseStack();
        long now = level.getGameTime();

        for (Blast b : BLASTS) {
            // t is the fractional age. Blasts past FADE_END but not yet pruned stay in the list
            // and are simply not drawn.
            float t = (now - b.start()) + pt;
            if (t < 0f || t > FADE_END) continue;
            // Positions are taken relative to the camera before the cast to float, which keeps
            // vertex values small.
            float ox = (float) (b.center().x - cam.x);
            float oy = (float) (b.center().y - cam.y);
            float oz = (float) (b.center().z - cam.z);
            // The shock rings sit 0.06 above the ground to avoid z-fighting with the surface.
            float gy = (float) (b.groundY() + 0.06 - cam.y);
            float[] col = rgbf(b.rgb());
            float radius = b.radius();
            boolean ground = b.hasGround();
            Vec3 localDome = new Vec3(ox, oy, oz);
            // The lambda captures this frame's values. When the queue reports a bloom pass, the
            // weight drops to 0.6.
            KiVfxFrameQueue.submit(pose, localDome, (ps, buf) -> {
                float w = KiVfxFrameQueue.bloomPass() ? 0.6f : 1f;
                VertexConsumer vc = buf.getBuffer(AuraComposeShaders.ribbons());
                Matrix4f m = ps.last().pose();
                drawDome(vc, m, ox, oy, oz, t, radius, col, w);
                if (ground) for (int i = 0; i < 3; i++) {
                    // Three rings are staggered 3 ticks apart, at 1, 1.15 and 1.3 times the
                    // radius, so ring i starts at t = 3i.
                    shockRing(vc, m, ox, gy, oz, t - i * 3f, radius * (1f + 0.15f * i), col, w);
                }
                buf.endBatch(AuraComposeShaders.ribbons());
            });
        }

        // Charge buildup on the ground: a crack web under the caster, widening as the charge builds.
        for (Map.Entry<Integer, Buildup> en : BUILDUPS.entrySet()) {
            // Entries whose entity is not a loaded player, or is off the ground, are skipped but
            // kept until grace expiry.
            if (!(level.getEntity(en.getKey()) instanceof Player p) || !p.onGround()) continue;
            Vec3 pos = p.getPosition(pt);
            AuraChargeGroundFx.Ground g = AuraChargeGroundFx.findGround(level, p, pos.x, pos.y, pos.z);
            if (g == null) continue;
            Buildup bu = en.getValue();
            float ox = (float) (pos.x - cam.x);
            float oz = (float) (pos.z - cam.z);
            float gy = (float) (g.surfaceY() + 0.04 - cam.y);
            float[] col = rgbf(lighten(bu.rgb, 0.35f));
            float k = bu.progress;
            // Example: size 2 at k = 1 gives a reach of 2.2; at k = 0.5 it is 2.2 × 0.5^0.7, or
            // about 1.35.
            float reach = (1.2f + 0.5f * bu.size) * (float) Math.pow(k, 0.7);
            // The pulse cycles 0 to 12 every 12 ticks, offset by id × 7 so casters pulse out of
            // step. Times 1.3 it peaks near 15.6, just inside the ring's 16-tick life.
            float pulse = ((now + en.getKey() * 7L) % 12) + pt;
            // The entity id as seed keeps each caster's crack layout the same from frame to frame.
            int seed = en.getKey();
            KiVfxFrameQueue.submit(pose, new Vec3(ox, gy, oz), (ps, buf) -> {
                float w = KiVfxFrameQueue.bloomPass() ? 0.6f : 1f;
                VertexConsumer vc = buf.getBuffer(AuraComposeShaders.ribbons());
                Matrix4f m = ps.last().pose();
                drawCracks(vc, m, ox, gy, oz, reach, seed, col, w);
                // The pulse ring appears only above k = 0.2, and its weight is scaled by 0.5 × k.
                if (k > 0.2f) shockRing(vc, m, ox, gy + 0.02f, oz, pulse * 1.3f, 1.2f + reach, col, w * 0.5f * k);
                buf.endBatch(AuraComposeShaders.ribbons());
            });
        }
    }

    // ── Geometry ─────────────────────────────────────────────────────────────────

    /**
     * The blast dome: grows from a small core to full size, holds with a faint breath, then
     * fades. Three nested shells: the tinted outer wall, a lighter middle shell and a white
     * core that shrinks as the dome fades.
     */
    private static void drawDome(VertexConsumer vc, Matrix4f m, float ox, float oy, float oz,
                                 float t, float radius, float[] col, float weight) {
        // Cubic ease-out: at t = 3.5, grow = 1 - 0.5³ = 0.875.
        final float grow = t >= EXPAND ? 1f : 1f - (float) Math.pow(1f - t / EXPAND, 3);
        // Example: at t = 32, fade = 14 / 28 = 0.5.
        final float fade = t <= HOLD ? 0f : Mth.clamp((t - HOLD) / (FADE_END - HOLD), 0f, 1f);
        // The breath: a faint ±3% size swell during the hold.
        final float breath = (t > EXPAND && t < HOLD) ? (1f + 0.03f * Mth.sin(t * 1.7f)) : 1f;
        // The dome starts at min(radius, 2.5). A radius of 8 grows from 2.5 to 8, while radii
        // under 2.5 start at full size.
        final float r = Mth.lerp(grow, Math.min(radius, 2.5f), radius) * breath;
        // At fade 0.5, alpha is 0.5^1.5, about 0.354 of the weight.
        float alpha = (float) Math.pow(1f - fade, 1.5) * weight;
        // A fully faded dome emits no vertices.
        if (alpha <= 0.004f) return;
        // Camera inside the dome: keep only a dim shell.
        if (ox * ox + oy * oy + oz * oz < r * r) alpha *= 0.15f;
        // The outer wall dims twice as fast as the others, ending at half the shared alpha.
        sphere(vc, m, ox, oy, oz, r, col[0], col[1], col[2], 0.34f * alpha * (1f - 0.5f * fade));
        sphere(vc, m, ox, oy, oz, r * 0.8f, Mth.lerp(0.55f, col[0], 1f), Mth.lerp(0.55f, col[1], 1f),
                Mth.lerp(0.55f, col[2], 1f), 0.5f * alpha);
        // White core, shrinking as the dome fades.
        sphere(vc, m, ox, oy, oz, r * Mth.lerp(fade, 0.56f, 0.25f), 1f, 1f, 1f, 0.85f * alpha);
    }

    /** UV-sphere appender. */
    private static void sphere(VertexConsumer vc, Matrix4f m, float ox, float oy, float oz, float r,
                               float cr, float cg, float cb, float alpha) {
        // Degenerate or invisible spheres emit nothing.
        if (r <= 0.01f || alpha <= 0.004f) return;
        // This gives 10 × 20 = 200 quads, each emitted as four vertices.
        final int lat = 10, lon = 20;
        for (int i = 0; i < lat; i++) {
            float phi0 = (float) Math.PI * i / lat, phi1 = (float) Math.PI * (i + 1) / lat;
            for (int j = 0; j < lon; j++) {
                float theta0 = (float) (Math.PI * 2) * j / lon, theta1 = (float) (Math.PI * 2) * (j + 1) / lon;
                vertex(vc, m, ox, oy, oz, r, phi0, theta0, cr, cg, cb, alpha);
                vertex(vc, m, ox, oy, oz, r, phi1, theta0, cr, cg, cb, alpha);
                vertex(vc, m, ox, oy, oz, r, phi1, theta1, cr, cg, cb, alpha);
                vertex(vc, m, ox, oy, oz, r, phi0, theta1, cr, cg, cb, alpha);
            }
        }
    }

    /** One dome vertex: alpha weighted by how squarely the surface faces the sightline,
     *  by abs(sightline · normal), so shells read the same from outside and inside. */
    private static void vertex(VertexConsumer vc, Matrix4f m, float ox, float oy, float oz, float r,
                               float phi, float theta, float cr, float cg, float cb, float alpha) {
        float sp = Mth.sin(phi);
        float nx = sp * Mth.cos(theta), ny = Mth.cos(phi), nz = sp * Mth.sin(theta);
        float x = ox + nx * r, y = oy + ny * r, z = oz + nz * r;
        float len = Mth.sqrt(x * x + y * y + z * z);
        // Because the vertex is camera-relative, this is the absolute cosine between the normal
        // and the view ray. Tiny lengths fall back to 1 to avoid dividing by zero. The final alpha
        // spans 30% to 100%.
        float facing = len < 1e-4f ? 1f : Math.abs((nx * x + ny * y + nz * z) / len);
        vc.addVertex(m, x, y, z).setColor(cr, cg, cb, alpha * (0.3f + 0.7f * facing));
    }

    /** A single thin, decaying ground shock ring — blast outward, fade as it travels. */
    private static void shockRing(VertexConsumer vc, Matrix4f m, float ox, float oy, float oz,
                                  float t, float maxR, float[] col, float weight) {
        // Callers pass t already offset, so t at or below zero means the ring has not started yet.
        final float life = 16f;
        if (t <= 0f || t > life || weight <= 0.004f) return;
        // k eases toward 1; for example, t = 5 gives 1 - e^-1.4, about 0.75.
        float k = 1f - (float) Math.exp(-t * 0.28);
        float outer = 0.4f + maxR * k;
        // Example with maxR = 8: width starts at 1.12 + 0.1 = 1.22 and narrows to 0.1 by the end
        // of the ring's life.
        float width = Math.max(0.12f, maxR * 0.14f) * (1f - t / life) + 0.1f;
        float inner = Math.max(0f, outer - width);
        float a = 0.85f * (1f - t / life) * weight;
        float r = Mth.lerp(0.4f, col[0], 1f), g = Mth.lerp(0.4f, col[1], 1f), b = Mth.lerp(0.4f, col[2], 1f);
        final int seg = 48;
        for (int i = 0; i < seg; i++) {
            float a0 = (float) (Math.PI * 2) * i / seg, a1 = (float) (Math.PI * 2) * (i + 1) / seg;
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            // The inner edge is at 30% alpha, so each quad fades inward.
            vc.addVertex(m, ox + c0 * inner, oy, oz + s0 * inner).setColor(r, g, b, a * 0.3f);
            vc.addVertex(m, ox + c0 * outer, oy, oz + s0 * outer).setColor(r, g, b, a);
            vc.addVertex(m, ox + c1 * outer, oy, oz + s1 * outer).setColor(r, g, b, a);
            vc.addVertex(m, ox + c1 * inner, oy, oz + s1 * inner).setColor(r, g, b, a * 0.3f);
        }
    }

    /** Ground crack web: a star of radial cracks, each jogging outward with a few segments, narrowing toward the tip. */
    private static void drawCracks(VertexConsumer vc, Matrix4f m, float ox, float oy, float oz,
                                   float reach, int seed, float[] col, float weight) {
        if (reach <= 0.05f) return;
        // Eight cracks of five segments each give 40 quads.
        final int cracks = 8, segs = 5;
        for (int i = 0; i < cracks; i++) {
            // Base angles are 45° apart, plus a hashed offset of up to 0.5 radians.
            float ang = (float) (Math.PI * 2) * i / cracks + hash(seed, i, 0) * 0.5f;
            // Each crack is 60% to 100% of the reach.
            float len = reach * (0.6f + 0.4f * hash(seed, i, 1));
            float px = 0f, pz = 0f;
            for (int s = 0; s < segs; s++) {
                // Every segment deviates up to ±0.45 radians from the crack's base angle rather
                // than from the previous segment, so cracks stay roughly radial.
                float bend = ang + (hash(seed, i, 2 + s) - 0.5f) * 0.9f;
                float step = len / segs;
                float qx = px + Mth.cos(bend) * step, qz = pz + Mth.sin(bend) * step;
                // Half-widths taper from 0.085 at the root to 0.015 at the tip. Alpha falls from
                // 0.9 × weight to one sixth of that.
                float w0 = 0.07f * (1f - (float) s / segs) + 0.015f;
                float w1 = 0.07f * (1f - (float) (s + 1) / segs) + 0.015f;
                float nx = -Mth.sin(bend), nz = Mth.cos(bend);
                float a0 = 0.9f * weight * (1f - (float) s / (segs + 1)), a1 = 0.9f * weight * (1f - (float) (s + 1) / (segs + 1));
                vc.addVertex(m, ox + px - nx * w0, oy, oz + pz - nz * w0).setColor(col[0], col[1], col[2], a0);
                vc.addVertex(m, ox + px + nx * w0, oy, oz + pz + nz * w0).setColor(col[0], col[1], col[2], a0);
                vc.addVertex(m, ox + qx + nx * w1, oy, oz + qz + nz * w1).setColor(col[0], col[1], col[2], a1);
                vc.addVertex(m, ox + qx - nx * w1, oy, oz + qz - nz * w1).setColor(col[0], col[1], col[2], a1);
                px = qx; pz = qz;
            }
        }
    }

    /**
     * Deterministic in its three inputs. The low 16 bits divided by 65535 give a value in the
     * inclusive range 0 to 1, and int overflow simply wraps.
     */
    private static float hash(int seed, int u, int v) {
        int h = seed * 73856093 ^ u * 19349663 ^ v * 83492791;
        h ^= h >>> 13;
        h *= 0x5bd1e995;
        h ^= h >>> 15;
        return (h & 0xFFFF) / 65535f;
    }

    /**
     * Bits above the low 24, such as alpha, are ignored.
     */
    private static float[] rgbf(int rgb) {
        return new float[]{((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f};
    }

    /** Blend a colour toward white by k. */
    private static int lighten(int rgb, float k) {
        // Example: 0x2040FF at k = 0.5 gives 144, 160 and 255. Any alpha bits are dropped from the
        // result.
        int r = Math.round(Mth.lerp(k, (rgb >> 16) & 0xFF, 255));
        int g = Math.round(Mth.lerp(k, (rgb >> 8) & 0xFF, 255));
        int b = Math.round(Mth.lerp(k, rgb & 0xFF, 255));
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Called from onClientTick when the level or player is missing, and on logout.
     */
    public static void clear() { BLASTS.clear(); BUILDUPS.clear(); }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) { clear(); }
}

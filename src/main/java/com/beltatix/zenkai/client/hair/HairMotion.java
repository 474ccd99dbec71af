package com.beltatix.zenkai.client.hair;

import com.beltatix.zenkai.client.aura.AuraClientState;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.model.GeoModel;

/**
 * Purely cosmetic hair motion through GeckoLib's per-bone rotations: idle sway,
 * body-driven wind, and a stronger sway and lift while charging ki or in turbo.
 * Callers set {@link #current} / {@link #partialTick} before calling {@link #apply}.
 */
public final class HairMotion {
    private HairMotion() {}

    /** The player being rendered. */
    public static Player current;
    public static float partialTick;

    /** Strand bones {@code zh_s0..zh_s95} are looked up; absent ones are skipped. */
    private static final int MAX_STRANDS = 96;
    private static final float IDLE_DEG = 1.6f, IDLE_SPEED = 1.7f;
    private static final float CHARGE_DEG = 7.0f, CHARGE_SPEED = 9.0f, CHARGE_LIFT_DEG = 10.0f;
    /** Turbo is softer than charging: less sway, slower rhythm, milder lift. */
    private static final float TURBO_DEG = 4.0f, TURBO_SPEED = 6.0f, TURBO_LIFT_DEG = 5.0f;
    /** Upper bound of the body-driven wind. */
    private static final float DRAG_MAX = 16.0f;
    /** Speed scale of the wind's soft saturation. */
    private static final float DRAG_SPEED_REF = 0.4f;
    /** Scales how much fall-speed counts as wind. */
    private static final float FALL_WEIGHT = 0.45f;
    /** Exponential ease rate (1/s) of the wind response — the hair doesn't snap. */
    private static final float RESPONSE = 4.0f;

    /** Per-player eased wind state: x (sideways), y (up = -fall), z (forward), last time. */
    private static final Map<UUID, float[]> STATE = new WeakHashMap<>();

    /** Per-bone mean direction from the pivot, computed once. Weak-keyed on the
     *  bone objects. */
    private static final Map<GeoBone, Vector3f> DIRECTIONS = new WeakHashMap<>();

    public static void apply(GeoModel<?> model) {
        Player p = current;
        if (p == null) return;
        // Ticks plus partial tick, in seconds (20 ticks per second).
        float time = (p.tickCount + partialTick) / 20.0f;

        // Velocity resolved into the body frame: forward/back and sideways from
        // the player's body yaw; the vertical part comes from fall speed.
        Vec3 v = p.getDeltaMovement();
        float yaw = (float) Math.toRadians(Mth.rotLerp(partialTick, p.yBodyRotO, p.yBodyRot));
        // Projects the world-space velocity onto the body's forward and left axes for the
        // interpolated body yaw.
        float forward = (float) (-v.x * Math.sin(yaw) + v.z * Math.cos(yaw));
        float left = (float) (v.x * Math.cos(yaw) + v.z * Math.sin(yaw));
        // Offset the resting gravity pull so a standing player has no vertical wind.
        float vertical = (float) (v.y + 0.078400); // 0.08 gravity × (1 - 0.02 drag)
        Vector3f wind = new Vector3f(left, -vertical * FALL_WEIGHT, forward);
        float speed = wind.length();
        // Soft saturation. Small speeds scale by about 40 degrees per block per tick, while speed
        // 0.4 gives tanh(1) × 16 ≈ 12.2. The threshold avoids dividing by zero at rest.
        if (speed > 1.0e-4f) {
            wind.mul(DRAG_MAX * (float) Math.tanh(speed / DRAG_SPEED_REF) / speed);
        }

        // Charging takes precedence over turbo so the two never stack.
        boolean charging = p.getData(ZenkaiDataAttachments.PLAYER_STATS.get()).isChargingKi();
        boolean turbo = !charging
                && p instanceof AbstractClientPlayer acp
                && AuraClientState.isTurbo(acp);
        // The lift is added after saturation, so DRAG_MAX doesn't cap it.
        if (charging) {
            wind.y += CHARGE_LIFT_DEG; // the hair rises while charging
        } else if (turbo) {
            wind.y += TURBO_LIFT_DEG; // gentler lift than charging
        }

        // Eased wind, with dt capped so a long gap doesn't jump the lag.
        float[] st = STATE.computeIfAbsent(p.getUUID(), uuid -> new float[]{0, 0, 0, time});
        // A fresh entry starts with dt 0, so the first frame leaves the state at zero, and a
        // negative gap also clamps to 0. At dt 0.05, k = 1 - e^-0.2 ≈ 0.18.
        float dt = Mth.clamp(time - st[3], 0.0f, 0.25f);
        float k = 1.0f - (float) Math.exp(-RESPONSE * dt);
        st[0] += (wind.x - st[0]) * k;
        st[1] += (wind.y - st[1]) * k;
        st[2] += (wind.z - st[2]) * k;
        st[3] = time;
        Vector3f drag = new Vector3f(st[0], st[1], st[2]);

        float amp = charging ? CHARGE_DEG : turbo ? TURBO_DEG : IDLE_DEG;
        float freq = charging ? CHARGE_SPEED : turbo ? TURBO_SPEED : IDLE_SPEED;
        for (int i = 0; i < MAX_STRANDS; i++) {
            Optional<GeoBone> opt = model.getBone("zh_s" + i);
            // The model counts as strand-less only when both zh_s0 and zh_s1 are missing. Other
            // gaps just skip that index.
            if (opt.isEmpty()) {
                if (i == 0 && model.getBone("zh_s1").isEmpty()) return; // not a strand rig
                continue;
            }
            GeoBone bone = opt.get();
            // Computed once per bone instance and reused on later frames.
            Vector3f d = DIRECTIONS.computeIfAbsent(bone, HairMotion::direction);
            // 1.37 radians per index staggers neighbouring strands so they don't sway in step.
            float phase = i * 1.37f;
            // Small per-strand sway on three axes, phase-shifted by strand index.
            Vector3f sway = new Vector3f(
                    (float) Math.sin(time * freq + phase),
                    0.4f * (float) Math.sin(time * freq * 0.7f + phase * 2.1f),
                    (float) Math.sin(time * freq * 0.8f + phase * 1.7f)).mul(amp);
            Vector3f total = new Vector3f(drag).add(sway); // the drag adds on top of the idle sway
            // Rotation from the strand's own direction crossed with the push, in degrees.
            Vector3f rot = new Vector3f(d).cross(total);
            // Rotations are set outright each frame, replacing any earlier value on these bones.
            bone.setRotX((float) Math.toRadians(rot.x));
            bone.setRotY((float) Math.toRadians(rot.y));
            bone.setRotZ((float) Math.toRadians(rot.z));
        }
    }

    /** Normalised direction from the bone pivot to the mean of its cubes'
     *  rotated quad vertices; straight up when there is none. */
    private static Vector3f direction(GeoBone bone) {
        // Scaled by 1/16 to the units of the vertex positions it is compared with.
        Vector3f pivot = new Vector3f(bone.getPivotX(), bone.getPivotY(), bone.getPivotZ()).div(16.0f);
        Vector3f sum = new Vector3f();
        int n = 0;
        for (GeoCube cube : bone.getCubes()) {
            Vector3f cp = new Vector3f((float) cube.pivot().x, (float) cube.pivot().y, (float) cube.pivot().z);
            // Cube rotation, in radians, applied Z then Y then X about the cube's own pivot.
            Matrix3f r = new Matrix3f().rotateZ((float) cube.rotation().z)
                    .rotateY((float) cube.rotation().y).rotateX((float) cube.rotation().x);
            for (GeoQuad q : cube.quads()) {
                if (q == null) continue;
                for (GeoVertex vtx : q.vertices()) {
                    Vector3f pos = new Vector3f(vtx.position()).sub(cp);
                    r.transform(pos).add(cp);
                    sum.add(pos);
                    n++;
                }
            }
        }
        if (n == 0) return new Vector3f(0, 1, 0);
        Vector3f dir = sum.div(n).sub(pivot);
        // Covers a vertex mean that lands on the pivot, which can't be normalised.
        return dir.lengthSquared() < 1.0e-8f ? new Vector3f(0, 1, 0) : dir.normalize();
    }
}

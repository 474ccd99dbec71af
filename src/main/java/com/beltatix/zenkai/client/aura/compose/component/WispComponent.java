/*
 * Simulates up to twelve free-flying wisps, each keeping a short history of positions that is
 * drawn as a tapering, fading trail. `update` turns the configured rate into whole spawns through
 * a fractional carry, then ages, steers, moves and records each wisp. Expired wisps are removed by
 * moving the last wisp into their index, so live wisps always fill indices 0..count-1 and every
 * per-wisp array must be kept in step. Trail points are absolute world coordinates, and `submit`
 * subtracts the camera position when it builds segments. Each wisp keeps the velocity it was
 * spawned with, changed only by the per-behaviour steering.
 */
package com.beltatix.zenkai.client.aura.compose.component;

import static com.beltatix.zenkai.client.aura.compose.component.AuraComponentTypes.f;
import static com.beltatix.zenkai.client.aura.compose.component.AuraComponentTypes.range;
import static com.beltatix.zenkai.client.aura.compose.component.AuraComponentTypes.s;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.aura.compose.AuraAnchor;
import com.beltatix.zenkai.client.aura.compose.AuraBodyMesh;
import com.beltatix.zenkai.client.aura.compose.AuraBodyParams;
import com.beltatix.zenkai.client.aura.compose.AuraComposeShaders;
import com.beltatix.zenkai.client.aura.compose.AuraFrame;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxFrameQueue;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;
import java.util.Set;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Detached energy wisps with fading trails. {@link Behavior#FLOW} spawns them
 * on the six anchor segments of the body and lets them drift up and away;
 * RISE and SINK spawn them around the shell and move them up or down.
 * Emission scales with the charge dynamic.
 */
public final class WispComponent implements AuraComponent {
  public static final String TYPE = "wisps";

  public enum Behavior { RISE, FLOW, SINK }

  private static final int CAP = 12;
  /**
   * Each trail stores up to ten points, so a wisp draws at most nine segments.
   */
  private static final int TRAIL = 10;

  public record Config(
      Behavior behavior,
      float rate,
      float[] life,
      float[] width,
      float[] speed,
      float curl,
      float spacing,
      TintSpec color,
      float alpha,
      float bloom) implements AuraComponentConfig {

    private static final Set<String> KEYS = Set.of(
        "behavior", "rate", "life", "width", "speed", "curl", "spacing",
        "color", "alpha", "bloom");

    @Override
    public String type() { return TYPE; }

    @Override
    public AuraComponent create() { return new WispComponent(this); }

    public static Config parse(JsonObject o) {
      String unknown = AuraComponentTypes.unknownKeys(o, KEYS);
      if (unknown != null)
        Zenkai.LOGGER.warn("[Zenkai] Wisps de aura: claves desconocidas ignoradas: {}", unknown);
      // Behaviour names are matched case-insensitively. An unknown name throws instead of falling
      // back to `rise`, unlike unknown keys, which are only logged.
      Behavior b;
      try {
        b = Behavior.valueOf(s(o, "behavior", "rise").toUpperCase(Locale.ROOT));
      } catch (IllegalArgumentException ex) {
        throw new JsonParseException("behavior de wisps desconocido (rise, flow, sink)");
      }
      return new Config(b,
          Math.max(0f, f(o, "rate", 3f)),
          range(o, "life", 0.6f, 1.1f),
          range(o, "width", 0.05f, 0.09f),
          range(o, "speed", 0.8f, 1.4f),
          f(o, "curl", 2f),
          Math.max(0.02f, f(o, "spacing", 0.07f)),
          TintSpec.parse(s(o, "color", "outer")),
          Mth.clamp(f(o, "alpha", 0.75f), 0f, 1f),
          Math.max(0f, f(o, "bloom", 0.6f)));
    }
  }

  private final RandomSource rng = RandomSource.create();
  /** Per-wisp trail points, newest first: [i][p*3..] world coords. */
  private final double[][] trail = new double[CAP][TRAIL * 3];
  /**
   * The number of valid trail points for each wisp, from 1 to `TRAIL`. Points beyond this count
   * may hold stale coordinates.
   */
  private final int[] points = new int[CAP];
  /** World velocity per wisp. */
  private final float[] vx = new float[CAP], vy = new float[CAP], vz = new float[CAP];
  private final float[] age = new float[CAP], life = new float[CAP], width = new float[CAP];
  private final float[] phase = new float[CAP];
  private int count;
  private float carry; // fractional spawn budget between frames
  private float cr, cg, cb;

  private final Config cfg;

  private WispComponent(Config cfg) {
    this.cfg = cfg;
  }

  @Override
  public String type() {
    return TYPE;
  }

  @Override
  public boolean alive() {
    return count > 0;
  }

  private float lerp(float[] r) {
    return r[0] + (r[1] - r[0]) * rng.nextFloat();
  }

  @Override
  public void update(AuraFrame f) {
    float[] c = cfg.color().of(f);
    cr = c[0];
    cg = c[1];
    cb = c[2];
    float dt = f.dt;
    // No wisps spawn at far LOD, below 0.2 growth, or while inactive. Existing wisps keep moving
    // until their lives end.
    if (f.active && f.growth > 0.2f && f.lod != AuraBodyMesh.LOD_FAR) {
      float lodF = f.lod == AuraBodyMesh.LOD_MID ? 0.5f : 1f;
      // Emission scales with the charge dynamic
      carry += cfg.rate() * lodF * f.growth * f.dynamics.emissionFactor() * dt;
      while (carry >= 1f) {
        carry -= 1f;
        // When all twelve slots are full, the budget is still spent, so missed spawns are dropped
        // rather than queued.
        if (count < CAP)
          spawn(f);
      }
    } else {
      carry = 0f; // no banked bursts when spawning resumes
    }
    for (int i = 0; i < count; i++) {
      age[i] += dt;
      if (age[i] >= life[i]) {
        // `remove` moves the last wisp into index `i`. Stepping `i` back makes that wisp update
        // this frame too, instead of being skipped.
        remove(i);
        i--;
        continue;
      }
      // Motion, per behavior
      float swirl = age[i] * 2.5f + phase[i];
      vx[i] += Mth.cos(swirl) * cfg.curl() * dt;
      vz[i] += Mth.sin(swirl) * cfg.curl() * dt;
      switch (cfg.behavior()) {
        case RISE -> {
          // This damping is per frame and scaled by dt. At dt 0.05, RISE keeps 94% of its sideways
          // speed each frame, FLOW keeps 87.5% and SINK keeps 97.5%.
          vx[i] *= 1f - 1.2f * dt;
          vz[i] *= 1f - 1.2f * dt;
        }
        case FLOW -> {
          // Damp sideways drift and keep accelerating upward
          vx[i] *= 1f - 2.5f * dt;
          vz[i] *= 1f - 2.5f * dt;
          vy[i] += 0.4f * dt;
        }
        case SINK -> {
          vy[i] -= 0.9f * dt;
          vx[i] *= 1f - 0.5f * dt;
          vz[i] *= 1f - 0.5f * dt;
        }
      }
      // Advance the head; grow the trail by distance spacing
      double[] t = trail[i];
      double hx = t[0] + vx[i] * dt, hy = t[1] + vy[i] * dt, hz = t[2] + vz[i] * dt;
      double ddx = hx - t[3], ddy = hy - t[4], ddz = hz - t[5];
      // A new point is recorded only when the moved head is more than the spacing away from the
      // previous point. With the default 0.07 that means a squared distance above 0.0049. The
      // first update after a spawn always records one, because `points` is 1. The shift moves the
      // current head into the second slot, and the oldest point falls off the end.
      if (points[i] < 2 || ddx * ddx + ddy * ddy + ddz * ddz > cfg.spacing() * cfg.spacing()) {
        System.arraycopy(t, 0, t, 3, (TRAIL - 1) * 3);
        if (points[i] < TRAIL)
          points[i]++;
      }
      // When no point is recorded, only the head moves. The first segment then stretches until it
      // passes the spacing.
      t[0] = hx;
      t[1] = hy;
      t[2] = hz;
    }
  }

  private void spawn(AuraFrame f) {
    int i = count++;
    float sp = lerp(cfg.speed()) * Mth.lerp(0.5f, 1f, f.powerScale);
    float ang = rng.nextFloat() * Mth.TWO_PI, ca = Mth.cos(ang), sa = Mth.sin(ang);
    double x, y, z;
    switch (cfg.behavior()) {
      case FLOW -> {
        // Origin at a random point on one of the six anchor segments,
        // pushed out by the segment radius
        AuraAnchor.Pose ap = f.anchor;
        int seg = rng.nextInt(AuraAnchor.SEGMENTS);
        float t = rng.nextFloat();
        // Stay just outside the inflated silhouette (0.5 without body params)
        float inflate = f.body == null ? 0.5f : f.body.get(AuraBodyParams.Key.INFLATE);
        float r = ap.r[seg] * (1.15f + inflate);
        x = Mth.lerp(t, ap.ax[seg], ap.bx[seg]) + ca * r;
        y = Mth.lerp(t, ap.ay[seg], ap.by[seg]);
        z = Mth.lerp(t, ap.az[seg], ap.bz[seg]) + sa * r;
        // Mostly upward with a slight outward push
        vx[i] = ca * sp * 0.1f;
        vy[i] = sp;
        vz[i] = sa * sp * 0.1f;
      }
      case SINK -> {
        // Upper half of the shell, shed toward the ground with a little outward pull
        float r = f.shellRadius() * 0.9f;
        x = f.x + ca * r;
        // SINK wisps start in the upper half of the shell height at 0.9 of its radius. RISE wisps
        // start between 15% and 75% of the height, 0.6–1.0 of the radius out.
        y = f.y + (0.5f + rng.nextFloat() * 0.5f) * f.shellTop();
        z = f.z + sa * r;
        vx[i] = ca * sp * 0.4f;
        vy[i] = -sp * 0.2f;
        vz[i] = sa * sp * 0.4f;
      }
      default -> { // RISE
        float r = f.shellRadius() * (0.6f + 0.4f * rng.nextFloat());
        x = f.x + ca * r;
        y = f.y + (0.15f + rng.nextFloat() * 0.6f) * f.shellTop();
        z = f.z + sa * r;
        vx[i] = ca * sp * 0.15f;
        vy[i] = sp;
        vz[i] = sa * sp * 0.15f;
      }
    }
    double[] t = trail[i];
    // Every trail point starts at the spawn position, so stale entries never draw lines from an
    // earlier wisp.
    for (int k = 0; k < TRAIL; k++) {
      t[k * 3] = x;
      t[k * 3 + 1] = y;
      t[k * 3 + 2] = z;
    }
    points[i] = 1;
    age[i] = 0f;
    life[i] = lerp(cfg.life());
    width[i] = lerp(cfg.width()) * Mth.lerp(0.5f, 1f, f.powerScale);
    phase[i] = rng.nextFloat() * Mth.TWO_PI;
  }

  private void remove(int i) {
    int last = --count;
    if (i == last)
      return;
    double[] tt = trail[i];
    // The trail buffers are swapped, not copied. The outgoing wisp's array is parked at the
    // now-unused last index and is refilled by the next spawn there.
    trail[i] = trail[last];
    trail[last] = tt;
    points[i] = points[last];
    vx[i] = vx[last];
    vy[i] = vy[last];
    vz[i] = vz[last];
    age[i] = age[last];
    life[i] = life[last];
    width[i] = width[last];
    phase[i] = phase[last];
  }

  @Override
  public void submit(AuraFrame f, PoseStack pose) {
    if (count == 0)
      return;
    double camX = f.camX, camY = f.camY, camZ = f.camZ;
    float fp = f.fpOpacity;
    boolean bloomOk = f.bloomAllowed;
    KiVfxFrameQueue.submitAura(pose, new Vec3(
        f.x - camX, f.y - camY, f.z - camZ), (ps, buf) -> {
          boolean bloom = KiVfxFrameQueue.bloomPass();
          if (bloom && (!bloomOk || cfg.bloom() <= 0f))
            return;
          float w = bloom ? cfg.bloom() : 1f;
          VertexConsumer vc = buf.getBuffer(AuraComposeShaders.ribbons());
          Matrix4f m = ps.last().pose();
          for (int i = 0; i < count; i++) {
            int n = points[i];
            // A single point has no segment to draw. Only spawns that have not updated yet are in
            // this state.
            if (n < 2)
              continue;
            float t = age[i] / life[i];
            // Alpha fades in over the first 15% of life and out over the last 40%. At t = 0.8 the
            // second factor is 0.2 / 0.4 = 0.5.
            float a = cfg.alpha() * w * fp * Math.min(t / 0.15f, 1f) * Math.min((1f - t) / 0.4f, 1f);
            if (a <= 0.02f)
              continue;
            double[] tr = trail[i];
            // Trail segments, tapering and fading from head to tail
            for (int k = 0; k < n - 1; k++) {
              // Each segment's width and alpha fall linearly from full at the head to zero at the
              // oldest point. With four points the segment ends sit at 1, 0.667, 0.333 and 0.
              float f0 = (float) k / (n - 1), f1 = (float) (k + 1) / (n - 1);
              int o0 = k * 3, o1 = o0 + 3;
              Ribbons.segment(vc, m,
                  (float) (tr[o0] - camX), (float) (tr[o0 + 1] - camY), (float) (tr[o0 + 2] - camZ),
                  (float) (tr[o1] - camX), (float) (tr[o1 + 1] - camY), (float) (tr[o1 + 2] - camZ),
                  width[i] * (1f - f0), width[i] * (1f - f1),
                  cr, cg, cb, a * (1f - f0), a * (1f - f1));
            }
          }
        });
  }
}

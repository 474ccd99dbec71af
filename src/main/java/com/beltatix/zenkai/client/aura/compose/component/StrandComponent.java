/*
 * Keeps fixed pools of short energy spikes around the player and draws each one as a pair of
 * ribbons. `update` runs each frame before `submit`. It caches the frame's colours and growth,
 * ages every live slot, frees the ones that have expired, and at once respawns any free slot whose
 * index is below the wanted count, so spikes come and go on their own random lives. `spawn` writes
 * a slot's base point, unit direction, length and width relative to the player's feet. `submit`
 * reads those arrays and shapes each spike by its age: it first extends outward, then shrinks from
 * its root. Body and ground spikes share one set of arrays, split at `CAP`.
 */
package com.beltatix.zenkai.client.aura.compose.component;

import static com.beltatix.zenkai.client.aura.compose.component.AuraComponentTypes.f;
import static com.beltatix.zenkai.client.aura.compose.component.AuraComponentTypes.range;
import static com.beltatix.zenkai.client.aura.compose.component.AuraComponentTypes.s;

import com.google.gson.JsonObject;
import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.aura.AuraTiltController;
import com.beltatix.zenkai.client.aura.compose.AuraBodyMesh;
import com.beltatix.zenkai.client.aura.compose.AuraComposeShaders;
import com.beltatix.zenkai.client.aura.compose.AuraFrame;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxFrameQueue;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Set;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The bristles of energy: pooled ribbon needles around the body that pop out
 * and retract on their own timers.
 */
public final class StrandComponent implements AuraComponent {
  public static final String TYPE = "strands";

  /** Pool sizes. */
  private static final int CAP = 72;
  /**
   * Ground spikes use the slots after the body pool, so every array has `CAP + GROUND_CAP` = 96
   * entries.
   */
  private static final int GROUND_CAP = 24;

  /**
   * @param groundCount spikes on the ground around the feet while charging on
   *        the ground ({@code 0} = off)
   * @param topBias     how strongly spikes favour sprouting high: 0 = uniform
   *        in height, 1 = toward the top
   */
  public record Config(
      int count,
      float[] radius,
      float[] height,
      float[] length,
      float width,
      float lean,
      float[] life,
      float topBias,
      int groundCount,
      float[] groundLength,
      TintSpec color,
      TintSpec core,
      float alpha,
      float bloom) implements AuraComponentConfig {

    /**
     * These are the only keys `parse` reads. Any other key is logged and ignored rather than
     * rejected. Note that the JSON names use underscores (`top_bias`, `core_color`), unlike the
     * record components.
     */
    private static final Set<String> KEYS = Set.of(
        "count", "radius", "height", "length", "width", "lean", "life",
        "top_bias", "ground_count", "ground_length", "color", "core_color",
        "alpha", "bloom");

    @Override
    public String type() { return TYPE; }

    @Override
    public AuraComponent create() { return new StrandComponent(this); }

    public static Config parse(JsonObject o) {
      String unknown = AuraComponentTypes.unknownKeys(o, KEYS);
      if (unknown != null)
        Zenkai.LOGGER.warn("[Zenkai] Agujas de aura: claves desconocidas ignoradas: {}", unknown);
      // Counts are clamped to the pool sizes, so a JSON count above 72 body or 24 ground spikes is
      // cut down, not reported. Width and bloom have lower floors, and alpha and `top_bias` are
      // clamped to 0..1.
      return new Config(
        Mth.clamp((int) f(o, "count", 40), 0, CAP),
        range(o, "radius", 0.25f, 0.6f),
        range(o, "height", 0.0f, 1.5f),
        range(o, "length", 0.6f, 1.6f),
        Math.max(0.005f, f(o, "width", 0.07f)),
        f(o, "lean", 0.15f),
        range(o, "life", 0.25f, 0.55f),
        Mth.clamp(f(o, "top_bias", 0.6f), 0f, 1f),
        Mth.clamp((int) f(o, "ground_count", 14), 0, GROUND_CAP),
        range(o, "ground_length", 0.5f, 1.1f),
        TintSpec.parse(s(o, "color", "outer")),
        TintSpec.parse(s(o, "core_color", "hot")),
        Mth.clamp(f(o, "alpha", 0.85f), 0f, 1f),
        Math.max(0f, f(o, "bloom", 0.8f)));
    }
  }

  /** Arenas: body spikes live in [0,CAP), ground spikes in [CAP,CAP+GROUND_CAP). */
  private final RandomSource rng = RandomSource.create();
  /**
   * Base point of each spike, relative to the player's feet and before tilt. It is written once at
   * spawn, so a spike does not follow the body after it sprouts.
   */
  private final float[] bx = new float[CAP + GROUND_CAP], by = new float[CAP + GROUND_CAP],
      bz = new float[CAP + GROUND_CAP];
  /**
   * Unit direction vectors; `spawn` normalises them, so `len` alone sets how far the tip reaches.
   */
  private final float[] dx = new float[CAP + GROUND_CAP], dy = new float[CAP + GROUND_CAP],
      dz = new float[CAP + GROUND_CAP]; // direction
  private final float[] len = new float[CAP + GROUND_CAP], wid = new float[CAP + GROUND_CAP];
  private final float[] age = new float[CAP + GROUND_CAP], life = new float[CAP + GROUND_CAP];
  private final boolean[] live = new boolean[CAP + GROUND_CAP];
  /**
   * Outer and core colours cached by `update` for `submit`. The core is pushed 20% toward white: a
   * core channel of 0.5 becomes 0.5 + 0.2 × 0.5 = 0.6.
   */
  private float cr, cg, cb, kr, kg, kb;
  private float growth;
  /**
   * True when at least one slot in either pool is live. It drives `alive()` and lets `submit`
   * return early.
   */
  private boolean any;

  private final Config cfg;

  private StrandComponent(Config cfg) {
    this.cfg = cfg;
  }

  @Override
  public String type() {
    return TYPE;
  }

  @Override
  public boolean alive() {
    return any;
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
    float[] k = cfg.core().of(f);
    kr = Mth.lerp(0.2f, k[0], 1f);
    kg = Mth.lerp(0.2f, k[1], 1f);
    kb = Mth.lerp(0.2f, k[2], 1f);
    growth = f.growth;
    float dt = f.dt;
    // At far LOD the wanted counts drop to zero, so no spikes respawn. Spikes already out still
    // finish their lives. Example: count 40 at mid LOD gives 20 wanted body spikes.
    float lodF = f.lod == AuraBodyMesh.LOD_FAR ? 0f : f.lod == AuraBodyMesh.LOD_MID ? 0.5f : 1f;
    boolean spawning = f.active && f.growth > 0.05f;
    // Only slots 0..want-1 ever respawn. When the wanted count falls, higher slots just run out,
    // and `alive()` stays true until they do.
    int wantBody = spawning ? Math.round(cfg.count() * lodF) : 0;
    // Ground spikes follow the charge dynamic: only while charging on the
    // ground — when the charge releases they run out their lives like the rest.
    int wantGround = spawning && f.dynamics.charging && f.player.onGround()
        ? Math.round(cfg.groundCount() * lodF) : 0;
    any = false;

    for (int i = 0; i < CAP + GROUND_CAP; i++) {
      boolean ground = i >= CAP;
      int slot = ground ? i - CAP : i;
      if (live[i]) {
        age[i] += dt;
        if (age[i] >= life[i])
          live[i] = false;
      }
      // Expiry and respawn happen in the same pass, so a wanted slot is never empty for a frame.
      // The slot index is taken within its own pool, so ground slot 0 is array index 72.
      if (!live[i] && slot < (ground ? wantGround : wantBody))
        spawn(f, i, ground);
      any |= live[i];
    }
  }

  private void spawn(AuraFrame f, int i, boolean ground) {
    // Every spawn size scales with power, burst and body scale, so a larger body gets longer and
    // wider spikes set farther out.
    float s = f.powerScale * f.burstScale * f.bodyScale;
    // Random azimuth around the body
    float ang = rng.nextFloat() * Mth.TWO_PI;
    float ca = Mth.cos(ang), sa = Mth.sin(ang);
    if (ground) {
      // Origin on a ring around the feet; direction up-and-out
      float r = (0.2f + 0.2f * rng.nextFloat()) * s;
      bx[i] = ca * r;
      by[i] = 0.02f;
      bz[i] = sa * r;
      float up = 0.12f + 0.15f * rng.nextFloat();
      // Because cos² + sin² = 1, the length of (ca, up, sa) is sqrt(1 + up²). Dividing by it makes
      // the direction a unit vector that is mostly outward with a small upward tilt.
      float n = Mth.sqrt(1f + up * up);
      dx[i] = ca / n;
      dy[i] = up / n;
      dz[i] = sa / n;
      len[i] = lerp(cfg.groundLength()) * s;
      wid[i] = cfg.width() * 0.8f * Mth.lerp(0.6f, 1f, f.powerScale);
    } else {
      // Origin: a height in the configured range, biased upward by topBias
      float u = rng.nextFloat();
      // With an exponent below 1, the curve pushes samples toward the top of the range. With
      // default bias 0.6 the exponent is 0.58: u = 0.25 gives 0.447, so in a 0..1.5 range the
      // height is 0.67 instead of 0.375. A bias of 0 gives exponent 1, which is uniform.
      float h = cfg.height()[0] + (cfg.height()[1] - cfg.height()[0])
          * (float) Math.pow(u, 1f - cfg.topBias() * 0.7f);
      float r = lerp(cfg.radius()) * s;
      bx[i] = ca * r;
      by[i] = h * s;
      bz[i] = sa * r;
      // Direction: mostly upward with an outward lean that shrinks with
      // height, plus a little random jitter
      float lean = cfg.lean() * (1.3f - 0.6f * (h / Math.max(0.01f, cfg.height()[1])));
      float jx = (rng.nextFloat() - 0.5f) * 0.12f, jz = (rng.nextFloat() - 0.5f) * 0.12f;
      float vx = ca * lean + jx, vz = sa * lean + jz, vy = 1f;
      float n = Mth.sqrt(vx * vx + vy * vy + vz * vz);
      dx[i] = vx / n;
      dy[i] = vy / n;
      dz[i] = vz / n;
      // Higher spikes are longer: the length factor runs from 0.75 at height 0 to 1.25 at the top
      // of the range.
      len[i] = lerp(cfg.length()) * s * (0.75f + 0.5f * (h / Math.max(0.01f, cfg.height()[1])));
      wid[i] = cfg.width() * Mth.lerp(0.6f, 1f, f.powerScale) * (0.7f + 0.6f * rng.nextFloat());
    }
    age[i] = 0f;
    life[i] = lerp(cfg.life());
    live[i] = true;
  }

  /** Pop-out envelope: 0→1 over the first quarter of life, then 1. */
  private float extent(int i) {
    // Example: with a life of 0.4 s the spike reaches full length at 0.1 s of age.
    float t = age[i] / life[i];
    return t < 0.25f ? t / 0.25f : 1f;
  }

  /** 0→1 retract progress over the last 35% of life. */
  private float retract(int i) {
    // With the same 0.4 s life, retraction starts at 0.26 s and reaches 1 exactly as the slot
    // expires.
    float t = age[i] / life[i];
    return t > 0.65f ? (t - 0.65f) / 0.35f : 0f;
  }

  @Override
  public void submit(AuraFrame f, PoseStack pose) {
    if (!any) return;
    float ox = (float) (f.x - f.camX), oy = (float) (f.y - f.camY), oz = (float) (f.z - f.camZ);
    boolean bloomOk = f.bloomAllowed;
    float fp = f.fpOpacity;
    // The tilt is read once per submit and applied to both ends of every spike, about the pivot
    // given by `AuraTiltController`.
    Quaternionf tilt = AuraTiltController.currentRotation(f.player.getId());
    KiVfxFrameQueue.submitAura(pose, new Vec3(ox, oy, oz), (ps, buf) -> {
      boolean bloom = KiVfxFrameQueue.bloomPass();
      // Returns early in bloom passes that are not allowed for this frame or that have a zero
      // bloom weight. The normal pass always draws, with weight 1.
      if (bloom && (!bloomOk || cfg.bloom() <= 0.0f))
        return;
      float w = bloom ? cfg.bloom() : 1.0f;
      VertexConsumer vc = buf.getBuffer(AuraComposeShaders.ribbons());
      Matrix4f m = ps.last().pose();
      // Growth and first-person opacity fade every spike together. Below 0.01 nothing is drawn.
      float a = cfg.alpha() * w * growth * fp;
      if (a <= 0.01f)
        return;
      Vector3f p0 = new Vector3f(), p1 = new Vector3f();
      for (int i = 0; i < CAP + GROUND_CAP; i++) {
        if (!live[i])
          continue;
        float l = len[i] * extent(i);
        float r0 = retract(i);
        // `p0` is the root moved toward the tip by the retract fraction, and `p1` is the tip.
        // Retraction therefore shrinks a spike from the body outward, while its tip stays put at
        // full extent.
        p0.set(bx[i] + dx[i] * l * r0, by[i] + dy[i] * l * r0, bz[i] + dz[i] * l * r0);
        p1.set(bx[i] + dx[i] * l, by[i] + dy[i] * l, bz[i] + dz[i] * l);
        // Apply the current aura tilt, if any
        if (tilt != null) {
          AuraTiltController.rotateAboutPivot(tilt, p0);
          AuraTiltController.rotateAboutPivot(tilt, p1);
        }
        float x0 = ox + p0.x, y0 = oy + p0.y, z0 = oz + p0.z;
        float x1 = ox + p1.x, y1 = oy + p1.y, z1 = oz + p1.z;
        // The width narrows to half by the end of retraction.
        float ww = wid[i] * (1f - 0.5f * r0);
        // Wide outer-colour ribbon with a narrower core-colour ribbon on top
        Ribbons.segment(vc, m, x0, y0, z0, x1, y1, z1, ww * 2f, 0f, cr, cg, cb, a * 0.25f, a * 0.5f);
        Ribbons.segment(vc, m, x0, y0, z0, x1, y1, z1, ww * 0.7f, 0f, kr, kg, kb, a * 0.25f, a * 0.85f);
      }
    });
  }
}

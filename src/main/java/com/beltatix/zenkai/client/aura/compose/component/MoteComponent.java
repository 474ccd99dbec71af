/*
 * Simulates and draws a pool of at most 64 aura particles, kept in parallel arrays where only
 * indices below count are live. Each update picks the frame's tint, turns the emission rate into
 * whole spawns through a fractional carry, then ages, moves and removes motes according to the
 * configured behavior; onBurst adds a batch in one go. Submit queues a deferred callback that
 * writes one quad per visible mote into a single motes buffer, either camera-facing or, for
 * stretched RISE motes, as a ribbon aligned with the velocity. The color fields written by update
 * are read by that callback, so update must run before submit for the current tint to be used.
 * Config.parse builds the settings from JSON, with defaults and clamps, and Config.create builds a
 * component that owns them.
 */
package com.beltatix.zenkai.client.aura.compose.component;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.aura.compose.AuraBodyMesh;
import com.beltatix.zenkai.client.aura.compose.AuraComposeShaders;
import com.beltatix.zenkai.client.aura.compose.AuraFrame;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxFrameQueue;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

/**
 * Componente MOTES: partículas en un pool fijo, dibujadas en un único buffer. Comportamientos:
 * subir (rise), flotar (float), derivar (drift), destellar (glint) y brasa (ember).
 */
public final class MoteComponent implements AuraComponent {

    public static final String TYPE = "motes";

    /**
     * Pool size; spawn paths stop adding once count reaches it, and the per-frame accumulator is
     * dropped while the pool is full.
     */
    private static final int CAP = 64;

    private final Config cfg;
    private final net.minecraft.util.RandomSource rng = net.minecraft.util.RandomSource.create();
    private final double[] px = new double[CAP], py = new double[CAP], pz = new double[CAP];
    private final float[] vx = new float[CAP], vy = new float[CAP], vz = new float[CAP];
    private final float[] age = new float[CAP], life = new float[CAP], size = new float[CAP];
    private final float[] phase = new float[CAP];
    private int count;
    /**
     * Fractional spawn accumulator: rate times dt is added each frame and whole units are spent on
     * spawns.
     */
    private float carry;
    /**
     * Tint of the current frame, set in update and read by the deferred draw callback.
     */
    private float cr = 1, cg = 1, cb = 1;

    private MoteComponent(Config cfg) {
        this.cfg = cfg;
    }

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public boolean alive() {
        // Stays true while any mote remains, including after emission has stopped.
        return count > 0;
    }

    @Override
    public void update(AuraFrame f) {
        float dt = f.dt;
        // For named tints, parse leaves fixedRgb at {1, 1, 1}, so WHITE always resolves to white.
        float[] c = switch (cfg.tint()) {
            case INNER -> f.inner;
            case OUTER -> f.outer;
            case HOT -> f.hot;
            case WHITE, FIXED -> cfg.fixedRgb();
        };
        cr = c[0];
        cg = c[1];
        cb = c[2];
        // Emission needs an active aura, growth above 0.05 and a LOD other than LOD_FAR; otherwise
        // the carry is cleared so no backlog builds up, while existing motes keep updating.
        if (f.active && f.growth > 0.05f && f.lod != AuraBodyMesh.LOD_FAR) {
            float lodF = f.lod == AuraBodyMesh.LOD_MID ? 0.5f : 1f;
            // Example: rate 8, growth 1, near LOD (lodF 1), emission factor 1 and powerF 1 give 8
            // motes per second; at dt 0.05 carry gains 0.4, so one mote spawns about every third
            // frame. powerF counts only within 0.8 to 2.
            float rate = cfg.rate() * f.growth * lodF * f.dynamics.emissionFactor()
                    * net.minecraft.util.Mth.clamp(f.powerF, 0.8f, 2f);
            carry += rate * dt;
            while (carry >= 1f && count < CAP) {
                spawn(f);
                carry -= 1f;
            }
            // When the pool is full the leftover carry is discarded, so freed slots don't trigger
            // a sudden catch-up burst.
            if (count >= CAP) {
                carry = 0f;
            }
        } else {
            carry = 0f;
        }
        // The index only advances for surviving motes, because remove moves the last mote into
        // slot i and that mote still needs this frame's update.
        for (int i = 0; i < count;) {
            age[i] += dt;
            if (age[i] >= life[i]) {
                remove(i);
                continue;
            }
            // GLINT has no per-frame forces and falls to default, keeping its spawn velocity.
            switch (cfg.behavior()) {
                case RISE -> {
                    vy[i] += 1.5f * dt;
                    // Damping factor 1 - 0.8·dt; at dt 0.05 horizontal speed is multiplied by 0.96
                    // each frame while vertical speed grows.
                    vx[i] *= 1f - 0.8f * dt;
                    vz[i] *= 1f - 0.8f * dt;
                }
                case FLOAT -> {
                    // Deriva senoidal suave en el plano horizontal.
                    float sway = net.minecraft.util.Mth.sin(phase[i] + age[i] * 3f) * 0.35f;
                    px[i] += sway * dt * net.minecraft.util.Mth.cos(phase[i]);
                    pz[i] += sway * dt * net.minecraft.util.Mth.sin(phase[i]);
                }
                case DRIFT -> {
                    vx[i] *= 1f - 0.6f * dt;
                    vz[i] *= 1f - 0.6f * dt;
                    vy[i] -= 0.12f * dt;
                }
                case EMBER -> {
                    vx[i] += (rng.nextFloat() - 0.5f) * 0.8f * dt;
                    vz[i] += (rng.nextFloat() - 0.5f) * 0.8f * dt;
                    vx[i] *= 1f - 0.5f * dt;
                    vz[i] *= 1f - 0.5f * dt;
                }
                default -> {
                }
            }
            px[i] += vx[i] * dt;
            py[i] += vy[i] * dt;
            pz[i] += vz[i] * dt;
            i++;
        }
    }

    @Override
    public void onBurst(AuraFrame f, float strength) {
        // Strength 1 requests 24 motes; the loop stops early when the pool fills.
        int n = Math.round(24f * strength);
        for (int i = 0; i < n && count < CAP; i++) {
            spawn(f);
        }
    }

    private void spawn(AuraFrame f) {
        // Callers check count below CAP before calling, so the new slot is always inside the
        // arrays.
        int i = count++;
        float ang = rng.nextFloat() * (float) (Math.PI * 2);
        // Anillo alrededor del cuerpo: radio y altura escalan con la potencia.
        float r = lerp(cfg.radius()) * f.powerScale;
        float h = lerp(cfg.height()) * f.powerScale;
        float ca = net.minecraft.util.Mth.cos(ang);
        float sa = net.minecraft.util.Mth.sin(ang);
        px[i] = f.x + ca * r;
        py[i] = f.y + h;
        pz[i] = f.z + sa * r;
        float sp = lerp(cfg.speed());
        switch (cfg.behavior()) {
            case RISE -> {
                vx[i] = ca * sp * 0.25f;
                vy[i] = sp;
                vz[i] = sa * sp * 0.25f;
            }
            case FLOAT -> {
                vx[i] = ca * sp * 0.1f;
                vy[i] = sp;
                vz[i] = sa * sp * 0.1f;
            }
            case DRIFT -> {
                vx[i] = ca * sp;
                vy[i] = (rng.nextFloat() - 0.5f) * 0.2f;
                vz[i] = sa * sp;
            }
            case GLINT -> {
                vx[i] = 0;
                vy[i] = sp * 0.1f;
                vz[i] = 0;
            }
            case EMBER -> {
                vx[i] = ca * sp * 0.08f;
                vy[i] = sp;
                vz[i] = sa * sp * 0.08f;
            }
        }
        age[i] = 0;
        life[i] = lerp(cfg.life());
        // Mth.lerp(0.5, 1, powerScale) is the midpoint of 1 and powerScale, so powerScale 2
        // enlarges motes by 1.5.
        size[i] = lerp(cfg.size()) * net.minecraft.util.Mth.lerp(0.5f, 1f, f.powerScale);
        phase[i] = rng.nextFloat() * (float) (Math.PI * 2);
    }

    private void remove(int i) {
        // Swap-with-last removal keeps the live range dense in constant time; mote order is not
        // preserved.
        int last = --count;
        px[i] = px[last];
        py[i] = py[last];
        pz[i] = pz[last];
        vx[i] = vx[last];
        vy[i] = vy[last];
        vz[i] = vz[last];
        age[i] = age[last];
        life[i] = life[last];
        size[i] = size[last];
        phase[i] = phase[last];
    }

    /**
     * Uniform random value between range[0] and range[1]; ranges need at least two entries.
     */
    private float lerp(float[] range) {
        return range[0] + (range[1] - range[0]) * rng.nextFloat();
    }

    private float fade(int i) {
        // Update removes motes once age reaches life, so t stays in [0, 1). Example RISE: full
        // opacity until t 0.7, then linear to zero, so t 0.85 gives 0.5.
        float t = age[i] / life[i];
        return switch (cfg.behavior()) {
            case RISE -> t < 0.7f ? 1f : 1f - (t - 0.7f) / 0.3f;
            // FLOAT fades in over the first 20% of life and out over the last 40%, with a fast
            // flicker between 0.75 and 1.
            case FLOAT -> Math.min(t / 0.2f, 1f) * Math.min((1f - t) / 0.4f, 1f)
                    * (0.75f + 0.25f * net.minecraft.util.Mth.sin(age[i] * 20f + phase[i]));
            case DRIFT -> Math.min(t / 0.25f, 1f) * Math.min((1f - t) / 0.5f, 1f);
            case GLINT -> net.minecraft.util.Mth.sin(t * (float) Math.PI);
            // EMBER fades in over the first 15% of life, then falls linearly to zero.
            case EMBER -> Math.min(t / 0.15f, 1f) * (1f - t);
        };
    }

    @Override
    public void submit(AuraFrame f, PoseStack pose) {
        if (count == 0) {
            return;
        }
        // Camera, basis vectors, first-person opacity and the bloom flag are captured now; the
        // callback reads count and the particle arrays when it runs.
        double camX = f.camX, camY = f.camY, camZ = f.camZ;
        float lx = f.leftX, ly = f.leftY, lz = f.leftZ;
        float ux = f.upX, uy = f.upY, uz = f.upZ;
        float fp = f.fpOpacity;
        boolean bloomOk = f.bloomAllowed;
        // Envío diferido a la cola de VFX de aura, con posición relativa a la cámara.
        KiVfxFrameQueue.submitAura(pose, new net.minecraft.world.phys.Vec3(f.x - camX, f.y - camY, f.z - camZ),
                (ps, buf) -> {
                    // In a bloom pass nothing is drawn unless the frame allows bloom and the
                    // config bloom is positive; that value then weights the alpha.
                    boolean bloom = KiVfxFrameQueue.bloomPass();
                    if (bloom && (!bloomOk || cfg.bloom() <= 0f)) {
                        return;
                    }
                    float weight = bloom ? cfg.bloom() : 1f;
                    VertexConsumer vc = buf.getBuffer(AuraComposeShaders.motes());
                    Matrix4f m = ps.last().pose();
                    // The sprite atlas holds five equal columns, one per Sprite constant; MOTE
                    // (ordinal 2) maps to u 0.4–0.6.
                    float u0 = cfg.sprite().ordinal() / 5f, u1 = (cfg.sprite().ordinal() + 1) / 5f;
                    for (int i = 0; i < count; i++) {
                        // Motes with final alpha of 0.01 or less emit no vertices.
                        float a = net.minecraft.util.Mth.clamp(cfg.alpha() * fade(i) * fp * weight, 0, 1);
                        if (a <= 0.01f) {
                            continue;
                        }
                        // Subtracting the camera in double before narrowing to float keeps
                        // precision for far-away world coordinates.
                        float x = (float) (px[i] - camX), y = (float) (py[i] - camY), z = (float) (pz[i] - camZ);
                        float s = size[i] * switch (cfg.behavior()) {
                            case GLINT -> 0.4f + 0.6f * fade(i); // destellos: el tamaño sigue al brillo
                            case EMBER -> 1f - 0.7f * age[i] / life[i]; // brasa: se encoge con la edad
                            default -> 1f;
                        };
                        // Estela (stretch): cinta alineada con la velocidad; sin estira, quad
                        // frontal a la cámara.
                        if (cfg.behavior() == Behavior.RISE && cfg.stretch() > 1f) {
                            quadAlong(vc, m, x, y, z, i, s, u0, u1, a);
                            continue;
                        }
                        // Camera-facing quad with half-extent s along the left and up vectors; u
                        // is mirrored so the left edge samples u1.
                        float ax = lx * s, ay = ly * s, az = lz * s;
                        float bx = ux * s, by = uy * s, bz = uz * s;
                        vc.addVertex(m, x - ax - bx, y - ay - by, z - az - bz).setUv(u1, 1f).setColor(cr, cg, cb, a);
                        vc.addVertex(m, x + ax - bx, y + ay - by, z + az - bz).setUv(u0, 1f).setColor(cr, cg, cb, a);
                        vc.addVertex(m, x + ax + bx, y + ay + by, z + az + bz).setUv(u0, 0f).setColor(cr, cg, cb, a);
                        vc.addVertex(m, x - ax + bx, y - ay + by, z - az + bz).setUv(u1, 0f).setColor(cr, cg, cb, a);
                    }
                });
    }

    /** Quad (cinta) a lo largo de la velocidad; usado por {@link Behavior#RISE} con estira. */
    private void quadAlong(VertexConsumer vc, Matrix4f m, float x, float y, float z, int i, float s,
            float u0, float u1, float a) {
        // A near-zero velocity falls back to straight up, so the ribbon still has a direction.
        float dx = vx[i], dy = vy[i], dz = vz[i];
        float len = net.minecraft.util.Mth.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 1e-4f) {
            dx = 0;
            dy = 1;
            dz = 0;
            len = 1f;
        }
        dx /= len;
        dy /= len;
        dz /= len;
        float tx = -x, ty = -y, tz = -z; // hacia la cámara (las motas ya están rel. cam)
        // Cross product of the velocity and the direction to the camera gives the ribbon's side
        // vector; it vanishes when viewed along the velocity, and the mote is then skipped.
        float wx = dy * tz - dz * ty, wy = dz * tx - dx * tz, wz = dx * ty - dy * tx;
        float wl = net.minecraft.util.Mth.sqrt(wx * wx + wy * wy + wz * wz);
        if (wl < 1e-4f) {
            return;
        }
        // Ribbon width is s in total and its length is s times stretch; for example s 0.1 and
        // stretch 3 give a strip 0.1 wide and 0.3 long.
        float w = s * 0.5f / wl;
        wx *= w;
        wy *= w;
        wz *= w;
        float h = s * cfg.stretch() * 0.5f; // media longitud de la estela
        float hx = dx * h, hy = dy * h, hz = dz * h;
        vc.addVertex(m, x - wx - hx, y - wy - hy, z - wz - hz).setUv(u0, 1f).setColor(cr, cg, cb, a);
        vc.addVertex(m, x + wx - hx, y + wy - hy, z + wz - hz).setUv(u1, 1f).setColor(cr, cg, cb, a);
        vc.addVertex(m, x + wx + hx, y + wy + hy, z + wz + hz).setUv(u1, 0f).setColor(cr, cg, cb, a);
        vc.addVertex(m, x - wx + hx, y - wy + hy, z - wz + hz).setUv(u0, 0f).setColor(cr, cg, cb, a);
    }

    // ---------- config ----------

    public enum Behavior {RISE, FLOAT, DRIFT, GLINT, EMBER}

    /**
     * Constant order sets the atlas column used for u, so reordering changes which sprite is
     * drawn.
     */
    public enum Sprite {SPARK, EMBER, MOTE, GLINT, CUBE}

    public enum Tint {INNER, OUTER, HOT, WHITE, FIXED}

    public record Config(
            Behavior behavior, Sprite sprite, float rate,
            float[] life, float[] size, float[] speed, float[] radius, float[] height,
            Tint tint, float[] fixedRgb, float alpha, float stretch, float bloom) implements AuraComponentConfig {

        /**
         * Keys read by parse; any others are reported in a warning and ignored.
         */
        private static final java.util.Set<String> KEYS =
                java.util.Set.of("behavior", "sprite", "rate", "life", "size", "speed",
                        "radius", "height", "color", "alpha", "stretch", "bloom");

        @Override
        public String type() {
            return TYPE;
        }

        @Override
        public AuraComponent create() {
            return new MoteComponent(this);
        }

        public static Config parse(com.google.gson.JsonObject o) {
            String unknown = AuraComponentTypes.unknownKeys(o, KEYS);
            if (unknown != null) {
                Zenkai.LOGGER.warn("[Zenkai] Motes de aura: claves desconocidas ignoradas: {}", unknown);
            }
            Behavior b = parseEnum(Behavior.class, AuraComponentTypes.s(o, "behavior", "rise"));
            Sprite sp = parseEnum(Sprite.class, AuraComponentTypes.s(o, "sprite", "spark"));
            String color = AuraComponentTypes.s(o, "color", "hot");
            float[] fixed = {1, 1, 1};
            Tint tint;
            // A "#rrggbb" color becomes a FIXED tint; "#FF8000" gives {1, about 0.502, 0}.
            if (color.startsWith("#")) {
                tint = Tint.FIXED;
                int rgb = Integer.parseInt(color.substring(1), 16);
                fixed = new float[]{((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f};
            } else {
                tint = parseEnum(Tint.class, color);
            }
            // Clamps: rate at least 0, alpha within 0 to 1, stretch at least 1 (exactly 1 keeps
            // plain quads) and bloom at least 0.
            return new Config(b, sp,
                    Math.max(0, AuraComponentTypes.f(o, "rate", 8f)),
                    AuraComponentTypes.range(o, "life", 0.4f, 0.8f),
                    AuraComponentTypes.range(o, "size", 0.05f, 0.08f),
                    AuraComponentTypes.range(o, "speed", 1f, 2f),
                    AuraComponentTypes.range(o, "radius", 0.3f, 0.8f),
                    AuraComponentTypes.range(o, "height", 0.1f, 1.7f),
                    tint, fixed,
                    net.minecraft.util.Mth.clamp(AuraComponentTypes.f(o, "alpha", 1f), 0, 1),
                    Math.max(1f, AuraComponentTypes.f(o, "stretch", 1f)),
                    Math.max(0f, AuraComponentTypes.f(o, "bloom", 0.8f)));
        }

        private static <E extends Enum<E>> E parseEnum(Class<E> cls, String name) {
            try {
                // Matching ignores case; an unknown name becomes a JsonParseException that carries
                // the bad value and the enum name.
                return Enum.valueOf(cls, name.toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                throw new com.google.gson.JsonParseException(
                        "valor desconocido \"" + name + "\" para " + cls.getSimpleName());
            }
        }
    }
}

package com.beltatix.zenkai.client.aura.compose.component;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.aura.AuraTiltController;
import com.beltatix.zenkai.client.aura.compose.AuraAnchor;
import com.beltatix.zenkai.client.aura.compose.AuraBodyMesh;
import com.beltatix.zenkai.client.aura.compose.AuraComposeShaders;
import com.beltatix.zenkai.client.aura.compose.AuraFrame;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxFrameQueue;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;
import java.util.Set;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Arcos eléctricos del aura: destellos breves que nacen adheridos al
 * cuerpo, a la superficie de la cáscara o saltando entre ambos.
 *
 * <p>Cada arco guarda sus extremos fijos y regenera su geometría en zigzag
 * (vara principal más ramas) a la cadencia {@code crackle_hz}, con la
 * rugosidad del config. Se pinta con dos strips por vara: un halo tintado
 * y un núcleo.
 *
 * <p>Cadencia: {@code rate × growth × factor de dinámica} arcos/s con techo
 * {@code max}, acumulador fraccional. Cada arco vive un tiempo sorteado en
 * {@code life} y muere solo.
 */
public final class ElectricityComponent implements AuraComponent {

    public static final String TYPE = "electricity";

    /**
     * This is the pool capacity and sizes every per-arc array. parse clamps max to [1, MAX], so
     * count can never index past these arrays.
     */
    private static final int MAX = 12;
    private static final int MAIN_DEPTH = 4;
    private static final int BRANCH_DEPTH = 2;
    private static final int MAIN_PTS = LightningPath.points(MAIN_DEPTH);
    private static final int BRANCH_PTS = LightningPath.points(BRANCH_DEPTH);

    /** Dónde nace cada arco. */
    public enum Attach {
        /** Adherido al cuerpo: cuerda cuerpo→cuerpo, de cerca. */
        BODY,
        /** Del cuerpo hacia la superficie de la cáscara. */
        BODY_TO_SHELL,
        /** Superficie a superficie. */
        SHELL,
        /** Cada arco sortea uno de los tres modos. */
        MIXED
    }

    public record Config(
            float rate,
            int max,
            int branches,
            float[] length,
            float thickness,
            float[] life,
            Attach attach,
            TintSpec color,
            TintSpec core,
            float alpha,
            float roughness,
            float crackleHz,
            float bloom
    ) implements AuraComponentConfig {

        private static final Set<String> KEYS = Set.of(
                "rate", "max", "branches", "length", "thickness", "life",
                "attach", "color", "core_color", "alpha", "roughness", "crackle_hz", "bloom"
        );

        @Override
        public String type() {
            return TYPE;
        }

        @Override
        public AuraComponent create() {
            return new ElectricityComponent(this);
        }

        public static Config parse(JsonObject o) {
            var unknown = AuraComponentTypes.unknownKeys(o, KEYS);
            if (unknown != null) {
                // Unknown keys only produce a warning. An invalid attach value is the only error
                // parse raises itself.
                Zenkai.LOGGER.warn("[Zenkai] Electricidad de aura: claves desconocidas ignoradas: {}", unknown);
            }
            Attach attach;
            try {
                // Attach names are matched without regard to case, using Locale.ROOT. A missing
                // key means body_to_shell.
                attach = Attach.valueOf(AuraComponentTypes.s(o, "attach", "body_to_shell").toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                throw new JsonParseException("attach desconocido (body, body_to_shell, shell, mixed)");
            }
            // branches is clamped to [0, 2] to match the second dimension of branch. crackle_hz is
            // kept at 1 or more so 1/crackleHz is finite and the re-zig interval is at most 1 s.
            // max is truncated from a float, so 8.9 gives 8.
            return new Config(
                    Math.max(0f, AuraComponentTypes.f(o, "rate", 6f)),
                    Mth.clamp((int) AuraComponentTypes.f(o, "max", 8f), 1, MAX),
                    Mth.clamp((int) AuraComponentTypes.f(o, "branches", 1f), 0, 2),
                    AuraComponentTypes.range(o, "length", 0.5f, 1.2f),
                    Math.max(0.005f, AuraComponentTypes.f(o, "thickness", 0.035f)),
                    AuraComponentTypes.range(o, "life", 0.08f, 0.2f),
                    attach,
                    TintSpec.parse(AuraComponentTypes.s(o, "color", "inner")),
                    TintSpec.parse(AuraComponentTypes.s(o, "core_color", "white")),
                    Mth.clamp(AuraComponentTypes.f(o, "alpha", 1f), 0f, 1f),
                    Mth.clamp(AuraComponentTypes.f(o, "roughness", 0.28f), 0.05f, 0.6f),
                    Math.max(1f, AuraComponentTypes.f(o, "crackle_hz", 20f)),
                    Math.max(0f, AuraComponentTypes.f(o, "bloom", 1f))
            );
        }
    }

    private final Config cfg;
    /** Puntos (x,y,z) de la vara principal, coordenadas relativas al aura. */
    private final float[][] main = new float[MAX][MAIN_PTS * 3];
    private final float[][][] branch = new float[MAX][2][BRANCH_PTS * 3];
    /** Extremos de cada arco: (x0,y0,z0) en [0..2] y (x1,y1,z1) en [3..5]. */
    private final float[][] ends = new float[MAX][12];
    private final float[] age = new float[MAX];
    private final float[] life = new float[MAX];
    /** Acumulador de re-zigs: cada {@code 1/crackleHz} s el arco zigzaguea sin cambiar de sitio. */
    private final float[] crackle = new float[MAX];
    private final long[] seed = new long[MAX];
    private int count;
    private float carry;
    private long rng = System.nanoTime();
    // Colores resueltos en update. El núcleo lleva un 25 %
    // del tinte para que la vara no se queme a blanco puro.
    private float cr;
    private float cg;
    private float cb;
    private float kr;
    private float kg;
    private float kb;

    private ElectricityComponent(Config cfg) {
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

    private float rnd() {
        rng = LightningPath.next(rng);
        return LightningPath.frac(rng);
    }

    private float lerp(float[] r) {
        return r[0] + (r[1] - r[0]) * rnd();
    }

    @Override
    public void update(AuraFrame f) {
        float[] c = cfg.color().of(f);
        cr = c[0];
        cg = c[1];
        cb = c[2];
        float[] k = cfg.core().of(f);
        kr = Mth.lerp(0.75f, c[0], k[0]);
        kg = Mth.lerp(0.75f, c[1], k[1]);
        kb = Mth.lerp(0.75f, c[2], k[2]);

        float dt = f.dt;
        // Nacimiento continuo mientras el aura está activa y ha crecido lo
        // suficiente (nada de rayos cuando el aura apenas asoma).
        if (f.active && f.growth > 0.2f && f.lod != AuraBodyMesh.LOD_FAR) {
            float lodF = f.lod == AuraBodyMesh.LOD_MID ? 0.5f : 1f;
            float rate = cfg.rate() * lodF * f.growth * f.dynamics.electricityFactor();
            // Worked example: rate 6, growth 1, factor 1 and dt 0.05 add 0.3 per frame, so roughly
            // one arc is born every 3 to 4 frames.
            carry += rate * dt;
            while (carry >= 1f) {
                carry -= 1f;
                // At the cap the unit is still consumed. The birth is dropped, not postponed.
                if (count < cfg.max()) {
                    spawn(f);
                }
            }
        } else {
            // Clearing the accumulator stops a buildup from firing a burst of arcs when births
            // resume.
            carry = 0f;
        }

        // i only advances when the slot survives, because a removed slot now holds a different
        // arc.
        for (int i = 0; i < count; ) {
            age[i] += dt;
            if (age[i] >= life[i]) {
                remove(i);
                continue; // el swap-remove trajo aquí otro arco sin revisar
            }
            crackle[i] += dt;
            // Worked example: crackle_hz 20 gives a new zigzag every 0.05 s. Resetting to zero
            // rather than subtracting allows at most one rebuild per arc per frame.
            if (crackle[i] >= 1f / cfg.crackleHz()) {
                crackle[i] = 0f;
                // Advancing the seed changes the shape while the endpoints stay where they are.
                seed[i] = LightningPath.next(seed[i]);
                rebuild(i);
            }
            i++;
        }
    }

    @Override
    public void onBurst(AuraFrame f, float strength) {
        // Worked example: max 8 and strength 0.5 give 4 arcs, limited by the free slots. A
        // strength of zero or below spawns nothing.
        int n = Math.round(cfg.max() * strength);
        for (int i = 0; i < n && count < cfg.max(); i++) {
            spawn(f);
        }
    }

    /** Sortea extremos, fija la figura y regenera la geometría del arco nuevo. */
    private void spawn(AuraFrame f) {
        // Callers check count < max before calling, so the slot is in range.
        int i = count++;
        float[] e = ends[i];
        Attach a = cfg.attach();
        if (a == Attach.MIXED) {
            // The % 3 keeps the index within the three concrete modes even if the product reaches
            // 3.
            a = Attach.values()[(int) (rnd() * 3f) % 3];
        }
        AuraAnchor.Pose ap = f.anchor;
        // Length scales from half at powerScale 0 to full at powerScale 1.
        float len = lerp(cfg.length()) * Mth.lerp(0.5f, 1f, f.powerScale);
        switch (a) {
            case BODY -> {
                // Cuerda cuerpo→cuerpo sobre la superficie inflada (evita clipear).
                surfacePoint(f, ap, (int) (rnd() * AuraAnchor.SEGMENTS) % AuraAnchor.SEGMENTS, e, 0, 1.15f);
                surfacePoint(f, ap, (int) (rnd() * AuraAnchor.SEGMENTS) % AuraAnchor.SEGMENTS, e, 3, 1.15f);
                // The cap keeps a body chord from spanning the whole figure. With a sorted length
                // of 1, the chord is at most 1.6.
                clampLength(e, len * 1.6f);
            }
            case BODY_TO_SHELL -> {
                // Nace en el cuerpo y salta hacia fuera en la dirección
                // horizontal de su propio punto de origen.
                surfacePoint(f, ap, (int) (rnd() * AuraAnchor.SEGMENTS) % AuraAnchor.SEGMENTS, e, 0, 1.1f);
                float hx = e[0];
                float hz = e[2];
                float hl = Mth.sqrt(hx * hx + hz * hz);
                // An origin almost on the vertical axis has no horizontal direction, so a random
                // one is chosen. Setting hl = 1 makes the later division leave it unchanged.
                if (hl < 0.001f) {
                    float ang = rnd() * Mth.TWO_PI;
                    hx = Mth.cos(ang);
                    hz = Mth.sin(ang);
                    hl = 1f;
                }
                // Alcance: al menos la longitud sorteada, o lo que falte hasta
                // algo más allá de la cáscara.
                float reach = Math.max(len, f.shellRadius() * 1.1f - hl);
                e[3] = e[0] + hx / hl * reach;
                // The end rises between 0.1 and 0.7 of the reach. It never points downward.
                e[4] = e[1] + (0.1f + rnd() * 0.6f) * reach;
                e[5] = e[2] + hz / hl * reach;
            }
            default -> { // SHELL (y MIXED, ya resuelto arriba)
                // Superficie a superficie: dos puntos cercanos de la cáscara.
                float r = f.shellRadius() * 1.02f;
                float a0 = rnd() * Mth.TWO_PI;
                float a1 = a0 + (rnd() - 0.5f) * 1.6f;
                float h0 = (0.2f + rnd() * 0.8f) * f.shellTop();
                float h1 = Mth.clamp(h0 + (rnd() - 0.3f) * len, 0.1f, f.shellTop());
                e[0] = Mth.cos(a0) * r;
                e[1] = h0;
                e[2] = Mth.sin(a0) * r;
                e[3] = Mth.cos(a1) * r;
                e[4] = h1;
                e[5] = Mth.sin(a1) * r;
            }
        }
        // Con inclinación activa, los arcos que tocan la cáscara siguen el tilt;
        // los de cuerpo ya nacen sobre la pose real.
        Quaternionf tilt = AuraTiltController.currentRotation(f.player.getId());
        // a has already been resolved from MIXED, so the tilt follows the mode actually used.
        if (tilt != null && a != Attach.BODY) {
            Vector3f v = new Vector3f();
            if (a == Attach.BODY_TO_SHELL) {
                // El origen está en el cuerpo: solo se rota la dirección del salto.
                v.set(e[3] - e[0], e[4] - e[1], e[5] - e[2]);
                tilt.transform(v);
                e[3] = e[0] + v.x;
                e[4] = e[1] + v.y;
                e[5] = e[2] + v.z;
            } else { // SHELL: ambos extremos rotan sobre el pivote.
                // The loop visits offsets 0 and 3, which are the two endpoints.
                for (int o = 0; o <= 3; o += 3) {
                    v.set(e[o], e[o + 1], e[o + 2]);
                    AuraTiltController.rotateAboutPivot(tilt, v);
                    e[o] = v.x;
                    e[o + 1] = v.y;
                    e[o + 2] = v.z;
                }
            }
        }
        age[i] = 0f;
        life[i] = lerp(cfg.life());
        crackle[i] = 0f;
        // Each new arc takes a fresh value from the shared generator, so two arcs born in the same
        // frame do not share a shape.
        rng = LightningPath.next(rng);
        seed[i] = rng;
        rebuild(i);
    }

    /** Un punto aleatorio sobre el segmento {@code seg} del cuerpo, con su radio inflado {@code inflate}. */
    private void surfacePoint(AuraFrame f, AuraAnchor.Pose ap, int seg, float[] out, int o, float inflate) {
        float t = rnd();
        double cx = Mth.lerp(t, ap.ax[seg], ap.bx[seg]) - f.x;
        double cy = Mth.lerp(t, ap.ay[seg], ap.by[seg]) - f.y;
        double cz = Mth.lerp(t, ap.az[seg], ap.bz[seg]) - f.z;
        float ang = rnd() * Mth.TWO_PI;
        float r = ap.r[seg] * inflate;
        out[o] = (float) cx + Mth.cos(ang) * r;
        out[o + 1] = (float) cy + (rnd() - 0.5f) * r;
        out[o + 2] = (float) cz + Mth.sin(ang) * r;
    }

    /** Acorta el segundo extremo si la cuerda supera {@code max}. */
    private static void clampLength(float[] e, float max) {
        float dx = e[3] - e[0];
        float dy = e[4] - e[1];
        float dz = e[5] - e[2];
        float l = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        if (l > max && l > 1e-4f) {
            float k = max / l;
            e[3] = e[0] + dx * k;
            e[4] = e[1] + dy * k;
            e[5] = e[2] + dz * k;
        }
    }

    /** Regenera la geometría del arco entre sus extremos fijos con la rugosidad del config. */
    private void rebuild(int i) {
        float[] e = ends[i];
        long s = seed[i];
        LightningPath.generate(main[i], MAIN_DEPTH,
                e[0], e[1], e[2], e[3], e[4], e[5], cfg.roughness(), s);
        for (int b = 0; b < cfg.branches(); b++) {
            s = LightningPath.next(s);
            // Se desgaja de un punto interior, nunca de los extremos.
            int from = 2 + (int) (LightningPath.frac(s) * (MAIN_PTS - 4));
            float[] m = main[i];
            float bx = m[from * 3];
            float by = m[from * 3 + 1];
            float bz = m[from * 3 + 2];
            float dx = e[3] - e[0];
            float dy = e[4] - e[1];
            float dz = e[5] - e[2];
            s = LightningPath.next(s);
            float jx = LightningPath.unit(s);
            s = LightningPath.next(s);
            float jy = LightningPath.unit(s);
            s = LightningPath.next(s);
            float jz = LightningPath.unit(s);
            // A branch runs 35% of the main chord's direction, with each axis shifted by 0.25
            // times a random unit value.
            float k = 0.35f;
            LightningPath.generate(branch[i][b], BRANCH_DEPTH,
                    bx, by, bz,
                    bx + dx * k + jx * 0.25f,
                    by + dy * k + jy * 0.25f,
                    bz + dz * k + jz * 0.25f,
                    cfg.roughness(), s);
        }
    }

    /** Swap-remove del arco {@code i}: el último ocupa su hueco. */
    private void remove(int i) {
        // Buffers are swapped, not copied, so the freed slot keeps its own arrays. Reusing that
        // slot never aliases a live arc.
        int last = --count;
        if (i == last) {
            return;
        }
        float[] tm = main[i];
        main[i] = main[last];
        main[last] = tm;
        float[][] tb = branch[i];
        branch[i] = branch[last];
        branch[last] = tb;
        float[] te = ends[i];
        ends[i] = ends[last];
        ends[last] = te;
        age[i] = age[last];
        life[i] = life[last];
        crackle[i] = crackle[last];
        seed[i] = seed[last];
    }

    @Override
    public void submit(AuraFrame f, PoseStack pose) {
        if (count == 0) {
            return;
        }
        final float fp = f.fpOpacity;
        // The geometry is relative to the aura. This offset places it relative to the camera.
        final float ox = (float) (f.x - f.camX);
        final float oy = (float) (f.y - f.camY);
        final float oz = (float) (f.z - f.camZ);
        // Copia para el lambda, que se ejecuta más tarde en la cola de pintado.
        final boolean bloomOk = f.bloomAllowed;
        KiVfxFrameQueue.submitAura(pose, new Vec3(ox, oy, oz), (ps, buf) -> {
            boolean bloom = KiVfxFrameQueue.bloomPass();
            // The bloom pass is skipped when the frame forbids it or bloom is 0. Otherwise that
            // pass uses bloom as the opacity weight.
            if (bloom && (!bloomOk || cfg.bloom() <= 0f)) {
                return;
            }
            float weight = bloom ? cfg.bloom() : 1f;
            VertexConsumer vc = buf.getBuffer(AuraComposeShaders.ribbons());
            Matrix4f m = ps.last().pose();
            float w = cfg.thickness();
            // count and the arc arrays are read when the lambda runs, not when it is queued.
            for (int i = 0; i < count; i++) {
                float t = age[i] / life[i];
                // Opacidad plena la primera mitad de vida y desvanecido lineal en la segunda.
                float a = cfg.alpha() * weight * fp * (t < 0.5f ? 1f : 1f - (t - 0.5f) * 2f);
                // Arcs this faint are not drawn.
                if (a <= 0.02f) {
                    continue;
                }
                // The halo is 3.2 times the thickness at 45% of the alpha. The core drawn next
                // uses the base width at full alpha.
                Ribbons.strip(vc, m, main[i], MAIN_PTS, ox, oy, oz, w * 3.2f, cr, cg, cb, a * 0.45f);
                Ribbons.strip(vc, m, main[i], MAIN_PTS, ox, oy, oz, w, kr, kg, kb, a);
                for (int b = 0; b < cfg.branches(); b++) {
                    Ribbons.strip(vc, m, branch[i][b], BRANCH_PTS, ox, oy, oz, w * 2.2f, cr, cg, cb, a * 0.35f);
                    Ribbons.strip(vc, m, branch[i][b], BRANCH_PTS, ox, oy, oz, w * 0.7f, kr, kg, kb, a * 0.8f);
                }
            }
        });
    }
}

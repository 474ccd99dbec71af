package com.beltatix.zenkai.client.aura.compose.component;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.aura.AuraTiltController;
import com.beltatix.zenkai.client.aura.compose.AuraBodyMesh;
import com.beltatix.zenkai.client.aura.compose.AuraComposeShaders;
import com.beltatix.zenkai.client.aura.compose.AuraFrame;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxFrameQueue;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws up to CAP "breaths" as vertical strips around the aura. Each strip faces the camera around
 * its own axis. Slot state lives in parallel arrays indexed 0..CAP-1.
 */
public final class FlameSheetComponent implements AuraComponent
{
    public static final String TYPE = "sheets";

    /** Tope duro de alientos; Config.parse lo impone al leer count. */
    private static final int CAP = 24;

    /** Segmentos a lo alto de cada aliento (un quad por segmento). */
    private static final int SEG = 6;

    public enum Mode
    {
        /** Tira de llama (filas v sin desplazar). */
        FLAME,
        /** Tira de luz (filas v desplazadas en 2). */
        LIGHT
    }

    // === configuracion ===

    public record Config(
        int count,
        float[] radius,
        float[] width,
        float[] height,
        float base,
        float[] life,
        float front,
        Mode mode,
        TintSpec color,
        TintSpec shadow,
        float alpha,
        float bloom,
        float white,
        /** Umbral de alineacion [0.5..0.97] a partir del cual la lamina se abre. */
        float openFrom,
        boolean chargingOnly) implements AuraComponentConfig
    {
        /**
         * Any other key is logged and ignored. It is not a parse error.
         */
        private static final Set<String> KEYS = Set.of(
            "count", "radius", "width", "height", "base",
            "life", "front", "mode", "color", "shadow_color",
            "alpha", "bloom", "white", "open_from",
            "charging_only");

        @Override
        public String type()
        {
            return TYPE;
        }

        @Override
        public AuraComponent create()
        {
            return new FlameSheetComponent(this);
        }

        public static Config parse(JsonObject o)
        {
            String unknown = AuraComponentTypes.unknownKeys(o, KEYS);

            if (unknown != null)
            {
                Zenkai.LOGGER.warn(
                    "[Zenkai] Láminas de aura: claves desconocidas ignoradas: {}", unknown);
            }

            Mode mode;

            try
            {
                // The mode defaults to "flame". The Locale.ROOT upper-casing accepts any letter
                // case. An unknown name fails the whole config through JsonParseException.
                mode = Mode.valueOf(AuraComponentTypes.s(o, "mode", "flame").toUpperCase(Locale.ROOT));
            }
            catch (IllegalArgumentException ex)
            {
                throw new JsonParseException(
                    "modo de láminas desconocido (flame o light)");
            }

            // count is truncated and then clamped to 0..CAP, so 12.9 gives 12 and 30 gives 24.
            // charging_only is false when the key is absent.
            return new Config(
                Mth.clamp((int) AuraComponentTypes.f(o, "count", 12f), 0, CAP),
                AuraComponentTypes.range(o, "radius", 0.35f, 0.60f),
                AuraComponentTypes.range(o, "width", 0.80f, 1.20f),
                AuraComponentTypes.range(o, "height", 2.40f, 3.40f),
                AuraComponentTypes.f(o, "base", -0.15f),
                AuraComponentTypes.range(o, "life", 0.90f, 1.60f),
                Mth.clamp(AuraComponentTypes.f(o, "front", 0.20f), 0f, 1f),
                mode,
                TintSpec.parse(AuraComponentTypes.s(o, "color", "inner")),
                TintSpec.parse(AuraComponentTypes.s(o, "shadow_color", "outer")),
                Mth.clamp(AuraComponentTypes.f(o, "alpha", 0.90f), 0f, 1f),
                Math.max(0f, AuraComponentTypes.f(o, "bloom", 0.50f)),
                Mth.clamp(AuraComponentTypes.f(o, "white", 0.60f), 0f, 1f),
                Mth.clamp(AuraComponentTypes.f(o, "open_from", 0.82f), 0.5f, 0.97f),
                o.has("charging_only") && o.get("charging_only").getAsBoolean());
        }
    }

    // === estado de simulacion ===

    private final Config cfg;
    private final RandomSource rng = RandomSource.create();

    /** Angulo base, radio base y dimensiones por aliento. */
    private final float[] ang = new float[CAP];
    private final float[] rad = new float[CAP];
    private final float[] wid = new float[CAP];
    private final float[] hei = new float[CAP];
    private final float[] age = new float[CAP];
    private final float[] life = new float[CAP];
    /** Semilla 0..63: elige la estampa y desfasa el aleteo entre alientos. */
    private final int[] seed = new int[CAP];
    /** Desfase vertical aleatorio por aliento. */
    private final float[] lift = new float[CAP];
    /** Inclinacion propia de cada aliento: hacia afuera y algo de lado. */
    private final float[] leanX = new float[CAP];
    private final float[] leanZ = new float[CAP];
    private final boolean[] live = new boolean[CAP];
    /** Buffers de orden reutilizados: de mas lejano a mas cercano a la camara. */
    private final int[] order = new int[CAP];
    private final float[] depth = new float[CAP];

    /** Color principal (color del vertice) y color de sombra (va en la normal). */
    private float cr, cg, cb, sr, sg, sb;
    private float growth;
    private boolean any;

    private int nextSeed;

    private FlameSheetComponent(Config cfg)
    {
        this.cfg = cfg;
    }

    @Override
    public String type()
    {
        return TYPE;
    }

    @Override
    public boolean alive()
    {
        return any;
    }

    // =========================================================================
    // Simulacion
    // =========================================================================

    private float lerp(float[] r)
    {
        // Uniform pick between r[0] and r[1]. It expects two-element arrays, as produced by
        // range().
        return r[0] + (r[1] - r[0]) * rng.nextFloat();
    }

    @Override
    public void update(AuraFrame f)
    {
        // Colores una vez por frame: color al color del vertice, shadow_color a la normal.
        float[] c = cfg.color().of(f);
        cr = c[0];
        cg = c[1];
        cb = c[2];
        float[] s = cfg.shadow().of(f);
        sr = s[0];
        sg = s[1];
        sb = s[2];
        growth = f.growth;

        // Presupuesto de grafica: con LOD se reparten menos alientos.
        float lodF = f.lod == AuraBodyMesh.LOD_FAR ? 0.35f : (f.lod == AuraBodyMesh.LOD_MID ? 0.50f : 1.0f);

        // Con charging_only los alientos solo existen mientras se carga o transforma.
        boolean on = f.active
            && f.growth > 0.05f
            && (!cfg.chargingOnly() || f.dynamics.charging || f.dynamics.transforming);

        // Alientos queridos: ninguno mientras el aura esta apagada o casi sin crecer.
        int want = on ? Math.round(cfg.count() * lodF) : 0;
        // any is rebuilt during the loop, so spawn() only sees slots with a lower index than its
        // own.
        any = false;

        for (int i = 0; i < CAP; i++)
        {
            if (live[i])
            {
                // Al apagarse, los alientos se recogen a 4x; si estaban abiertos saltan
                // directamente al inicio del plegado.
                if (on)
                {
                    age[i] += f.dt;
                }
                else
                {
                    // Breaths in the hold phase [0.25, 0.75) of their life jump to the fold start.
                    // Example: life 1.2 and age 0.5 become 0.9, then advance at 4x dt.
                    if (age[i] >= 0.25f * life[i] && age[i] < 0.75f * life[i])
                    {
                        age[i] = 0.75f * life[i]; // saltar al inicio del plegado
                    }

                    age[i] += f.dt * 4.0f;
                }

                // A slot is freed once age reaches life, and it may respawn in the same pass.
                if (age[i] >= life[i])
                {
                    live[i] = false;
                }
            }

            // Only slots below want respawn. Live slots at or above want are left to finish their
            // cycle, so a lower want thins the ring gradually.
            if (!live[i] && i < want)
            {
                spawn(f, i, want);
            }

            any |= live[i];
        }
    }

    private void spawn(AuraFrame f, int i, int want)
    {
        float s = f.powerScale * f.burstScale * f.bodyScale;
        // Angulo base en su sector + jitter: reparto uniforme que no parece rejilla.
        float sector = Mth.TWO_PI / Math.max(1, want);
        // Example: want 12 gives a sector of about 0.524 rad. The jitter is at most ±45% of a
        // sector, and since i < want the angles cover the full circle.
        ang[i] = sector * i + sector * (rng.nextFloat() - 0.5f) * 0.9f;
        rad[i] = lerp(cfg.radius()) * s;
        wid[i] = lerp(cfg.width()) * s;
        hei[i] = lerp(cfg.height()) * s;
        lift[i] = rng.nextFloat() * 0.30f * s;
        // Inclinacion hacia afuera y ligeramente a un lado, distinta por aliento.
        float out = -(0.08f + 0.08f * rng.nextFloat());
        float side = (rng.nextFloat() - 0.5f) * 0.24f;
        leanX[i] = Mth.cos(ang[i]) * out - Mth.sin(ang[i]) * side;
        leanZ[i] = Mth.sin(ang[i]) * out + Mth.cos(ang[i]) * side;
        // The & 63 keeps the seed in 0..63 even after nextSeed overflows to negative.
        seed[i] = (nextSeed++) & 63;
        age[i] = 0f;
        life[i] = lerp(cfg.life());

        // La primera carga se siembra con edad aleatoria (hasta media vida) para que
        // los alientos no nazcan todos a la vez.
        if (!any)
        {
            // The random start age applies only when no lower-index slot is live this frame.
            age[i] = rng.nextFloat() * life[i] * 0.5f;
        }

        live[i] = true;
    }

    /** Extension del aliento [0..1] por su ciclo: se alza, se mantiene y se pliega. */
    private float extent(int i)
    {
        // The phases are: rise for t < 0.25, hold at 1, fold for t > 0.75. Example: t = 0.125
        // gives sin(π/4) ≈ 0.707.
        float t = age[i] / life[i];

        if (t < 0.25f)
        {
            return Mth.sin((t / 0.25f) * Mth.HALF_PI);
        }
        else if (t > 0.75f)
        {
            return Math.max(0f, Mth.cos(((t - 0.75f) / 0.25f) * Mth.HALF_PI));
        }

        return 1f;
    }

    /** Aleteo vivo: la altura respira despacio (~0.9 rad/s), desfasada por aliento. */
    private float breath(int i)
    {
        // The range is 0.84..1.0 of the height.
        return 0.92f + 0.08f * Mth.sin(age[i] * 0.9f + seed[i] * 1.3f);
    }

    // =========================================================================
    // Render
    // =========================================================================

    @Override
    public void submit(AuraFrame f, PoseStack pose)
    {
        // Nothing is queued when no breath is live or the sheet shader is unavailable.
        if (!any || !AuraComposeShaders.sheetsAvailable())
        {
            return;
        }

        // Posicion del aura relativa a la camara.
        final float ox = (float) (f.x - f.camX);
        final float oy = (float) (f.y - f.camY);
        final float oz = (float) (f.z - f.camZ);
        final boolean bloomOk = f.bloomAllowed;
        final float fp = f.fpOpacity;
        final float s = f.powerScale * f.burstScale * f.bodyScale;
        final Quaternionf tilt = AuraTiltController.currentRotation(f.player.getId());

        // Direccion "frente" horizontal: mezcla entre la direccion aura->camara y la
        // mirada de la camara; en 1a persona solo cuenta la mirada. Los alientos de ese
        // lado se acortan y atenuan para no tapar la vista.
        float fx = -ox;
        float fz = -oz;
        float fl = Mth.sqrt(fx * fx + fz * fz);
        // Smoothstep over horizontal camera distance from 0.4 to 2.0 blocks. Example: 1.2 blocks
        // gives 0.5 before and after smoothing.
        float camW = f.selfFirstPerson ? 0f : Mth.clamp((fl - 0.4f) / 1.6f, 0f, 1f);
        camW = camW * camW * (3f - 2f * camW);
        Vector3f look = Minecraft.getInstance().gameRenderer.getMainCamera().getLookVector();
        float lx = look.x(), lz = look.z();
        float ll = Mth.sqrt(lx * lx + lz * lz);
        // Looking straight up or down leaves no horizontal look, so +Z is used instead.
        if (ll < 1e-4f)
        {
            lx = 0f;
            lz = 1f;
            ll = 1f;
        }
        lx /= ll;
        lz /= ll;
        if (fl > 1e-4f)
        {
            fx /= fl;
            fz /= fl;
        }
        else
        {
            fx = lx;
            fz = lz;
        }
        // At camW 0.5, opposite directions can cancel, so the near-zero check below falls back to
        // the look direction.
        fx = fx * camW + lx * (1f - camW);
        fz = fz * camW + lz * (1f - camW);
        fl = Mth.sqrt(fx * fx + fz * fz);
        if (fl < 1e-4f)
        {
            fx = lx;
            fz = lz;
            fl = 1f;
        }
        fx /= fl;
        fz /= fl;
        final float frontX = fx, frontZ = fz;
        // In first person camW is 0, so the front is purely the look direction at full weight.
        float frontW = f.selfFirstPerson ? 1f : camW;

        // Orden de lejos a cerca por distancia horizontal a la camara (insercion simple).
        int n = 0;

        for (int i = 0; i < CAP; i++)
        {
            if (!live[i])
            {
                continue;
            }

            float px = Mth.cos(ang[i]) * rad[i] + ox;
            float pz = Mth.sin(ang[i]) * rad[i] + oz;
            float d = px * px + pz * pz;
            int j = n++;

            // Insertion sort, descending by squared horizontal distance, so the farthest breath is
            // drawn first. Only the order matters, so no sqrt is taken.
            while (j > 0 && depth[j - 1] < d)
            {
                depth[j] = depth[j - 1];
                order[j] = order[j - 1];
                j--;
            }

            depth[j] = d;
            order[j] = i;
        }

        // The lambda reads order[0..count) and the slot arrays when it runs, not as a copy taken
        // here.
        final int count = n;

        final float time = f.seconds;
        // Arrastre por movimiento: velocidad del jugador en bloques/s, en sentido opuesto,
        // escalada a 0.1 y acotada a 1.4·s.
        double dvx = (f.player.getX() - f.player.xo) * 20.0;
        double dvy = (f.player.getY() - f.player.yo) * 20.0;
        double dvz = (f.player.getZ() - f.player.zo) * 20.0;
        float dx = (float) -dvx * 0.10f;
        float dy = (float) -dvy * 0.10f;
        float dz = (float) -dvz * 0.10f;
        float dl = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        float dMax = 1.4f * s;

        if (dl > dMax)
        {
            float k = dMax / dl;
            dx *= k;
            dy *= k;
            dz *= k;
        }

        final float dragX = dx, dragY = dy, dragZ = dz;

        KiVfxFrameQueue.submitAura(pose, new Vec3(ox, oy, oz), (ps, buffers) ->
        {
            final boolean bloom = KiVfxFrameQueue.bloomPass();

            // In the bloom pass, alpha is scaled by cfg.bloom. That value is only clamped at 0, so
            // it can exceed 1.
            if (bloom && (!bloomOk || cfg.bloom() <= 0f))
            {
                return;
            }

            float weight = bloom ? cfg.bloom() : 1f;
            // Alfa base: alpha de config, peso de la pasada, crecimiento y opacidad en 1a persona.
            float a = cfg.alpha() * weight * growth * fp;

            // The whole pass is skipped when the base alpha is at most 0.01.
            if (a <= 0.01f)
            {
                return;
            }

            VertexConsumer vc = buffers.getBuffer(AuraComposeShaders.sheets());
            Matrix4f m = ps.last().pose();
            final Vector3f b = new Vector3f();
            final Vector3f top = new Vector3f();
            final Vector3f tip = new Vector3f();
            final Vector3f radial = new Vector3f();

            // En modo LIGHT las coordenadas v se desplazan 2 filas.
            float vOff = cfg.mode() == Mode.LIGHT ? 2f : 0f;

            for (int k = 0; k < count; k++)
            {
                int i = order[k];
                float e = extent(i);

                if (e <= 0.01f)
                {
                    continue;
                }

                float ca = Mth.cos(ang[i]);
                float sa = Mth.sin(ang[i]);
                // Peso de frente: 1 para los alientos del lado que mira a la camara.
                float front = Mth.clamp((ca * frontX + sa * frontZ - 0.15f) / 0.6f, 0f, 1f) * frontW;
                // Altura con aleteo; en el frente, mas bajos y con alfa `front`.
                float h = hei[i] * breath(i) * Mth.lerp(front, 1f, 0.55f);
                float al = a * e * Mth.lerp(front, 1f, cfg.front());

                // Direccion del aliento (inclinacion + tilt) frente a la direccion a la camara.
                tip.set(leanX[i], 1f, leanZ[i]);
                if (tilt != null)
                {
                    tilt.transform(tip);
                }
                float tl = tip.length();
                // 3D distance from the aura to the camera, used to normalise facing.
                float cl = Mth.sqrt(ox * ox + oy * oy + oz * oz);
                float away = 0f;

                if (tl > 1e-4f && cl > 1e-4f)
                {
                    // facing is the cosine between the tip direction and the direction toward the
                    // camera.
                    float facing = (-tip.x * ox - tip.y * oy - tip.z * oz) / (tl * cl);
                    if (tilt != null)
                    {
                        // Con tilt, los alientos que apuntan hacia la camara se acortan y atenuan.
                        float upright = Math.max(0f, -oy / cl);
                        float toward = Mth.clamp((facing - upright - 0.15f) / 0.50f, 0f, 1f);
                        h *= Mth.lerp(toward, 1f, 0.40f);
                        al *= Mth.lerp(toward, 1f, 0.55f);
                    }
                }
                if (al <= 0.01f)
                {
                    continue;
                }

                // Base (retrasada en el frente, elevada por `lift`) y punta inclinada sobre ella.
                b.set(ca * rad[i] - frontX * 0.30f * s * frontW, cfg.base() * s * (1f - away) + lift[i], sa * rad[i] - frontZ * 0.30f * s * frontW);
                top.set(b.x + leanX[i] * h,
                        b.y + h,
                        b.z + leanZ[i] * h);

                if (tilt != null)
                {
                    // Base and top are built untilted and then rotated about the pivot. tip above
                    // was only a direction, so it used a plain transform.
                    AuraTiltController.rotateAboutPivot(tilt, b);
                    AuraTiltController.rotateAboutPivot(tilt, top);
                }

                // Eje base->punta y punto medio, relativos a la camara.
                float bx = ox + b.x, by = oy + b.y, bz = oz + b.z;
                float tx = ox + top.x, ty = oy + top.y, tz = oz + top.z;
                float ax = tx - bx, ay = ty - by, az = tz - bz;
                float mx = (bx + tx) * 0.5f, my = (by + ty) * 0.5f, mz = (bz + tz) * 0.5f;
                float axisLen = Mth.sqrt(ax * ax + ay * ay + az * az);
                float ml = Mth.sqrt(mx * mx + my * my + mz * mz);

                if (axisLen < 1e-5f || ml < 1e-5f)
                {
                    continue;
                }

                // Cuanto se alinea el eje con la linea de vista (1 = de punta a la camara).
                float along = Math.abs(ax * mx + ay * my + az * mz) / (axisLen * ml);
                // Por encima de openFrom la lamina pasa a abrirse en el plano radial.
                float spread = Mth.clamp((along - cfg.openFrom()) / (0.97f - cfg.openFrom()), 0f, 1f);
                // Direccion lateral de la lamina: perpendicular al eje y a la linea de vista.
                float rx = ay * mz - az * my;
                float ry = az * mx - ax * mz;
                float rz = ax * my - ay * mx;
                float rl = Mth.sqrt(rx * rx + ry * ry + rz * rz);
                if (rl > 1e-5f)
                {
                    rx /= rl;
                    ry /= rl;
                    rz /= rl;
                }
                else
                {
                    rx = 0f;
                    ry = 0f;
                    rz = 0f;
                }
                if (spread > 0f)
                {
                    // Mezcla hacia la tangente del anillo, orientada del mismo lado.
                    radial.set(-sa, 0f, ca);
                    if (tilt != null)
                    {
                        tilt.transform(radial);
                    }
                    // Flipping the tangent onto the same side as the lateral vector keeps the
                    // blend from cancelling or mirroring the sheet.
                    if (radial.x * rx + radial.y * ry + radial.z * rz < 0f)
                    {
                        radial.negate();
                    }
                    float kd = rl > 1e-5f ? spread : 1f;
                    rx = rx * (1f - kd) + radial.x * kd;
                    ry = ry * (1f - kd) + radial.y * kd;
                    rz = rz * (1f - kd) + radial.z * kd;
                    float wl = Mth.sqrt(rx * rx + ry * ry + rz * rz);
                    if (wl < 1e-5f)
                    {
                        continue;
                    }
                    rx /= wl;
                    ry /= wl;
                    rz /= wl;
                }
                // Desvanecer los alientos vistos casi exactamente de punta.
                al *= 1f - Mth.clamp((along - 0.985f) / 0.015f, 0f, 1f);
                if (al <= 0.01f)
                {
                    continue;
                }
                // Arrastre sin la componente que iria contra el eje del aliento.
                float dot = (dragX * ax + dragY * ay + dragZ * az) / axisLen;
                float pull = Math.min(dot, 0f) / axisLen;
                float sdx = dragX - ax * pull;
                float sdy = dragY - ay * pull;
                float sdz = dragZ - az * pull;
                float hw = wid[i] * 0.5f;
                // u empaqueta la semilla (0..63) y el nivel de blanco (0..7) en pasos de 64.
                float packed = seed[i] + 64f * Math.round(cfg.white() * 7f);
                float u0 = packed;
                float u1 = packed + 0.999f;

                // Tira de SEG tramos con ondulacion lateral, arrastre cuadratico y perfil de ancho.
                float px0 = 0f, py0 = 0f, pz0 = 0f, w0 = 0f;

                // SEG + 1 rows give SEG quads. Each quad joins the previous row to the current
                // one, so row 0 is only stored.
                for (int r = 0; r <= SEG; r++)
                {
                    float t = r / (float) SEG;
                    float ph = seed[i] * 1.7f;
                    // Sway is multiplied by t, so the base stays put and the tip moves most.
                    float sway = (Mth.sin(t * 2.6f - time * 1.1f + ph) * 0.12f
                                + Mth.sin(t * 5.3f - time * 1.7f + ph * 0.6f) * 0.05f) * wid[i] * t;
                    float t2 = t * t;
                    float px1 = bx + ax * t + rx * sway + sdx * t2;
                    float py1 = by + ay * t + ry * sway + sdy * t2;
                    float pz1 = bz + az * t + rz * sway + sdz * t2;
                    // Perfil de ancho: crece desde la base y se estrecha hacia la punta.
                    float w = hw * (t < 0.4f ? 0.45f + 0.55f * Mth.sin((t / 0.4f) * Mth.HALF_PI)
                                             : Mth.lerp((t - 0.4f) / 0.6f, 1.0f, 0.35f));

                    if (r > 0)
                    {
                        float tp = (r - 1) / (float) SEG;
                        // The winding is left-bottom, right-bottom, right-top, left-top. The
                        // normal carries the shadow colour, not a surface normal.
                        vc.addVertex(m, px0 - rx * w0, py0 - ry * w0, pz0 - rz * w0)
                            .setUv(u0, vOff + tp).setColor(cr, cg, cb, al).setNormal(sr, sg, sb);
                        vc.addVertex(m, px0 + rx * w0, py0 + ry * w0, pz0 + rz * w0)
                            .setUv(u1, vOff + tp).setColor(cr, cg, cb, al).setNormal(sr, sg, sb);
                        vc.addVertex(m, px1 + rx * w, py1 + ry * w, pz1 + rz * w)
                            .setUv(u1, vOff + t).setColor(cr, cg, cb, al).setNormal(sr, sg, sb);
                        vc.addVertex(m, px1 - rx * w, py1 - ry * w, pz1 - rz * w)
                            .setUv(u0, vOff + t).setColor(cr, cg, cb, al).setNormal(sr, sg, sb);
                    }
                    px0 = px1;
                    py0 = py1;
                    pz0 = pz1;
                    w0 = w;
                }
            }
        });
    }
}

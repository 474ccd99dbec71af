package com.beltatix.zenkai.client.kiweapon;

import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiRibbon;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxFrameQueue;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxRenderTypes;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

/**
 * Estela de cuchilla del Ki Weapon: cinta entre la punta y la base de la hoja, en dos pasadas
 * (cinta suave + núcleo brillante), que se desvanece con la edad de cada muestra.
 */
public final class KiWeaponTrail {
    private KiWeaponTrail() {}

    /**
     * The deque keeps the newest sample first. Time uses the same units as the `now` passed in.
     */
    private record Sample(Vec3 tip, Vec3 base, float time) {}

    private static final float LIFE = 7f;
    private static final float STROKE_GAP = 1.6f;
    private static final double MIN_STEP = 0.012d;

    // Estelas en espacio mundo, una por entidad.
    private static final Map<Integer, ArrayDeque<Sample>> WORLD = new HashMap<>();
    // Estela de MANO (frame local).
    private static final ArrayDeque<Sample> HAND = new ArrayDeque<>();

    /** Un punto de la estela de una cuchilla. */
    public static void add(int entityId, Vec3 tipWorld, Vec3 baseWorld, float now) {
        push(WORLD.computeIfAbsent(entityId, id -> new ArrayDeque<>()), tipWorld, baseWorld, now);
    }

    /** Un punto de la estela de MANO. */
    public static void addHand(Vec3 tip, Vec3 base, float now) {
        push(HAND, tip, base, now);
    }

    private static void push(ArrayDeque<Sample> dq, Vec3 tip, Vec3 base, float now) {
        Sample head = dq.peekFirst();
        if (head != null) {
            // A pause longer than STROKE_GAP drops the old stroke, so two strokes are never
            // bridged by one ribbon.
            if (now - head.time() > STROKE_GAP) dq.clear(); // pausa = trazo nuevo
            else if (head.tip().distanceToSqr(tip) < MIN_STEP * MIN_STEP) return;
        }
        // Newest at the head, so live() trims expired samples from the tail.
        dq.addFirst(new Sample(tip, base, now));
    }

    private static List<Sample> live(ArrayDeque<Sample> dq, float now) {
        while (!dq.isEmpty() && now - dq.peekLast().time() > LIFE) dq.pollLast();
        // A copy, because the queued draw lambda runs later while the deque keeps changing.
        return new ArrayList<>(dq);
    }

    /** Borrado de mundo/logout (arrastraría la estela de sesión a otra). */
    public static void clear() {
        WORLD.clear();
        HAND.clear();
    }

    /** Encola la estela en espacio MUNDO de una entidad para dibujarla en el frame. */
    public static void submitWorld(int entityId, float now, Vec3 cam, int rgb) {
        ArrayDeque<Sample> dq = WORLD.get(entityId);
        if (dq == null) return;
        List<Sample> samples = live(dq, now);
        // Empty entity trails are removed so the map does not keep dead entity ids.
        if (dq.isEmpty()) WORLD.remove(entityId);
        // A ribbon needs at least two samples.
        if (samples.size() < 2) return;
        Vec3 near = samples.get(0).tip().subtract(cam); // punta más reciente relativa a la cámara
        KiVfxFrameQueue.submit(new PoseStack(), near, (ps, buf) -> draw(buf, ps.last(), samples, cam, now, rgb));
    }

    /** Estela de MANO: misma lógica, en frame local. */
    public static void drawHand(MultiBufferSource.BufferSource buf, float now, int rgb) {
        List<Sample> samples = live(HAND, now);
        if (samples.size() < 2) return;
        draw(buf, new PoseStack().last(), samples, Vec3.ZERO, now, rgb);
    }

    /** Imprime la estela: cinta suave + núcleo brillante. {@code origin} se resta a las posiciones
     *  de las muestras. */
    private static void draw(MultiBufferSource.BufferSource buf, PoseStack.Pose mat, List<Sample> samples,
                             Vec3 origin, float now, int rgb) {
        if (!KiVfxRenderTypes.available()) return;
        float r = ((rgb >> 16) & 0xFF) / 255f, g = ((rgb >> 8) & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
        // Pasada 1: cinta suave punta-base, alfa con caída cuadrática por edad.
        int n = samples.size();
        List<Vec3> tips = new ArrayList<>(n), bases = new ArrayList<>(n), cores = new ArrayList<>(n);
        float[] alpha = new float[n];
        for (int i = 0; i < n; i++) {
            Sample s = samples.get(i);
            tips.add(s.tip());
            bases.add(s.base());
            // Núcleo: desde la punta hasta el 35% del camino hacia la base.
            cores.add(s.tip().add(s.base().subtract(s.tip()).scale(0.35d)));
            // Age is normalized to 0..1 over LIFE. Alpha = 0.85 × (1 − age)²; at half life this
            // gives 0.2125.
            float age = Math.min(1f, Math.max(0f, (now - s.time()) / LIFE));
            float fade = 1f - age;
            alpha[i] = 0.85f * fade * fade;
        }
        RenderType soft = KiVfxRenderTypes.soft(KiVfxRenderTypes.TRAIL_TEXTURE);
        KiRibbon.surface(buf.getBuffer(soft), mat, tips, bases, alpha, origin, r, g, b);
        // The soft pass is flushed before the glow buffer is requested, so the passes draw in
        // order.
        buf.endBatch(soft);
        // Pasada 2: núcleo brillante junto a la punta, color aclarado hacia el blanco y 70% del alfa.
        RenderType glow = KiVfxRenderTypes.glow(KiVfxRenderTypes.TRAIL_TEXTURE);
        VertexConsumer core = buf.getBuffer(glow);
        // Moves 55% of the way to white, e.g. a channel of 0.2 becomes 0.64.
        float cr = r + (1f - r) * 0.55f, cg = g + (1f - g) * 0.55f, cb = b + (1f - b) * 0.55f;
        float[] coreAlpha = new float[n];
        for (int i = 0; i < n; i++) coreAlpha[i] = alpha[i] * 0.7f;
        KiRibbon.surface(core, mat, tips, cores, coreAlpha, origin, cr, cg, cb);
        buf.endBatch(glow);
    }
}

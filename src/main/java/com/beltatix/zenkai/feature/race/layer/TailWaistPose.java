package com.beltatix.zenkai.feature.race.layer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.beltatix.zenkai.Zenkai;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Tail pose read once from an animation clip and blended in by a static weight shared by every
 * model.
 */
public final class TailWaistPose {
    private TailWaistPose() {}

    /** Animación de la que se toma la pose de la cola agarrada a la cintura. */
    private static final ResourceLocation ANIM =
            ResourceLocation.fromNamespaceAndPath("zenkai", "animations/tail_loose.animation.json");
    private static final String CLIP = "misc.waist";

    /** Amplitud/periodo de la oscilación de la punta. */
    private static final String TIP = "tail_tip";
    private static final float TIP_SWAY_DEG = 6f;
    private static final float TIP_SWAY_PERIOD_S = 4f;

    /** Orden de la cadena (cadera a punta). */
    private static final String[] CHAIN = {"tail_base", "tail_01", "tail_02", "tail_03", "tail_04",
            "tail_05", "tail_06", "tail_07", "tail_tip"};

    /** Ticks para que la cola rodee la cintura (rampa). */
    private static final float WRAP_TICKS = 14f;
    /** Arrastre de la punta: los segmentos más alejados de la base entran más tarde. */
    private static final float WRAP_SPREAD = 0.6f;
    /** Peso compartido (0→1) de envolver/desenvolver la cola. */
    static float weight = 0f;

    /** Estado de rampa por jugador: peso actual (NaN=sin inicializar) y último instante procesado. */
    private static final class State {
        /**
         * NaN marks a state never used, so the first call jumps to the target instead of ramping.
         */
        float w = Float.NaN;
        float lastTime;
    }
    private static final Map<UUID, State> STATES = new WeakHashMap<>();

    /** pose[boneName] = {pitch, yaw, roll} en radianes; vacío si no hay animación. */
    private static Map<String, float[]> pose;

    private static Map<String, float[]> pose() {
        // The map is cached even when empty, so a missing or unreadable file is not retried until
        // clear().
        if (pose != null) return pose;
        Map<String, float[]> out = new HashMap<>();
        var res = Minecraft.getInstance().getResourceManager().getResource(ANIM);
        if (res.isPresent()) {
            try (BufferedReader r = res.get().openAsReader()) {
                JsonObject clip = JsonParser.parseReader(r).getAsJsonObject()
                        .getAsJsonObject("animations").getAsJsonObject(CLIP);
                JsonObject bones = clip.getAsJsonObject("bones");
                for (var e : bones.entrySet()) {
                    var rot = e.getValue().getAsJsonObject().getAsJsonObject("rotation");
                    // Se niegan pitch y yaw para pasarlas a la convención de los huesos.
                    var v = rot.entrySet().iterator().next().getValue().getAsJsonObject().getAsJsonArray("vector");
                    out.put(e.getKey(), new float[]{
                            (float) Math.toRadians(-v.get(0).getAsDouble()),
                            (float) Math.toRadians(-v.get(1).getAsDouble()),
                            (float) Math.toRadians( v.get(2).getAsDouble())});
                }
            } catch (Exception ex) {
                // On a parse failure the bones already read stay in the map and that partial map
                // is cached.
                Zenkai.LOGGER.warn("[Zenkai] No se pudo leer la pose de la cola en la cintura: {}", ex.toString());
            }
        }
        pose = out;
        return pose;
    }

    /**
     * Forces the clip to be read again on the next apply.
     */
    public static void clear() { pose = null; }

    /**
     * Avanza la rampa de envoltura hacia si el jugador está agarrado y devuelve su peso (0→1).
     */
    public static float weightFor(Player player, boolean waist, float partialTick) {
        State s = STATES.computeIfAbsent(player.getUUID(), k -> new State());
        float now = player.tickCount + partialTick;
        float target = waist ? 1f : 0f;
        if (Float.isNaN(s.w)) {
            s.w = target; // primera llamada: sin rampa
        } else {
            // Elapsed time is capped at 5 ticks per call, so one call moves at most 5/14 of the
            // ramp. Time going backwards gives no step. A full 0→1 ramp takes 14 ticks.
            float step = Mth.clamp(now - s.lastTime, 0f, 5f) / WRAP_TICKS;
            // Steps toward the target without overshooting it.
            s.w = s.w < target ? Math.min(target, s.w + step) : Math.max(target, s.w - step);
        }
        s.lastTime = now;
        return s.w;
    }

    /**
     * Ciñe toda la cola a la cintura según el peso compartido. Si no hay peso solo reancla la base.
     */
    static void apply(GeoLayerArmorModel model, double animationTick) {
        // Reancla siempre la base a su posición inicial.
        var tbBase = model.getBone("tail_base").orElse(null);
        if (tbBase != null) {
            var r = tbBase.getInitialSnapshot();
            tbBase.updatePosition(r.getOffsetX(), r.getOffsetY(), r.getOffsetZ());
        }

        // With no weight only the base is re-anchored. The other segments keep their animated
        // rotation.
        if (weight <= 0f) return;

        Map<String, float[]> pose = pose();
        for (int i = 0; i < CHAIN.length; i++) {
            float[] a = pose.get(CHAIN[i]);
            var bone = model.getBone(CHAIN[i]).orElse(null);
            // Bones missing from the clip or from the model are skipped.
            if (a == null || bone == null) continue;
            // La punta se queda atrás: cada segmento entra según su posición (base 0 → punta WRAP_SPREAD)
            // y se suaviza con smoothstep.
            float k = link(i);
            if (k <= 0f) continue;
            var rest = bone.getInitialSnapshot();
            // Oscilación suave solo en la punta, sobre el eje Y.
            float sway = 0f;
            if (TIP.equals(CHAIN[i])) {
                // Animation ticks to seconds at 20 per second: a 4 s period means one sway cycle
                // every 80 ticks, up to 6 degrees.
                double t = animationTick / 20.0;
                sway = -(float) (TIP_SWAY_DEG * Math.PI / 180.0)
                        * (float) Math.sin(2 * Math.PI * t / TIP_SWAY_PERIOD_S);
            }
            // Blends from the current animated rotation toward rest plus clip pose by k, so k=1
            // replaces the animation entirely.
            bone.setRotX(Mth.lerp(k, bone.getRotX(), rest.getRotX() + a[0]));
            bone.setRotY(Mth.lerp(k, bone.getRotY(), rest.getRotY() + a[1] + sway));
            bone.setRotZ(Mth.lerp(k, bone.getRotZ(), rest.getRotZ() + a[2]));
        }
    }

    /** Arrastre + suavizado: avance 0→1 de un segmento según el peso y su posición en la cadena. */
    private static float link(int i) {
        // Start goes from 0 at the base to 0.6 at the tip. Scaling the weight by 1.6 lets the tip
        // reach 1 exactly at weight 1. Example: weight 0.5 gives base 0.8, tip 0.2.
        float start = WRAP_SPREAD * i / (CHAIN.length - 1);
        float k = Mth.clamp(weight * (1f + WRAP_SPREAD) - start, 0f, 1f);
        // Example: k=0.25 gives about 0.16, and k=0.5 stays 0.5.
        return k * k * (3f - 2f * k); // smoothstep: entra y frena sin corte
    }
}

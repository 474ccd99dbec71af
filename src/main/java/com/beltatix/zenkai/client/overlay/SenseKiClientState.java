package com.beltatix.zenkai.client.overlay;

import com.beltatix.zenkai.feature.combat.SenseKiMode;
import com.beltatix.zenkai.feature.sense.SenseKiDataPacket;
import com.beltatix.zenkai.feature.skills.SkillEffects;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Lo que el sentido del ki deja ver al cliente, a partir de cada {@link SenseKiDataPacket}: las
 * presencias (suavizadas en {@link SenseKiPresence}), su nivel de detalle y los grupos densos que
 * se dibujan como un solo cúmulo, y la lectura del objetivo fijado.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class SenseKiClientState {

    private SenseKiClientState() {}

    /** Un grupo denso de presencias sencillas: su centro, cuántas y la mayor fuerza. */
    public record Cluster(double x, double y, double z, int count, int maxStrength) {}

    /** Presencias con todo el detalle, y con detalle medio; el resto, sencillas. */
    private static final int FULL_MAX = 3, MEDIUM_MAX = 5;
    /** Radio (bloques) y tamaño mínimo de un cúmulo. */
    private static final double CLUSTER_RADIUS = 4.0;
    private static final int CLUSTER_MIN = 3;
    /** Sin escaneos durante dos periodos, el sentido se da por apagado. */
    private static final long STALE_NANOS = 2 * SenseKiPresence.SCAN_NANOS;

    private static final Map<Integer, SenseKiPresence> PRESENCES = new HashMap<>();
    private static List<SenseKiPresence> selected = List.of();
    private static List<Cluster> clusters = List.of();
    private static @Nullable SenseKiDataPacket.TargetReading reading;
    private static long lastScanNanos = -1L, onSinceNanos = -1L;

    /** Un escaneo del servidor: refresca, crea y da por perdidas presencias, y reparte el detalle. */
    public static synchronized void onData(SenseKiDataPacket pkt) {
        long now = System.nanoTime();
        if (mode() == SenseKiMode.OFF) onSinceNanos = now;
        lastScanNanos = now;
        reading = pkt.reading();
        Set<Integer> seen = new HashSet<>();
        for (SenseKiDataPacket.Entry e : pkt.entries()) {
            seen.add(e.entityId());
            SenseKiPresence p = PRESENCES.get(e.entityId());
            if (p == null) PRESENCES.put(e.entityId(), new SenseKiPresence(e, now));
            else p.update(e, now);
        }
        for (SenseKiPresence p : PRESENCES.values()) {
            if (!seen.contains(p.id) && p.lostNanos < 0L) p.lostNanos = now;
        }
        PRESENCES.values().removeIf(p -> p.expired(now));
        assignTiers();
    }

    /** Por importancia: amenazas, luego más fuerza, luego más cerca. */
    private static void assignTiers() {
        var me = Minecraft.getInstance().player;
        List<SenseKiPresence> all = new ArrayList<>(PRESENCES.values());
        all.sort(Comparator.comparing((SenseKiPresence p) -> !p.entry.has(32))
                .thenComparing(p -> -p.entry.strength())
                .thenComparingDouble(p -> me == null ? 0 : me.distanceToSqr(p.feetX(), p.feetY(), p.feetZ())));
        List<SenseKiPresence> simple = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            SenseKiPresence p = all.get(i);
            p.tier = i < FULL_MAX ? SenseKiPresence.Tier.FULL
                    : i < FULL_MAX + MEDIUM_MAX ? SenseKiPresence.Tier.MEDIUM : SenseKiPresence.Tier.SIMPLE;
            if (p.tier == SenseKiPresence.Tier.SIMPLE) simple.add(p);
        }
        // Sencillas muy juntas: un cúmulo en su centro en vez de cada una.
        List<Cluster> found = new ArrayList<>();
        Set<SenseKiPresence> used = new HashSet<>();
        for (SenseKiPresence seed : simple) {
            if (used.contains(seed)) continue;
            List<SenseKiPresence> group = new ArrayList<>();
            for (SenseKiPresence q : simple) {
                if (used.contains(q)) continue;
                double dx = q.feetX() - seed.feetX(), dy = q.feetY() - seed.feetY(), dz = q.feetZ() - seed.feetZ();
                if (dx * dx + dy * dy + dz * dz <= CLUSTER_RADIUS * CLUSTER_RADIUS) group.add(q);
            }
            if (group.size() < CLUSTER_MIN) continue;
            double x = 0, y = 0, z = 0;
            int max = 0;
            for (SenseKiPresence q : group) {
                used.add(q);
                q.tier = SenseKiPresence.Tier.CLUSTERED;
                x += q.feetX();
                y += q.feetY() + q.entry.height() * 0.55;
                z += q.feetZ();
                max = Math.max(max, q.entry.strength());
            }
            int n = group.size();
            found.add(new Cluster(x / n, y / n, z / n, n, max));
        }
        all.removeIf(p -> p.tier == SenseKiPresence.Tier.CLUSTERED);
        selected = List.copyOf(all);
        clusters = List.copyOf(found);
    }

    /** Encendido mientras lleguen escaneos. */
    public static SenseKiMode mode() {
        return lastScanNanos >= 0L && System.nanoTime() - lastScanNanos < STALE_NANOS ? SenseKiMode.ON : SenseKiMode.OFF;
    }

    /** Nivel de Sentir el Ki del jugador local. */
    public static int level() { return SkillEffects.senseLevel(Minecraft.getInstance().player); }

    /** 0..1 desde que el sentido se encendió. */
    public static float fadeIn() {
        if (mode() == SenseKiMode.OFF) return 0f;
        return Math.min(1f, (System.nanoTime() - onSinceNanos) / (float) SenseKiPresence.FADE_IN_NANOS);
    }

    /** Presencias sueltas por importancia: la primera es la más importante. */
    public static synchronized List<SenseKiPresence> selected() {
        long now = System.nanoTime();
        if (PRESENCES.values().removeIf(p -> p.expired(now))) assignTiers();
        return selected;
    }

    public static List<Cluster> clusters() { return clusters; }

    /** La entidad está entre las presencias percibidas ahora. */
    public static synchronized boolean isSensed(int entityId) {
        SenseKiPresence p = PRESENCES.get(entityId);
        return p != null && p.lostNanos < 0L;
    }

    public static synchronized @Nullable SenseKiDataPacket.Entry entry(int entityId) {
        SenseKiPresence p = PRESENCES.get(entityId);
        return p == null ? null : p.entry;
    }

    public static @Nullable SenseKiDataPacket.TargetReading reading() {
        return mode() == SenseKiMode.OFF ? null : reading;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        synchronized (SenseKiClientState.class) {
            PRESENCES.clear();
            selected = List.of();
            clusters = List.of();
            reading = null;
            lastScanNanos = -1L;
        }
    }
}

package com.beltatix.zenkai.client.overlay;

import com.beltatix.zenkai.feature.sense.SenseKiDataPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * One tracked ki source's smoothed, interpolated presence state.
 * <p>
 * {@code cx/cy/cz} is the position AS OF THE LAST SNAPSHOT and {@code px/py/pz} is where the
 * renderer had drawn at the moment that snapshot arrived; each frame the position sits at
 * {@code lerp(prev, cur, t)} with {@code t = ageSinceSnapshot / SCAN_NANOS}, clamped to 1, so the
 * target traverses the gap to the current sample in one scan period.
 * <p>
 * Lifecycle: a presence is created when its entity appears, refreshed on every present scan, and
 * marked lost when it goes missing — it is removed only once {@link #FADE_OUT_NANOS} has elapsed,
 * so it fades out instead of vanishing.
 */
public final class SenseKiPresence {

    /** One scan period: each snapshot is eased toward over this span. */
    static final long SCAN_NANOS = 500_000_000L;
    /** Fade-in duration. */
    static final long FADE_IN_NANOS = 300_000_000L;
    /** Fade-out duration. */
    static final long FADE_OUT_NANOS = 450_000_000L;
    /** How recent a strength rise must be to still count as recent. */
    static final long RECENT_NANOS = 3_000_000_000L;

    final int id;
    SenseKiDataPacket.Entry entry;

    private double px, py, pz;   // position as of the last snapshot's arrival — where easing starts
    private double cx, cy, cz;   // position at the last snapshot — where we ease toward
    private long snapNanos;    // wall-clock when the latest snapshot landed — the interpolation epoch
    final long firstSeenNanos;

    public enum Tier {
        FULL,
        MEDIUM,
        SIMPLE,
        CLUSTERED
    }

    /** -1 while present; otherwise the moment it first went missing (fade-out epoch). */
    long lostNanos = -1L;
    /** -1 while not flagged as a threat; otherwise the moment the threat flag first appeared. */
    long threatSinceNanos = -1L;
    /** Last instant this source's strength rose. */
    long strengthRoseNanos = -1L;
    /** Per-source phase (0..1) for staggered, non-mechanical motion. */
    final float phase;
    Tier tier = Tier.SIMPLE;
    /** Anchor height as a fraction of the body height. */
    private static final double ANCHOR_HEIGHT = 0.55;

    SenseKiPresence(SenseKiDataPacket.Entry e, long now) {
        this.id = e.entityId();
        this.entry = e;
        this.px = this.cx = e.x();
        this.py = this.cy = e.y();
        this.pz = this.cz = e.z();
        this.snapNanos = now;
        this.firstSeenNanos = now;
        // A stable per-source 0..1 phase from the entity id — never a fixed value, or every target's
        // motion would beat in lockstep.
        this.phase = (Mth.murmurHash3Mixer(id) & 0xFFFF) / 65536f;
        if (e.has(32)) { // threat flag
            this.threatSinceNanos = now;
        }
    }

    /** Adopt a fresh snapshot: the position we had drawn becomes the new interpolation start, and
     * {@code e} becomes the target to ease toward over the coming scan. */
    void update(SenseKiDataPacket.Entry e, long now) {
        // Catch up to what was actually drawn (the interpolated point), so the new easing starts
        // exactly where the previous one left off.
        double t = lerpT(now);
        // With t clamped to 1, a snapshot arriving after a full scan starts the new ease exactly
        // at the old target. At 250 ms t is 0.5, so it starts halfway along the old path.
        px = Mth.lerp(t, px, cx); py = Mth.lerp(t, py, cy); pz = Mth.lerp(t, pz, cz);
        cx = e.x(); cy = e.y(); cz = e.z();
        snapNanos = now;
        // This must run before entry is replaced below, since it compares against the previous
        // snapshot's strength.
        if (e.strength() > entry.strength()) strengthRoseNanos = now;
        boolean threat = e.has(32); // threat flag
        // A threat that persists keeps its original start time. Only a snapshot without the flag
        // resets it.
        if (threat && threatSinceNanos < 0L) {
            threatSinceNanos = now;
        } else if (!threat) {
            threatSinceNanos = -1L;
        }
        entry = e;
        lostNanos = -1L; // present again — cancel any pending fade
    }

    /** Interpolation fraction [0..1] since the latest snapshot, over one scan period. */
    private double lerpT(long now) {
        // The clamp holds the point at the target once a scan period passes without a new
        // snapshot, rather than extrapolating. A now earlier than snapNanos yields 0.
        return Mth.clamp((now - snapNanos) / (double) SCAN_NANOS, 0.0, 1.0);
    }

    /** True once the fade-out after going missing has completed. */
    boolean expired(long now) {
        // A present source (lostNanos -1) never expires, however old it is.
        return lostNanos >= 0L && now - lostNanos >= FADE_OUT_NANOS;
    }

    /** [0..1] overall visibility: fades in on first sight, out once lost. */
    float lifeAlpha(long now) {
        // For example, 150 ms after first sight while still present this gives 0.5 * 1 = 0.5.
        float in = Mth.clamp((now - firstSeenNanos) / (float) FADE_IN_NANOS, 0f, 1f);
        float out = lostNanos < 0L ? 1f : 1f - Mth.clamp((now - lostNanos) / (float) FADE_OUT_NANOS, 0f, 1f);
        return in * out;
    }

    /** True if this source's strength rose within {@link #RECENT_NANOS}. */
    boolean recentlyRose(long now) {
        return strengthRoseNanos >= 0L && now - strengthRoseNanos < RECENT_NANOS;
    }

    /** Seconds since the threat flag appeared, or -1 while not a threat. */
    float threatSeconds(long now) {
        return threatSinceNanos < 0L ? -1f : (now - threatSinceNanos) / 1e9f;
    }

    /**
     * The visual body-centre anchor. A present, loaded, living entity is read directly at the
     * partial tick; otherwise the eased snapshot position is used.
     */
    Vec3 anchor(Minecraft mc, float partial, long now) {
        // Only a present source follows the live entity. A lost, unloaded or dead one falls back
        // to the eased snapshot, using the snapshot's own height.
        if (lostNanos < 0L && mc.level != null) {
            Entity target = mc.level.getEntity(id);
            if (target instanceof LivingEntity le && le.isAlive()) {
                return le.getPosition(partial).add(0, le.getBbHeight() * ANCHOR_HEIGHT, 0);
            }
        }
        double t = lerpT(now);
        return new Vec3(Mth.lerp(t, px, cx),
                Mth.lerp(t, py, cy) + entry.height() * ANCHOR_HEIGHT,
                Mth.lerp(t, pz, cz));
    }

    /** Feet position at the last snapshot. */
    double feetX() {
        return cx;
    }

    double feetY() {
        return cy;
    }

    double feetZ() {
        return cz;
    }
}

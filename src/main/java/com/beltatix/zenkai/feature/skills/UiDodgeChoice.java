package com.beltatix.zenkai.feature.skills;

import com.beltatix.zenkai.feature.technique.PhysicalTechnique;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side helper for choosing which dodge to play from recent strike intent.
 *
 * Each attacker's most recent strike is recorded with the striking limb (main
 * hand, off hand or leg) and, for physical techniques, the technique, via
 * {@link #noteBasicStrike} and {@link #notePhysical}. {@link #pick} looks up
 * the attacker's recorded strike together with the damage source and returns
 * the dodge that moves away from the striking limb, or a value from the fixed
 * sequence when nothing can be read.
 *
 * Time pruning: each strike carries the server tick at which it was recorded.
 * {@link #pick} ignores a strike that is too old (a basic strike after
 * {@link #BASIC_WINDOW_TICKS}, a technique after {@link #TECHNIQUE_WINDOW_TICKS}).
 */
public final class UiDodgeChoice {

    /** Strike-limb discriminator. */
    private static final int RIGHT_HAND = 0;
    private static final int LEFT_HAND = 1;
    private static final int LEG = 2;

    /** Dodge variants, as sent in {@link UiDodgeAnimPacket}. */
    public static final int LEAN_LEFT = 0;
    public static final int LEAN_RIGHT = 1;
    public static final int BACK = 2;
    public static final int DUCK = 3;
    public static final int TURN_LEFT = 4;
    public static final int TURN_RIGHT = 5;
    public static final int COUNT = 6;

    /** Neutral fallback cycle: never reads as though it knows something it doesn't. */
    private static final int[] SEQUENCE = {LEAN_LEFT, LEAN_RIGHT, TURN_LEFT, TURN_RIGHT, BACK};

    /** How long a basic strike stays relevant after it is recorded. */
    private static final int BASIC_WINDOW_TICKS = 8;

    /** Techniques get a longer, still finite, reading window. */
    private static final int TECHNIQUE_WINDOW_TICKS = 40;

    /** Lateral offset of a hand from the attacker's centre. */
    private static final double HAND_OFFSET = 0.35;
    /** Below this lateral distance a hit counts as coming from the centre. */
    private static final double CENTERED = 0.25;

    private record Strike(int limb, PhysicalTechnique tech, long tick) {}

    /**
     * Holds one entry per attacker UUID, and a newer strike replaces the older one. Entries leave
     * only through forget, so pick judges freshness by tick.
     */
    private static final Map<UUID, Strike> LAST = new ConcurrentHashMap<>();

    /**
     * Record a basic strike. A {@code DUCK} variant counts as the leg; otherwise the
     * striking hand follows from the variant and the player's main arm.
     */
    public static void noteBasicStrike(ServerPlayer sp, int variant) {
        boolean rightHanded = sp.getMainArm() == HumanoidArm.RIGHT;
        // LEAN_RIGHT maps to the off hand, and every other non-DUCK variant maps to the main hand.
        // Example: a right-handed player with LEAN_LEFT gives (false != true), so RIGHT_HAND.
        int limb = variant == DUCK ? LEG : ((variant == LEAN_RIGHT) != rightHanded ? RIGHT_HAND : LEFT_HAND);
        LAST.put(sp.getUUID(), new Strike(limb, null, sp.level().getGameTime()));
    }

    /** Record a physical technique strike, made with the player's main arm. */
    public static void notePhysical(ServerPlayer sp, PhysicalTechnique t) {
        int limb = sp.getMainArm() == HumanoidArm.RIGHT ? RIGHT_HAND : LEFT_HAND;
        LAST.put(sp.getUUID(), new Strike(limb, t, sp.level().getGameTime()));
    }

    /** Drop the player's recorded strike. */
    public static void forget(UUID id) {
        LAST.remove(id);
    }

    /**
     * Choose the dodge the defender will perform.
     *
     * @param seq monotonic per-player counter (used to step through
     *            the {@link #SEQUENCE} fallback and to alternate sides)
     */
    public static int pick(ServerPlayer victim, DamageSource src, int seq) {
        Entity attacker = src.getEntity();
        Entity direct = src.getDirectEntity();
        long now = victim.level().getGameTime();

        Strike s = attacker == null ? null : LAST.get(attacker.getUUID());
        // Example: a basic strike recorded at tick 100 still counts at tick 108 and is dropped at
        // tick 109. A technique lasts until tick 140.
        if (s != null && now - s.tick() > (s.tech() == null ? BASIC_WINDOW_TICKS : TECHNIQUE_WINDOW_TICKS)) s = null;

        // Projectile or other indirect hit: there is no striking limb to read. A Light Blade
        // is ducked; otherwise lean away from the projectile's side, or cycle if it comes head-on.
        if (direct != null && direct != attacker) {
            if (s != null && s.tech() == PhysicalTechnique.LIGHT_BLADE) return DUCK;
            double side = lateral(victim, direct.position());
            if (Math.abs(side) >= CENTERED) return away(side, false);
            return sequence(seq);
        }
        // No attacker entity: nothing to read.
        if (attacker == null) {
            return sequence(seq);
        }
        if (s != null) {
            double side = lateral(victim, handPos(attacker, s.limb()));
            // For a basic strike, a kick is ducked and a hand strike is leaned away from.
            if (s.tech() == null) return s.limb() == LEG ? DUCK : away(side, false);
            return switch (s.tech()) {
                // Committed thrusts and heavy blows: turn away from the striking hand.
                case PIERCING_THRUST, SKY_CLEAVE, HEAVY_BLOW, DASH_PUNCH -> away(side, true);
                // Chained strikes: alternate the side to lean away from.
                case CROSS_SLASH, BARRAGE -> away((seq & 1) == 0 ? side : -side, false);
                // Sweeping blades: duck.
                case LIGHT_BLADE, SPIN_SLASH -> DUCK;
                // Rising, diving and shockwave strikes: back away.
                case RISING_SLASH, DIVE, KIAI -> BACK;
                default -> away(side, false);
            };
        }
        // No fresh strike recorded: fall back to the attacker's bearing.
        double side = lateral(victim, attacker.position());
        // A bearing less than 0.25 off the victim's facing line counts as head-on and falls back
        // to the cycle.
        return Math.abs(side) >= CENTERED ? away(side, false) : sequence(seq);
    }

    private static int sequence(int seq) {
        // floorMod keeps the index within 0..4 even for a negative seq, so seq -1 gives BACK. DUCK
        // is never part of the cycle.
        return SEQUENCE[Math.floorMod(seq, SEQUENCE.length)];
    }

    private static int away(double side, boolean turn) {
        // A positive side gives LEAN_LEFT or TURN_RIGHT. A zero or negative side gives LEAN_RIGHT
        // or TURN_LEFT.
        return turn ? (side > 0 ? TURN_RIGHT : TURN_LEFT) : (side > 0 ? LEAN_LEFT : LEAN_RIGHT);
    }

    /**
     * Signed lateral offset of {@code point} from the victim, positive =
     * to the victim's right (along the victim's own right vector).
     */
    private static double lateral(Entity victim, Vec3 point) {
        Vec3 right = rightOf(victim);
        Vec3 d = point.subtract(victim.position());
        // This is a horizontal dot product, so any height difference is ignored.
        return d.x * right.x + d.z * right.z;
    }

    /**
     * Approximate world-space position of the striking limb: the attacker's
     * position, offset along the attacker's right vector for a hand.
     */
    private static Vec3 handPos(Entity attacker, int limb) {
        if (limb == LEG) return attacker.position(); // a kick comes from the body centre
        Vec3 right = rightOf(attacker);
        double k = limb == RIGHT_HAND ? HAND_OFFSET : -HAND_OFFSET;
        // Hands sit 0.35 blocks to either side along the right vector, and the left hand takes the
        // negative offset.
        return attacker.position().add(right.x * k, 0, right.z * k);
    }

    /** The entity's horizontal "right" vector from its yaw. */
    private static Vec3 rightOf(Entity e) {
        // Yaw is stored in degrees, but Mth's cos and sin take radians. Example: a yaw of 90 gives
        // the right vector (0, 0, -1).
        float yaw = e.getYRot() * Mth.DEG_TO_RAD;
        // Yaw 0 faces +Z, so the right vector is then -X.
        return new Vec3(-Mth.cos(yaw), 0, -Mth.sin(yaw));
    }

    private UiDodgeChoice() {}
}

package com.beltatix.zenkai.client.fly;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Inclinaison de vol de chaque joueur (radians) : tangage vers l'avant selon la vitesse
 * horizontale dans la direction du regard, roulis selon la vitesse de virage. Lissée à chaque
 * tick, elle revient à zéro hors vol.
 */
public final class FlightController {

    private FlightController() {}

    public record Orientation(float pitch, float roll) {
        public static final Orientation NONE = new Orientation(0f, 0f);
    }

    /** Tangage maximal (~60°) atteint à {@link #FULL_SPEED} blocs/tick. */
    private static final float MAX_PITCH = 1.05f, FULL_SPEED = 0.8f;
    /** Roulis maximal (~35°), atteint à {@link #FULL_TURN} degrés de lacet par tick. */
    private static final float MAX_ROLL = 0.6f, FULL_TURN = 12f;
    /** Part de l'écart rattrapée à chaque tick. */
    private static final float EASE = 0.25f;

    private static final class Track {
        Vec3 lastPos;
        float lastYaw, pitch, roll;
    }

    private static final Map<UUID, Track> TRACKS = new ConcurrentHashMap<>();
    private static final Map<UUID, Orientation> CURRENT = new ConcurrentHashMap<>();

    public static Orientation of(UUID id) { return CURRENT.getOrDefault(id, Orientation.NONE); }

    /** Un tick du joueur : vise l'inclinaison de son mouvement s'il vole, zéro sinon. */
    public static void tick(Player p, boolean flying) {
        Track t = TRACKS.computeIfAbsent(p.getUUID(), k -> new Track());
        Vec3 pos = p.position();
        float yaw = p.getYRot();
        float wantPitch = 0f, wantRoll = 0f;
        if (flying && t.lastPos != null) {
            Vec3 d = pos.subtract(t.lastPos);
            double rad = Math.toRadians(yaw);
            // Avance dans la direction du regard (négative en marche arrière).
            double forward = -Math.sin(rad) * d.x + Math.cos(rad) * d.z;
            wantPitch = MAX_PITCH * Mth.clamp((float) forward / FULL_SPEED, -0.5f, 1f);
            wantRoll = MAX_ROLL * Mth.clamp(Mth.wrapDegrees(yaw - t.lastYaw) / FULL_TURN, -1f, 1f);
        }
        t.pitch += (wantPitch - t.pitch) * EASE;
        t.roll += (wantRoll - t.roll) * EASE;
        t.lastPos = pos;
        t.lastYaw = yaw;
        if (!flying && Math.abs(t.pitch) < 1.0e-4f && Math.abs(t.roll) < 1.0e-4f) {
            CURRENT.remove(p.getUUID());
        } else {
            CURRENT.put(p.getUUID(), new Orientation(t.pitch, t.roll));
        }
    }

    /** Oublie les joueurs qui ne sont plus là. */
    public static void retain(java.util.Set<UUID> present) {
        TRACKS.keySet().retainAll(present);
        CURRENT.keySet().retainAll(present);
    }
}

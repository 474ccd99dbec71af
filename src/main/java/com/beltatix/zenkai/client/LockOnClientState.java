package com.beltatix.zenkai.client;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * El fijado de objetivo del jugador local: a quién apunta, desde qué tick, cuántos ticks lleva
 * tapado, y qué atacantes lo tienen fijado a él (alertas).
 */
public final class LockOnClientState {
    private LockOnClientState() {}

    private static volatile int targetId = -1;
    private static volatile long lockedAtTick;
    private static volatile int blockedTicks;
    private static final Set<Integer> ALERTS = ConcurrentHashMap.newKeySet();

    public static int targetId() { return targetId; }
    public static boolean hasTarget() { return targetId >= 0; }
    public static long lockedAtTick() { return lockedAtTick; }
    public static int blockedTicks() { return blockedTicks; }
    public static Set<Integer> alerts() { return ALERTS; }

    public static void lock(int id, long tick) { targetId = id; lockedAtTick = tick; blockedTicks = 0; }
    public static void clear() { targetId = -1; blockedTicks = 0; }
    public static void setBlockedTicks(int ticks) { blockedTicks = Math.max(0, ticks); }

    /** Un atacante empieza o deja de tener fijado al jugador local. */
    public static void setAlert(int attackerId, boolean on) {
        if (on) ALERTS.add(attackerId); else ALERTS.remove(attackerId);
    }

    /** La entidad fijada si sigue cargada y viva en el nivel del cliente. */
    public static LivingEntity target(Minecraft mc) {
        if (targetId < 0 || mc.level == null) return null;
        Entity e = mc.level.getEntity(targetId);
        return e instanceof LivingEntity le ? le : null;
    }

    /** Punto al que se apunta: el pecho del objetivo. */
    public static Vec3 aimPoint(LivingEntity t, float partialTick) {
        return t.getPosition(partialTick).add(0, t.getBbHeight() * 0.65, 0);
    }
}

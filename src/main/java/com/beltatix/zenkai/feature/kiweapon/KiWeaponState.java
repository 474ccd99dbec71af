package com.beltatix.zenkai.feature.kiweapon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves which ki weapon variant a player has out, or null, on either side. The server asks
 * {@link KiWeaponServer#activeVariant} / {@link KiWeaponServer#activeOffhand}; clients read a
 * mirror filled by {@link #clientSet}. Client entries also record when the mainhand variant last
 * changed, in game time.
 */
public final class KiWeaponState {
    private KiWeaponState() {}

    /** The mainhand variant, or null. */
    public static @Nullable String variantOf(LivingEntity e) {
        if (e instanceof Player p) {
            // Clients read the mirror keyed by entity id. The server recomputes from live state
            // each call.
            if (p.level().isClientSide()) return CLIENT.get(p.getId());
            return KiWeaponServer.activeVariant(p);
        }
        return null;
    }

    /** Is any mainhand ki weapon out. */
    public static boolean isActive(LivingEntity e) { return variantOf(e) != null; }

    /** The offhand variant, or null. */
    public static @Nullable String offhandOf(LivingEntity e) {
        if (e instanceof Player p) {
            if (p.level().isClientSide()) return CLIENT_OFF.get(p.getId());
            return KiWeaponServer.activeOffhand(p);
        }
        return null;
    }

    /** The variant for the given arm: the main arm maps to the mainhand, the other to the offhand. */
    public static @Nullable String variantForArm(Player p, HumanoidArm arm) {
        // For a left-handed player, the left arm maps to the mainhand.
        return arm == p.getMainArm() ? variantOf(p) : offhandOf(p);
    }

    /** Client mirror write; an empty string clears that hand. */
    public static void clientSet(int entityId, String variant, String offhand, long gameTime) {
        // The offhand is written before the mainhand's early return, so clearing the mainhand
        // still updates the offhand.
        if (offhand.isEmpty()) CLIENT_OFF.remove(entityId); else CLIENT_OFF.put(entityId, offhand);
        if (variant.isEmpty()) {
            CLIENT.remove(entityId);
            CLIENT_SINCE.remove(entityId);
            return;
        }
        // The timestamp resets only when the mainhand variant actually changes. Repeated syncs of
        // the same variant keep its age.
        String old = CLIENT.put(entityId, variant);
        if (!variant.equals(old)) CLIENT_SINCE.put(entityId, gameTime);
    }

    /**
     * Client only. Ticks since the mainhand variant last changed ({@code partialTick} fractional),
     * or 1000 when untracked.
     */
    public static float clientAge(int entityId, long gameTime, float partialTick) {
        Long since = CLIENT_SINCE.get(entityId);
        // For example, a variant set at tick 100, read at tick 103 with partialTick 0.5, gives
        // 3.5.
        return since == null ? 1000f : (gameTime - since) + partialTick;
    }

    /**
     * All three maps are cleared together, so no timestamp outlives its variant.
     */
    public static void clientClear() {
        CLIENT.clear();
        CLIENT_OFF.clear();
        CLIENT_SINCE.clear();
    }

    /**
     * Keyed by network entity id, not UUID. This matches what KiWeaponSyncPacket carries.
     */
    private static final Map<Integer, String> CLIENT = new ConcurrentHashMap<>();
    private static final Map<Integer, String> CLIENT_OFF = new ConcurrentHashMap<>();
    private static final Map<Integer, Long> CLIENT_SINCE = new ConcurrentHashMap<>();
}

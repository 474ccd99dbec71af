package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.content.entity.ai.BlockingMob;
import com.beltatix.zenkai.feature.action.ActionStateServer;
import com.beltatix.zenkai.feature.action.ActionType;
import com.beltatix.zenkai.feature.technique.KiCombatServer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Guard Break: drops the guard of a blocking player or mob and opens a timed
 * "broken" window that can be queried with {@link #isBroken}.
 */
public final class GuardBreak {
    private GuardBreak() {}

    /**
     * Entity UUID -> game tick at which the broken window ends.
     */
    private static final Map<UUID, Long> BROKEN_UNTIL = new ConcurrentHashMap<>();

    /**
     * Knock an actively-blocking target's guard down for {@code ticks} ticks.
     * Safe no-op if the target is not blocking. Returns true if the guard was
     * broken.
     */
    public static boolean breakGuard(LivingEntity target, int ticks) {
        // Non-positive durations leave the guard untouched and report no break.
        if (ticks <= 0) return false;
        boolean wasBlocking = false;
        if (target instanceof ServerPlayer sp) {
            wasBlocking = KiCombatServer.isBlocking(sp);
            if (wasBlocking) {
                // The BLOCK action state is cleared before blocking is turned off.
                ActionStateServer.clearIf(sp, ActionType.BLOCK);
                KiCombatServer.applyBlocking(sp, false);
            }
        } else if (target instanceof BlockingMob bm && bm.isBlockingNow()) {
            wasBlocking = true;
            bm.setBlocking(false);
        }
        // A target that was not blocking keeps any window it already has.
        if (!wasBlocking) return false;
        // Overwrites, so breaking again restarts the window from now rather than adding to it.
        BROKEN_UNTIL.put(target.getUUID(), target.level().getGameTime() + ticks);
        // Send the player their guard stamina and the break duration.
        if (target instanceof ServerPlayer sp) {
            PacketDistributor.sendToPlayer(sp,
                    new GuardSyncPacket(GuardStamina.current(sp), GuardStamina.max(sp), ticks));
        }
        return true;
    }

    /** True while the target's guard is broken. */
    public static boolean isBroken(LivingEntity e) {
        Long until = BROKEN_UNTIL.get(e.getUUID());
        if (until == null) return false;
        // Expired entries are removed on the first query after they end.
        if (until <= e.level().getGameTime()) { BROKEN_UNTIL.remove(e.getUUID()); return false; }
        return true;
    }
}

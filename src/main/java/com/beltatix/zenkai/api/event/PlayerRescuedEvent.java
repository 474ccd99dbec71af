package com.beltatix.zenkai.api.event;

import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Fired when a player rescues a downed player, either by reviving them or
 * with a Senzu Bean.
 */
public class PlayerRescuedEvent extends Event {

    public enum Method { REVIVE, SENZU }

    private final ServerPlayer rescuer;
    private final ServerPlayer rescued;
    private final Method method;
    private final long ticksLeft;

    /**
     * ticksLeft is stored unchecked here; only fire() guarantees it is positive.
     */
    public PlayerRescuedEvent(ServerPlayer rescuer, ServerPlayer rescued, Method method, long ticksLeft) {
        this.rescuer   = rescuer;
        this.rescued   = rescued;
        this.method    = method;
        this.ticksLeft = ticksLeft;
    }

    public ServerPlayer rescuer() { return rescuer; }
    public ServerPlayer rescued() { return rescued; }
    public Method method()        { return method; }
    public long ticksLeft()       { return ticksLeft; }

    /** Returns true if the event was posted (caller should apply the rescue). */
    public static boolean fire(ServerPlayer rescuer, ServerPlayer rescued, Method method) {
        // Posts nothing and returns false for a null rescuer or a self-rescue.
        if (rescuer == null || rescuer == rescued) return false;
        var att = PlayerStatsAttachment.get(rescued);
        // Only a downed player can be rescued.
        if (!att.flags().isDowned()) return false;
        // Remaining down-timer at fire time.
        long left = att.flags().getDownedUntil() - rescued.level().getGameTime();
        // An expired timer is not rescuable: downedUntil 1200 at game time 1200 gives left 0 and
        // returns false.
        if (left <= 0) return false;
        NeoForge.EVENT_BUS.post(
                new PlayerRescuedEvent(rescuer, rescued, method, left));
        // True only means the event was posted; it is not cancellable, so listeners cannot veto
        // the rescue.
        return true;
    }
}

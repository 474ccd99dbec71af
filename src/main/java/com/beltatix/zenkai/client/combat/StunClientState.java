package com.beltatix.zenkai.client.combat;

import com.beltatix.zenkai.client.action.ActionStateClient;
import com.beltatix.zenkai.content.particle.ZenkaiParticleOptions;
import com.beltatix.zenkai.feature.action.ActionState;
import com.beltatix.zenkai.feature.technique.PhysicalTechnique;
import com.beltatix.zenkai.registry.ModParticles;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;

/**
 * Client mirror of which entities are currently stunned, used for the local movement lock and
 * for the stun-star markers. Entities are forgotten on logout (IDs are per-world).
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class StunClientState {
    private StunClientState() {}

    /**
     * Keys are entity ids, valid only within the current world.
     */
    private static final Map<Integer, Long> UNTIL = new ConcurrentHashMap<>(); // entity id -> expiry game time
    private static final int STARS = 3;

    /** Entity id -> game time the post-stun immunity expires. */
    private static final Map<Integer, Long> IMMUNE_UNTIL = new ConcurrentHashMap<>();
    /** Entities whose stun is not shown (no marks, no {@link #showsStun}); the control lock still holds. */
    private static final Set<Integer> HIDDEN = ConcurrentHashMap.newKeySet();

    /** (Un)stun an entity and stamp its immunity window. A stun of {@code ticks <= 0} clears it and
     *  starts immunity now; otherwise immunity starts when the stun ends. A visible stun spawns
     *  {@link #STARS} stun stars evenly spaced around the entity, living for {@code ticks}. */
    public static void accept(int entityId, int ticks, int immunityTicks, boolean visible) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        // Clearing a stun also lifts its hidden flag; immunity then runs from now rather than from
        // the stun's end.
        if (ticks <= 0) {
            UNTIL.remove(entityId);
            HIDDEN.remove(entityId);
            if (immunityTicks > 0) IMMUNE_UNTIL.put(entityId, level.getGameTime() + immunityTicks);
            return;
        }
        UNTIL.put(entityId, level.getGameTime() + ticks);
        // Worked example: a stun of 40 ticks with 20 ticks of immunity at time 1000 is stunned
        // until 1040 and immune until 1060.
        if (immunityTicks > 0) IMMUNE_UNTIL.put(entityId, level.getGameTime() + ticks + immunityTicks);
        // Hidden stun: no stars and no showsStun; the control lock stays.
        if (!visible) { HIDDEN.add(entityId); return; }
        HIDDEN.remove(entityId);
        ZenkaiParticleOptions opts = ModParticles.stunStar(0xFFFFFF, 1.0f);
        // Each star is spawned at 0,0,0 with the entity id, a 120° angle step and the stun length
        // in the speed arguments.
        for (int i = 0; i < STARS; i++)
            level.addParticle(opts, true, 0, 0, 0, entityId, i * (2 * Math.PI / STARS), ticks);
    }

    /** Ticks left of damage immunity for {@code entityId} on the local clock (0 = mortal again). */
    public static int immunityRemainingTicks(int entityId) {
        Long until = IMMUNE_UNTIL.get(entityId);
        ClientLevel level = Minecraft.getInstance().level;
        if (until == null || level == null) return 0;
        long left = until - level.getGameTime();
        // Expired entries are dropped when read, so no tick cleanup is needed.
        if (left <= 0) { IMMUNE_UNTIL.remove(entityId); return 0; }
        return (int) left;
    }

    /** Ticks left of the stun on the local clock; 0 if not stunned (or unknown). */
    public static int remainingTicks(int entityId) {
        Long until = UNTIL.get(entityId);
        ClientLevel level = Minecraft.getInstance().level;
        if (until == null || level == null) return 0;
        return (int) Math.max(0, until - level.getGameTime());
    }

    /** Whether {@code entityId} should show as stunned; false when the stun is hidden. */
    public static boolean showsStun(int entityId) { return !HIDDEN.contains(entityId) && isStunned(entityId); }

    public static boolean isStunned(int entityId) {
        Long until = UNTIL.get(entityId);
        if (until == null) return false;
        ClientLevel level = Minecraft.getInstance().level;
        // An expired entry, or one read with no level, is removed on the spot.
        if (level == null || until <= level.getGameTime()) { UNTIL.remove(entityId); return false; }
        return true;
    }

    /** The local player is stunned — every movement/action is locked. */
    public static boolean localStunned() {
        LocalPlayer p = Minecraft.getInstance().player;
        return p != null && isStunned(p.getId());
    }

    /** The local player is rooted by a busy EVADE physical action. */
    public static boolean localRooted() {
        ActionState a = ActionStateClient.local();
        // Only a busy physical action whose payload is the EVADE ordinal roots the player.
        return a.physBusy()
                && a.payload() == PhysicalTechnique.EVADE.ordinal();
    }

    /** Drop the mirror on logout so stun marks from the old world can't leak across. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        UNTIL.clear();
        IMMUNE_UNTIL.clear();
        // Guard state is per-session too, so it is cleared on the same logout.
        GuardClientState.reset();
    }

    /** Stunned or rooted: zero the whole movement input before the player simulates the tick. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent e) {
        // Same zeroing as the grab lock, so either can hold the player independently.
        if (!localStunned() && !localRooted()) return;
        Input in = e.getInput();
        in.forwardImpulse = 0;
        in.leftImpulse = 0;
        in.up = in.down = in.left = in.right = false;
        in.jumping = false;
        in.shiftKeyDown = false;
    }

}

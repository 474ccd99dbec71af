package com.beltatix.zenkai.feature.rage;

import com.beltatix.zenkai.api.event.CriticalSurvivalEvent;
import com.beltatix.zenkai.api.event.PlayerBodyInteractEvent;
import com.beltatix.zenkai.api.event.PlayerDownedEvent;
import com.beltatix.zenkai.api.event.PlayerRescuedEvent;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.party.PartyManager;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.death.PlayerBodyManager;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Captura los GATILLOS de despertar y los entrega al
 * {@link RageSystem}.
 */
@EventBusSubscriber(modid = "zenkai")
public final class RageListeners {
    private RageListeners() {}

    /**
     * Muertes que disparan gatillos:
     * <p>
     * - La mascota de un jugador muere cerca de su dueño, a manos de otra
     *       entidad → rabia en el dueño.
     * - Muere un jugador → rabia en sus compañeros de party cercanos (gatillo
     *       distinto si el testigo está caído).
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        LivingEntity dead = e.getEntity();
        // Runs on the server only. The getServer check guards the getServer() calls below.
        if (dead.level().isClientSide() || dead.getServer() == null) return;
        // Ids join a UUID with a tick, so every witness of one death gets the same id.
        long now = dead.level().getGameTime();

        // ---- Muere una mascota de un jugador ----
        if (dead instanceof OwnableEntity pet && pet.getOwnerUUID() != null) {
            // A radius of 0 or less disables pet triggers entirely.
            int radius = ServerConfig.PERMADEATH_WITNESS_RADIUS.get();
            ServerPlayer owner = dead.getServer().getPlayerList().getPlayer(pet.getOwnerUUID());
            // The owner must be online, alive, in the same level and within range. Deaths with no
            // attacking entity, or caused by the owner or the owner's pets, do not count. The
            // squared comparison avoids a sqrt: a radius of 16 compares against 256.
            if (radius > 0 && owner != null && owner != dead && owner.isAlive()
                && owner.level() == dead.level()
                && owner.distanceToSqr(dead) <= (double) radius * radius
                && !killedBy(e.getSource(), owner)
                && e.getSource().getEntity() != null) {
                RageSystem.handle(owner, RageTrigger.PET_DEATH,
                    dead.getUUID() + ":" + now, dead.getName().getString());
            }
            // Returns for any owned entity, even when no trigger fired.
            return;
        }

        // ---- Muere un aliado del jugador ----
        if (dead instanceof ServerPlayer victim) {
            String id = victim.getUUID() + ":" + now;
            for (ServerPlayer w : PlayerBodyManager.partyWitnesses(victim)) {
                if (killedBy(e.getSource(), w)) continue; // el asesino no despierta
                // Whether the witness is downed picks which trigger variant fires.
                RageTrigger t = PlayerStatsAttachment.get(w).flags().isDowned()
                    ? RageTrigger.ALLY_DIES_WHILE_DOWNED
                    : RageTrigger.ALLY_DEATH;
                RageSystem.handle(w, t, id, victim.getGameProfile().getName());
            }
        }
    }

    /** Un aliado cae cerca → rabia en cada testigo. */
    @SubscribeEvent
    public static void onDowned(PlayerDownedEvent e) {
        // downedUntil is in the id, so a later downing of the same player gets a new id.
        String id = e.downed().getUUID() + ":" + e.downedUntil();
        for (ServerPlayer w : e.witnesses()) {
            RageSystem.handle(w, RageTrigger.ALLY_DOWNED, id, e.downed().getGameProfile().getName());
        }
    }

    /** Rescate de un compañero de party → rabia para el rescatador (no para el rescatado). */
    @SubscribeEvent
    public static void onRescued(PlayerRescuedEvent e) {
        if (!sameParty(e.rescuer(), e.rescued())) return;
        // For example, with game time 1000 and 200 ticks left, the id ends in ":1200".
        long until = e.rescued().level().getGameTime() + e.ticksLeft();
        RageSystem.handle(e.rescuer(), RageTrigger.ALLY_RESCUED,
            e.rescued().getUUID() + ":" + until, e.rescued().getGameProfile().getName());
    }

    /** Un aliado carga o entierra el cuerpo de un jugador. */
    @SubscribeEvent
    public static void onBodyInteract(PlayerBodyInteractEvent e) {
        // Ignores a null actor and interactions by non-allies.
        if (e.who() == null || !e.ally()) return;
        if (e.kind() != PlayerBodyInteractEvent.Kind.CARRY
                && e.kind() != PlayerBodyInteractEvent.Kind.BURY) return;
        // The id combines body and kind, so carry and bury on one body are separate triggers,
        // while repeating the same gesture reuses the id.
        RageSystem.handle(e.who(), RageTrigger.BODY_GESTURE,
            e.body().getUUID() + ":" + e.kind(), e.body().ownerName());
    }

    /** Supervivencia crítica con un compañero de party caído cerca. */
    @SubscribeEvent
    public static void onCriticalSurvival(CriticalSurvivalEvent e) {
        List<ServerPlayer> near = PlayerBodyManager.partyWitnesses(e.survivor());
        // Only the first downed party witness is named. If none is downed, nothing fires.
        ServerPlayer fallen = near.stream()
            .filter(p -> PlayerStatsAttachment.get(p).flags().isDowned())
            .findFirst()
            .orElse(null);
        if (fallen == null) return;
        RageSystem.handle(e.survivor(), RageTrigger.CRITICAL_SURVIVAL,
            e.survivor().getUUID() + ":" + e.survivor().level().getGameTime(),
            fallen.getGameProfile().getName());
    }

    /** ¿La muerte la causó {@code p} o una mascota suya? */
    private static boolean killedBy(DamageSource src, ServerPlayer p) {
        Entity attacker = src.getEntity();
        if (attacker == p) return true;
        // Kills by a pet owned by p count as kills by p.
        if (attacker instanceof OwnableEntity o
                && p.getUUID().equals(o.getOwnerUUID())) {
            return true;
        }
        return false;
    }

    /** ¿Comparten party? */
    private static boolean sameParty(ServerPlayer a, ServerPlayer b) {
        // Null players, or a player paired with themselves, never count as sharing a party.
        if (a == null || b == null || a == b) return false;
        PartyManager.Party party = PartyManager.get(a.server).partyOf(a.getUUID());
        return party != null && party.members.contains(b.getUUID());
    }
}

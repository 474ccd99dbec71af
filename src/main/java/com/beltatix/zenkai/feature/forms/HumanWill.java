package com.beltatix.zenkai.feature.forms;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.ZenkaiDefaultNPC;
import com.beltatix.zenkai.feature.combat.ComboTracker;
import com.beltatix.zenkai.feature.party.PartyManager;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Volonté humaine : bonus du porteur de la forme divine humaine. Il monte avec les alliés à portée ; sans allié, avec le nombre de coups
 * de sa série en cours. Le bonus est plafonné.
 * Le comptage en portée est mis en cache un court moment.
 */
public final class HumanWill {

    private HumanWill() {}

    private record Allies(long tick, int count) {}

    /**
     * Keyed by player UUID. An entry stays until forget removes it.
     */
    private static final Map<UUID, Allies> CACHE = new HashMap<>();
    /**
     * 20 ticks is one second.
     */
    private static final int REFRESH_TICKS = 20;

    public static boolean wearing(Player player) {
        return FormIds.HUMAN_GOD.equals(player.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId());
    }

    /** Bonus du porteur : selon les alliés si entouré, sinon selon la série de coups. 0 hors forme ou côté client. */
    public static double bonus(Player player) {
        // Only server players get a bonus; the client side always reads 0.
        if (!(player instanceof ServerPlayer sp)) return 0;
        if (!wearing(player)) return 0;
        int allies = allies(sp);
        // Allies take precedence: the combo count is used only when no ally is near. Example: 3
        // allies × per-ally bonus.
        double raw = allies > 0
                ? allies * ServerConfig.humanWillBonusPerAlly()
                : ComboTracker.currentHits(sp) * ServerConfig.humanWillBonusPerHit();
        // The cap applies to both sources.
        return Math.min(raw, ServerConfig.humanWillMaxBonus());
    }

    /** Alliés en portée du porteur. Mis en cache REFRESH_TICKS ticks. */
    public static int allies(ServerPlayer sp) {
        long now = sp.level().getGameTime();
        Allies cached = CACHE.get(sp.getUUID());
        // A count is reused while it is under 20 ticks old. Example: stored at tick 100, it is
        // reused through tick 119 and recounted at 120.
        if (cached != null && now - cached.tick < REFRESH_TICKS) return cached.count;
        int count = count(sp);
        CACHE.put(sp.getUUID(), new Allies(now, count));
        return count;
    }

    public static void forget(UUID id) { CACHE.remove(id); } // retire l'entrée en cache du joueur

    private static int count(ServerPlayer sp) {
        double radius = ServerConfig.humanWillAllyRadius();
        AABB area = sp.getBoundingBox().inflate(radius);
        // Null when the player has no party; other players then never count.
        PartyManager.Party party = PartyManager.get(sp.server).partyOf(sp.getUUID());
        int n = 0;
        for (LivingEntity e : sp.level().getEntitiesOfClass(LivingEntity.class, area, x -> x != sp && x.isAlive())) {
            // The inflated box reaches farther at its corners, so this check keeps the range a
            // sphere of the configured radius.
            if (e.distanceToSqr(sp) > radius * radius) continue;
            if (e instanceof ServerPlayer other) {
                // Un autre joueur compte s'il est dans la même party.
                if (party != null && party.members.contains(other.getUUID())) n++;
            } else if (e instanceof OwnableEntity pet) {
                // Seul un compagnon dont le porteur est le propriétaire compte.
                if (sp.getUUID().equals(pet.getOwnerUUID())) n++;
            } else if (e instanceof ZenkaiDefaultNPC || e instanceof Villager
                    || e instanceof IronGolem) {
                // Default NPCs, villagers and iron golems count regardless of owner.
                n++;
            }
        }
        return n;
    }
}

/*
 * Unlocks the Beast Fury flag for players who see an ally die nearby, on the server only. When a
 * living entity dies, an owned pet wakes its owner, and a player in a party wakes each other party
 * member who is online, in the same level and inside the configured radius. Each of these players
 * goes through trigger, which keeps the unlock to one time per player by checking the skill level,
 * the existing flag and the form mastery before it sets the flag, shows a message and syncs.
 */
package com.beltatix.zenkai.feature.forms;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.party.PartyManager;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * BEAST FURY: cuando un aliado (mascota o miembro del party) muere dentro del radio
 * configurable, desbloquea "Beast Fury" para el dueño o los compañeros que tengan la skill
 * potential_unlock y suficiente maestreo de esa forma.
 */
@EventBusSubscriber(modid = "zenkai")
public final class BeastFury {
    private BeastFury() {}

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        LivingEntity dead = e.getEntity();
        if (dead.level().isClientSide()) return;
        MinecraftServer server = dead.getServer();
        if (server == null) return;

        // The radius is squared so it can be compared with distanceToSqr without a square root;
        // for example, a radius of 16 gives 256, so an ally 15 blocks away (225) qualifies.
        double r2 = ServerConfig.beastFuryRadius() * ServerConfig.beastFuryRadius();

        if (dead instanceof OwnableEntity pet && pet.getOwnerUUID() != null) {
            ServerPlayer owner = server.getPlayerList().getPlayer(pet.getOwnerUUID());
            // Distance is compared only within the same level, because a position in another
            // dimension has no meaning here.
            if (owner != null && owner != dead && owner.level() == dead.level() && owner.distanceToSqr(dead) <= r2) {
                trigger(owner);
            }
            // Owned entities always stop here, so only unowned entities with a null owner UUID
            // reach the party branch.
            return;
        }

        if (dead instanceof ServerPlayer victim) {
            PartyManager.Party party = PartyManager.get(server).partyOf(victim.getUUID());
            if (party == null) return;
            for (UUID id : party.members) {
                // The victim is also a party member and must not unlock from their own death.
                if (id.equals(victim.getUUID())) continue;
                ServerPlayer mate = server.getPlayerList().getPlayer(id);
                // A null result means that member is offline.
                if (mate == null || mate.level() != victim.level()) continue;
                if (mate.distanceToSqr(victim) <= r2) trigger(mate);
            }
        }
    }

    private static void trigger(ServerPlayer sp) {
        // The cheap checks run first, and an early return on an existing flag means the message
        // and sync happen only once.
        if (SkillEffects.level(sp, "potential_unlock") <= 0) return;
        PlayerStatsAttachment stats = PlayerStatsAttachment.get(sp);
        if (stats.hasBeastFury()) return;
        PlayerFormAttachment forms = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        if (forms.getFormMastery(FormIds.POTENTIAL_UNLOCK) < ServerConfig.beastUnlockMysticMastery()) return;
        stats.setBeastFury(true);
        // Passing true sends the message to the action bar rather than to chat.
        sp.displayClientMessage(
                Component.translatable("message.zenkai.beast_fury")
                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
        // The client only sees the new flag after this sync.
        PlayerLifeCycle.sync(sp);
    }
}

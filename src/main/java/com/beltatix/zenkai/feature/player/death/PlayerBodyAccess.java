package com.beltatix.zenkai.feature.player.death;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.beltatix.zenkai.feature.party.PartyManager;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Ownership gating plus a grace period for body interaction. A body without an
 * owner can never be opened by anyone.
 */
public final class PlayerBodyAccess {

    private PlayerBodyAccess() {
    }

    /**
     * @return a translation key explaining why {@code body} can't be opened by
     *     {@code who}, or {@code null} if access is allowed. Creative players
     *     with permission level 2 are always allowed.
     */
    @Nullable
    public static String denyReason(ServerPlayer who, PlayerBodyEntity body) {
        UUID owner = body.owner().orElse(null);
        // This check comes first, so an ownerless body is closed even to creative operators.
        if (owner == null) return "zenkai.body.not_moral";
        if (who.getUUID().equals(owner)) return null;
        // Creative mode alone isn't enough; permission level 2 is required as well.
        if (who.isCreative() && who.hasPermissions(2)) return null;
        int graceSec = ServerConfig.PERMADEATH_OWNER_GRACE_SECONDS.get();
        // Seconds become ticks at 20 per second, so 300 s blocks for 6000 ticks after creation.
        // The grace period applies before the griefing setting, so it holds even with griefing on.
        if (graceSec > 0 && body.level().getGameTime() - body.createdAt() < graceSec * 20L) {
            return "zenkai.body.grace";
        }
        // With griefing on, anyone may open the body once the grace period has passed, and party
        // membership is not checked.
        if (ServerConfig.PERMADEATH_BODY_GRIEFING.get()) return null;
        if (!ServerConfig.PERMADEATH_BODY_OPEN_PARTY.get()) return "zenkai.body.not_moral";
        PartyManager.Party party = PartyManager.get(who.server).partyOf(owner);
        return (party != null && party.members.contains(who.getUUID())) ? null : "zenkai.body.not_moral";
    }

    public static boolean canOpen(ServerPlayer who, PlayerBodyEntity body) {
        return denyReason(who, body) == null;
    }

    /**
     * @return {@code true} if {@code who} may open {@code body}; otherwise tells
     *     them why and returns {@code false}.
     */
    public static boolean checkOrWarn(ServerPlayer who, PlayerBodyEntity body) {
        String key = denyReason(who, body);
        if (key == null) return true;
        who.sendSystemMessage(Component.translatable(key));
        return false;
    }

    /**
     * May {@code who} take the body's stored XP? The owner always can; anyone
     * else needs {@link ServerConfig#PERMADEATH_XP_PARTY_CAN_TAKE}, must pass
     * {@link #canOpen} and must be in the owner's party.
     */
    public static boolean canTakeXp(ServerPlayer who, PlayerBodyEntity body) {
        UUID owner = body.owner().orElse(null);
        if (owner != null && who.getUUID().equals(owner)) return true;
        // No one can take XP from an ownerless body.
        if (owner == null || !ServerConfig.PERMADEATH_XP_PARTY_CAN_TAKE.get()) return false;
        // The grace period and the party-open setting still apply to XP.
        if (!canOpen(who, body)) return false;
        PartyManager.Party party = PartyManager.get(who.server).partyOf(owner);
        return party != null && party.members.contains(who.getUUID());
    }
}

package com.beltatix.zenkai.api.event;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.beltatix.zenkai.feature.party.PartyManager;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

/**
 * Posted when a body is interacted with. Split by {@link Kind} so
 * listeners can react to just the interactions they care about.
 * <p>
 * The {@code who} player may be {@code null} when the interaction is not
 * initiated by a player.
 */
public class PlayerBodyInteractEvent extends Event {

    public enum Kind {
        OPEN,
        CARRY,
        BURY,
        DISINTEGRATE,
    }

    private final ServerPlayer who;
    private final PlayerBodyEntity body;
    private final Kind kind;
    /** true when {@code who} is the body owner. */
    private final boolean own;
    /** true when {@code who} is in the owner's party. */
    private final boolean ally;
    /** true when permadeath is enabled in the server config. */
    private final boolean permanent;

    /**
     * Private so every instance comes from fire(), which derives own and ally from the body's
     * owner.
     */
    private PlayerBodyInteractEvent(@Nullable ServerPlayer who, PlayerBodyEntity body, Kind kind, boolean own, boolean ally) {
        this.who = who;
        this.body = body;
        this.kind = kind;
        this.own = own;
        this.ally = ally;
        // Read from config when constructed, so it reflects the setting at post time, not when the
        // body was created.
        this.permanent = ServerConfig.PERMADEATH_ENABLED.get();
    }

    @Nullable public ServerPlayer who()               { return who; }
    public PlayerBodyEntity body()                    { return body; }
    public Kind kind()                                { return kind; }
    public boolean own()                              { return own; }
    public boolean ally()                             { return ally; }
    public boolean permanent()                        { return permanent; }

    /** Posts an interact event for the given body. */
    public static void fire(@Nullable ServerPlayer who, PlayerBodyEntity body, Kind kind) {
        UUID owner = body.owner().orElse(null);
        // A null who or an ownerless body is never own.
        boolean own = who != null && owner != null && owner.equals(who.getUUID());
        boolean ally = false;
        // Party lookup runs only for a non-owner player, so own and ally are never both true.
        if (who != null && owner != null && !own) {
            PartyManager.Party p = PartyManager.get(who.server).partyOf(owner);
            // No party for the owner means not an ally.
            ally = p != null && p.members.contains(who.getUUID());
        }
        NeoForge.EVENT_BUS.post(
                new PlayerBodyInteractEvent(who, body, kind, own, ally));
    }
}

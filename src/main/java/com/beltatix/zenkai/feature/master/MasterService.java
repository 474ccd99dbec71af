package com.beltatix.zenkai.feature.master;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * A claim a player can make at a master. Implementations do their own
 * validation; the framework only renders the option and invokes it.
 */
public interface MasterService {

    /** Stable id, used by the menu. */
    String id();

    /** Per-player display label. */
    Component label(ServerPlayer sp);

    /** Whether this choice can currently be made by the player. */
    default boolean available(ServerPlayer sp) {
        // By default every service is offered to every player. Override it to gate the option per
        // player.
        return true;
    }

    /** Extra info for the option. Empty = no extra info. */
    default Component tooltip(ServerPlayer sp) {
        return Component.empty();
    }

    /** Apply the choice. Returns whether it was claimed. */
    boolean claim(ServerPlayer sp);
}

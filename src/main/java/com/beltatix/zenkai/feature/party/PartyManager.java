package com.beltatix.zenkai.feature.party;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/** Los grupos de jugadores, guardados en el servidor mientras corre. */
public final class PartyManager {

    private static final Map<MinecraftServer, PartyManager> BY_SERVER = new WeakHashMap<>();

    /** Un grupo: su id y sus miembros. */
    public static final class Party {
        public final UUID id = UUID.randomUUID();
        public final Set<UUID> members = new LinkedHashSet<>();
    }

    private final List<Party> parties = new ArrayList<>();

    private PartyManager() {}

    public static synchronized PartyManager get(MinecraftServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new PartyManager());
    }

    /** El grupo del jugador, o null si no está en ninguno. */
    @Nullable
    public Party partyOf(UUID player) {
        for (Party p : parties) if (p.members.contains(player)) return p;
        return null;
    }
}

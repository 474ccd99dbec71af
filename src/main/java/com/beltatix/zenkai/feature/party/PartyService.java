package com.beltatix.zenkai.feature.party;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Operaciones de party que piden los comandos: los compañeros falsos de prueba ({@link PartyVitalsServer#fakeId}). */
public final class PartyService {
    private PartyService() {}

    /** Mete hasta {@code n} compañeros falsos que aún no estén en la party del jugador (la crea si no tiene). */
    public static int debugFill(MinecraftServer server, ServerPlayer sp, int n) {
        PartyManager pm = PartyManager.get(server);
        PartyManager.Party party = pm.partyOf(sp.getUUID());
        if (party == null) party = pm.createFor(sp.getUUID());
        int added = 0;
        for (int i = 1; added < n && PartyVitalsServer.fakeName(PartyVitalsServer.fakeId(i)) != null; i++) {
            UUID id = PartyVitalsServer.fakeId(i);
            if (party.members.contains(id)) continue;
            pm.addMember(party, id);
            added++;
        }
        return added;
    }

    /** Quita de la party del jugador todos los compañeros falsos. */
    public static int debugClear(MinecraftServer server, ServerPlayer sp) {
        PartyManager pm = PartyManager.get(server);
        PartyManager.Party party = pm.partyOf(sp.getUUID());
        if (party == null) return 0;
        int removed = 0;
        for (UUID id : party.members.toArray(new UUID[0])) {
            if (PartyVitalsServer.fakeName(id) == null) continue;
            pm.removeMember(party, id);
            removed++;
        }
        return removed;
    }
}

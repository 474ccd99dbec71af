package com.beltatix.zenkai.feature.party;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Los grupos de jugadores, guardados en el servidor mientras corre. Un jugador está en un solo
 * grupo; cada cambio se manda ({@link PartySyncPacket}) a los miembros conectados.
 */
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

    /** Un grupo nuevo con el jugador dentro (sale del que tuviera). */
    public Party createFor(UUID owner) {
        Party party = new Party();
        parties.add(party);
        addMember(party, owner);
        return party;
    }

    /** Mete al jugador en el grupo; si estaba en otro, lo deja (y ese grupo, vacío, desaparece). */
    public void addMember(Party party, UUID player) {
        Party old = partyOf(player);
        if (old == party) return;
        if (old != null) {
            old.members.remove(player);
            if (old.members.isEmpty()) parties.remove(old);
            else sync(old);
        }
        party.members.add(player);
        sync(party);
    }

    /** Saca al jugador del grupo (queda sin grupo); un grupo vacío desaparece. */
    public void removeMember(Party party, UUID player) {
        if (!party.members.remove(player)) return;
        send(List.of(player), List.of());
        if (party.members.isEmpty()) parties.remove(party);
        else sync(party);
    }

    /** Deshace el grupo: sus miembros quedan sin grupo. Deshacerlo otra vez no hace nada. */
    public void disband(Party party) {
        if (parties.remove(party)) send(party.members, List.of());
    }

    private static void sync(Party party) {
        List<PartySyncPacket.Member> members = new ArrayList<>();
        for (UUID id : party.members) members.add(new PartySyncPacket.Member(id));
        send(party.members, members);
    }

    /** Solo a los conectados; quien no lo esté lo recibe con el próximo cambio. */
    private static void send(Collection<UUID> to, List<PartySyncPacket.Member> members) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (UUID id : to) {
            ServerPlayer sp = server.getPlayerList().getPlayer(id);
            if (sp != null) PacketDistributor.sendToPlayer(sp, new PartySyncPacket(members));
        }
    }
}

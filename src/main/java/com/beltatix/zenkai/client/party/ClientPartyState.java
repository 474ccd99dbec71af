package com.beltatix.zenkai.client.party;

import com.beltatix.zenkai.feature.party.PartySyncPacket;
import com.beltatix.zenkai.feature.party.PartyVitalsPacket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

/** Lo que el cliente sabe de su grupo: los miembros del último {@link PartySyncPacket}. */
public final class ClientPartyState {

    private ClientPartyState() {}

    private static volatile List<PartySyncPacket.Member> members = List.of();

    public static void onSync(PartySyncPacket pkt) {
        members = List.copyOf(pkt.members());
    }

    /** Si el jugador está en un grupo (aunque sea solo). */
    public static boolean inParty() { return !members.isEmpty(); }

    /** Vitals (cuerpo, estamina, ki en milésimas o -1) del último {@link PartyVitalsPacket}, por jugador. */
    private static volatile Map<UUID, int[]> vitals = Map.of();

    /** Filas del HUD de grupo como mucho (una por color de acento). */
    private static final int MAX_SHOWN = 4;

    public static void onVitals(PartyVitalsPacket pkt) {
        Map<UUID, int[]> m = new HashMap<>();
        for (PartyVitalsPacket.Vital v : pkt.vitals()) m.put(v.id(), new int[]{v.body(), v.stamina(), v.ki()});
        vitals = m;
    }

    /** Los miembros del grupo que no son el jugador local, en el orden del grupo. */
    public static List<PartySyncPacket.Member> others() {
        var self = Minecraft.getInstance().player;
        return members.stream().filter(m -> self == null || !m.id().equals(self.getUUID())).toList();
    }

    /** Los elegidos para el HUD (el diamante de la pestaña Party), en orden de elección. */
    private static volatile List<UUID> selected = List.of();

    public static boolean isSelected(UUID id) { return selected.contains(id); }

    /** Pone o quita a un miembro del HUD (como mucho {@link #MAX_SHOWN}); devuelve la selección nueva. */
    public static List<UUID> toggleSelected(UUID id) {
        List<UUID> next = new java.util.ArrayList<>(selected);
        if (!next.remove(id) && next.size() < MAX_SHOWN) next.add(id);
        return selected = List.copyOf(next);
    }

    /** Las filas del HUD: los elegidos que siguen en el grupo, en orden de elección. */
    public static List<PartySyncPacket.Member> shownMembers() {
        List<PartySyncPacket.Member> rest = others();
        return selected.stream().map(PartySyncPacket.Member::new).filter(rest::contains).toList();
    }

    public static @Nullable int[] vitalsOf(UUID id) { return vitals.get(id); }
}

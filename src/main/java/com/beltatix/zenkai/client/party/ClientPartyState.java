package com.beltatix.zenkai.client.party;

import com.beltatix.zenkai.feature.party.PartySyncPacket;

import java.util.List;

/** Lo que el cliente sabe de su grupo: los miembros del último {@link PartySyncPacket}. */
public final class ClientPartyState {

    private ClientPartyState() {}

    private static volatile List<PartySyncPacket.Member> members = List.of();

    public static void onSync(PartySyncPacket pkt) {
        members = List.copyOf(pkt.members());
    }
}

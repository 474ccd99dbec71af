/*
 * Registers a reload listener that reads the zenkai_skills JSON files into
 * SkillDef.replaceAllFromRaw, then on each datapack sync sends clients the raw JSON kept from that
 * load. Only files that parsed on the server are kept, so clients receive just those.
 */
package com.beltatix.zenkai.feature.skills;

import com.beltatix.zenkai.feature.forms.FormDefManager;

import java.util.LinkedHashMap;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Carga las skills {@code data/<ns>/zenkai_skills/*.json} y las envía crudas a los clientes. */
@EventBusSubscriber(modid = "zenkai")
public final class SkillDefManager {
    private SkillDefManager() {}

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new FormDefManager.RawLoader("zenkai_skills", SkillDef::replaceAllFromRaw));
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        SkillDefSyncPacket pkt = new SkillDefSyncPacket(new LinkedHashMap<>(SkillDef.raw()));
        // A null player means the sync covers every player, so the packet goes to all players
        // instead of one.
        if (event.getPlayer() != null) PacketDistributor.sendToPlayer(event.getPlayer(), pkt);
        else PacketDistributor.sendToAllPlayers(pkt);
    }
}

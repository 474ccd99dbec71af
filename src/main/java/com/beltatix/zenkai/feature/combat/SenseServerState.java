package com.beltatix.zenkai.feature.combat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** El objetivo que cada jugador tiene fijado con el sentido del ki, por id de entidad. */
@EventBusSubscriber(modid = "zenkai")
public final class SenseServerState {
    private SenseServerState() {}

    private static final Map<UUID, Integer> LOCKED = new ConcurrentHashMap<>();

    public static void lock(ServerPlayer sp, LivingEntity target) {
        if (target == null || target == sp) LOCKED.remove(sp.getUUID());
        else LOCKED.put(sp.getUUID(), target.getId());
    }

    /** El objetivo fijado si sigue vivo en el mismo nivel; si no, se suelta. */
    public static LivingEntity lockedTarget(ServerPlayer sp) {
        Integer id = LOCKED.get(sp.getUUID());
        if (id == null) return null;
        Entity e = sp.level().getEntity(id);
        if (e instanceof LivingEntity le && le.isAlive()) return le;
        LOCKED.remove(sp.getUUID());
        return null;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) { LOCKED.remove(e.getEntity().getUUID()); }
}

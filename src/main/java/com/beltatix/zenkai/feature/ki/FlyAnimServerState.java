package com.beltatix.zenkai.feature.ki;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Lo que el cliente dice de su animación de vuelo: si vuela y si acelera. */
@EventBusSubscriber(modid = "zenkai")
public final class FlyAnimServerState {
    private FlyAnimServerState() {}

    public record State(boolean flying, boolean boosting) {}

    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    public static void update(ServerPlayer sp, boolean flying, boolean boosting) {
        if (!flying && !boosting) STATES.remove(sp.getUUID());
        else STATES.put(sp.getUUID(), new State(flying, boosting));
    }

    public static State of(ServerPlayer sp) { return STATES.getOrDefault(sp.getUUID(), new State(false, false)); }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) { STATES.remove(e.getEntity().getUUID()); }
}

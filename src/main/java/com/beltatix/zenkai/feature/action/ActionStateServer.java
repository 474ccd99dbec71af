package com.beltatix.zenkai.feature.action;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Estado de acción de cada jugador en el servidor, por UUID; al salir se olvida. */
@EventBusSubscriber(modid = "zenkai")
public final class ActionStateServer {
    private ActionStateServer() {}

    private static final Map<UUID, ActionState> STATES = new ConcurrentHashMap<>();

    public static ActionState get(ServerPlayer sp) { return STATES.getOrDefault(sp.getUUID(), ActionState.NONE); }

    public static void set(ServerPlayer sp, ActionState st) {
        if (st.isNone()) STATES.remove(sp.getUUID()); else STATES.put(sp.getUUID(), st);
    }

    /** Vuelve a reposo solo si la acción actual es de tipo {@code type}. */
    public static boolean clearIf(ServerPlayer sp, ActionType type) {
        ActionState st = get(sp);
        if (st.type() != type) return false;
        set(sp, new ActionState(ActionType.NONE, ActionPhase.NONE, 0, -1, st.physBusy(), st.inClash()));
        return true;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) { STATES.remove(e.getEntity().getUUID()); }
}

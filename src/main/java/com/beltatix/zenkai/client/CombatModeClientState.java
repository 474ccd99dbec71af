package com.beltatix.zenkai.client;

import com.beltatix.zenkai.client.action.ActionStateClient;
import com.beltatix.zenkai.feature.action.ActionPhase;
import com.beltatix.zenkai.feature.action.ActionState;
import com.beltatix.zenkai.feature.action.ActionType;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

/**
 * Modo de combate del lado cliente: si está activo, la posición elegida en el choque
 * ({@link #selected}) y qué entidades están en guardia (lo avisa {@code BlockingSyncPacket}).
 */
public final class CombatModeClientState {
    private CombatModeClientState() {}

    private static volatile boolean active;
    private static volatile int selected;
    private static final Set<Integer> BLOCKING = ConcurrentHashMap.newKeySet();
    private static volatile Object blockingLevel;

    public static boolean isActive() { return active; }
    public static void setActive(boolean on) { active = on; }

    public static int selected() { return selected; }
    public static void select(int position) { selected = position; }

    public static boolean isBlocking(int entityId) { syncLevel(); return BLOCKING.contains(entityId); }

    /** Al cambiar de mundo o desconectarse, las guardias anteriores dejan de valer. */
    private static void syncLevel() {
        Object lvl = Minecraft.getInstance().level;
        if (lvl != blockingLevel) {
            blockingLevel = lvl;
            BLOCKING.clear();
        }
    }

    /** Guardia de una entidad; si es el jugador local, su estado de acción pasa a BLOCK o a reposo. */
    public static void onBlockingSync(int entityId, boolean blocking) {
        syncLevel();
        if (blocking) BLOCKING.add(entityId); else BLOCKING.remove(entityId);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.getId() != entityId) return;
        ActionState cur = ActionStateClient.local();
        if (blocking && cur.type() == ActionType.NONE) {
            ActionStateClient.set(new ActionState(ActionType.BLOCK, ActionPhase.HOLDING, 0, -1, cur.physBusy(), cur.inClash()));
        } else if (!blocking && cur.type() == ActionType.BLOCK) {
            ActionStateClient.set(new ActionState(ActionType.NONE, ActionPhase.NONE, 0, -1, cur.physBusy(), cur.inClash()));
        }
    }
}

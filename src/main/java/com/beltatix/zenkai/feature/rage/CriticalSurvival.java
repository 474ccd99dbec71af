package com.beltatix.zenkai.feature.rage;

import com.beltatix.zenkai.api.event.CriticalSurvivalEvent;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Supervivencia Crítica.
 *
 * <p>Cuando la barra de Vida (body) baja al 20% o menos sin llegar a 0, el jugador queda armado. Si
 * luego recupera al menos el 60%, se dispara {@link CriticalSurvivalEvent}, indicando si pasó por
 * Caer en Batalla.
 */
public final class CriticalSurvival {

    private CriticalSurvival() {}

    /** Estado por jugador mientras está armado. */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private static final class State {
        boolean armed;          // tuvo vida bajo el umbral
        boolean wasDowned;      // pasó por Caer en Batalla
    }

    public static void forget(UUID id) { STATES.remove(id); }

    /** Marcado explícito al caer en batalla. */
    public static void armDowned(ServerPlayer sp) {
        State s = STATES.computeIfAbsent(sp.getUUID(), k -> new State());
        s.armed = true;
        s.wasDowned = true;
    }

    public static void tick(Player p, PlayerStatsAttachment att) {
        if (!(p instanceof ServerPlayer sp)) return;
        if (att == null || !att.isRaceChosen()) return;
        // En el otro mundo no se marcan estados ni se dispara.
        if (att.isInOtherworld()) {
            // Leaving the other world later starts unarmed, since any armed state is dropped here.
            STATES.remove(sp.getUUID());
            return;
        }
        int max = att.getBodyMax();
        // A zero or negative maximum is skipped to avoid dividing by it.
        if (max <= 0) return;
        double frac = (double) att.getBody() / max;

        State s = STATES.get(sp.getUUID());
        // 20% is inclusive and 0 body never arms. Example: max 100 arms at body 20, not at 21 or
        // 0.
        if (frac <= 0.20 && att.getBody() > 0) {
            // Bajo umbral: armado, sin disparo inmediato — solo cuando se recupere.
            if (s == null) { s = new State(); STATES.put(sp.getUUID(), s); }
            s.armed = true;
            // Returning here keeps the arming tick from also firing.
            return;
        }
        // Between 20% and 60% the armed state is kept. Example: max 100 fires at body 60.
        if (s != null && s.armed && frac >= 0.60) {
            // Recupera vida → supervivencia crítica.
            boolean downed = s.wasDowned;
            // Removed before posting so each arming fires at most once.
            STATES.remove(sp.getUUID());
            NeoForge.EVENT_BUS.post(new CriticalSurvivalEvent(sp, downed));
        }
    }
}

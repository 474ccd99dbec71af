package com.beltatix.zenkai.feature.action;

import com.beltatix.zenkai.feature.combat.BlockingSyncPacket;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.technique.PhysicalCombatServer;
import com.beltatix.zenkai.feature.technique.PhysicalTechnique;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Transiciones del estado de acción del jugador: guardia, choque e interrupción por aturdimiento. */
public final class ActionResolver {
    private ActionResolver() {}

    /**
     * Entra o sale de la guardia. Entrar solo desde reposo (o ya en guardia); {@code sync} avisa a
     * quien lo ve para que pinte la postura.
     */
    public static boolean setBlocking(ServerPlayer sp, boolean on, boolean sync) {
        ActionState st = ActionStateServer.get(sp);
        if (on) {
            if (st.type() != ActionType.NONE && st.type() != ActionType.BLOCK) return false;
            if (st.inClash()) return false;
            ActionStateServer.set(sp, new ActionState(ActionType.BLOCK, ActionPhase.HOLDING, 0, -1, st.physBusy(), false));
        } else if (!ActionStateServer.clearIf(sp, ActionType.BLOCK)) {
            return false;
        }
        if (sync) PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, new BlockingSyncPacket(sp.getId(), on));
        return true;
    }

    /** Un choque de ki se traga cualquier otra acción mientras dure. */
    public static void beginClash(ServerPlayer sp, int visual) {
        boolean wasBlocking = ActionStateServer.get(sp).type() == ActionType.BLOCK;
        ActionStateServer.set(sp, new ActionState(ActionType.CLASH, ActionPhase.ACTIVE, visual, -1, false, true));
        if (wasBlocking) PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, new BlockingSyncPacket(sp.getId(), false));
    }

    public static void endClash(ServerPlayer sp) {
        if (ActionStateServer.get(sp).inClash()) ActionStateServer.set(sp, ActionState.NONE);
    }

    /** Empieza a cargar la técnica de ki de la ranura {@code slot}; solo desde reposo. */
    public static boolean beginKiCharge(ServerPlayer sp, int slot) {
        if (!ActionStateServer.get(sp).isNone()) return false;
        ActionStateServer.set(sp, new ActionState(ActionType.KI_TECHNIQUE, ActionPhase.CHARGING, slot, slot, false, false));
        return true;
    }

    /** Suelta la carga; devuelve la ranura que se cargaba o -1 si no había carga. */
    public static int endKiCharge(ServerPlayer sp) {
        ActionState st = ActionStateServer.get(sp);
        if (st.type() != ActionType.KI_TECHNIQUE || st.chargingSlot() < 0) return -1;
        ActionStateServer.clearIf(sp, ActionType.KI_TECHNIQUE);
        return st.chargingSlot();
    }

    /** Lanza la técnica física; si no sale, el resultado dice la primera puerta que la paró. */
    public static ActionResult firePhysical(ServerPlayer sp, PhysicalTechnique t) {
        if (PhysicalCombatServer.fire(sp, t)) return new ActionResult(ActionReject.OK);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        ActionReject why;
        if (t == null || !t.enabled()) why = ActionReject.DISABLED;
        else if (!att.isRaceChosen()) why = ActionReject.NO_RACE;
        else if (att.flags().isDowned()) why = ActionReject.DOWNED;
        else if (!att.techniques().isUnlocked(t)) why = ActionReject.LOCKED;
        else if (!PhysicalCombatServer.isReady(sp, t)) why = ActionReject.ON_COOLDOWN;
        else if (PhysicalCombatServer.isHeld(sp)) why = ActionReject.BUSY;
        else if (att.getStamina() < t.staminaCost()) why = ActionReject.NO_RESOURCE;
        else if (!PhysicalCombatServer.weaponFits(sp, t.weapon())) why = ActionReject.HANDS_BUSY;
        // Queda que un oyente de TechniqueFiredEvent la cancelara.
        else why = ActionReject.DISABLED;
        return new ActionResult(why);
    }

    /** Un aturdimiento corta guardia, carga y golpe en curso (no el choque, que lo lleva su gestor). */
    public static void interruptByStun(ServerPlayer sp) {
        ActionState st = ActionStateServer.get(sp);
        if (st.isNone() || st.inClash()) return;
        boolean wasBlocking = st.type() == ActionType.BLOCK;
        ActionStateServer.set(sp, ActionState.NONE);
        if (wasBlocking) PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, new BlockingSyncPacket(sp.getId(), false));
    }
}

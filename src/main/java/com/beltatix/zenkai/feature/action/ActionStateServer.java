/*
 * Keeps each server player's action state in a map keyed by UUID and pushes it to that player's
 * own client whenever it changes. set is the single write path: it stores the new state, compares
 * it with the previous one, and sends a Sync packet only on a real change. clearIf and the logout
 * handler both reset or drop entries, so a player with no entry reads as ActionState.NONE.
 */
package com.beltatix.zenkai.feature.action;

import com.beltatix.zenkai.client.action.ActionStateClient;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Estado de acción de cada jugador en el servidor, por UUID; al salir se olvida. Cada cambio llega a su cliente. */
@EventBusSubscriber(modid = "zenkai")
public final class ActionStateServer {
    private ActionStateServer() {}

    private static final Map<UUID, ActionState> STATES = new ConcurrentHashMap<>();

    public static ActionState get(ServerPlayer sp) { return STATES.getOrDefault(sp.getUUID(), ActionState.NONE); }

    public static void set(ServerPlayer sp, ActionState st) {
        ActionState before = get(sp);
        // Resting states are removed rather than stored, so the map holds only active players and
        // get falls back to NONE for everyone else.
        if (st.isNone()) STATES.remove(sp.getUUID()); else STATES.put(sp.getUUID(), st);
        // Record equality compares all six fields, so setting an identical state sends no packet.
        if (!before.equals(get(sp))) PacketDistributor.sendToPlayer(sp, new Sync(get(sp)));
    }

    /** Vuelve a reposo solo si la acción actual es de tipo {@code type}. */
    public static boolean clearIf(ServerPlayer sp, ActionType type) {
        // Only the type and phase reset; physBusy and inClash carry over, so a cleared BLOCK with
        // physBusy true is not isNone and stays stored.
        ActionState st = get(sp);
        if (st.type() != type) return false;
        set(sp, new ActionState(ActionType.NONE, ActionPhase.NONE, 0, -1, st.physBusy(), st.inClash()));
        return true;
    }

    /** S2C: el estado de acción del propio jugador, para {@link ActionStateClient}. */
    public record Sync(ActionState state) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "action_state_sync"));
        public static final StreamCodec<FriendlyByteBuf, Sync> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> { ActionState st = p.state();
                              // The reader must consume fields in this same order: type, phase,
                              // payload, chargingSlot, physBusy, inClash.
                              buf.writeEnum(st.type()); buf.writeEnum(st.phase()); buf.writeVarInt(st.payload());
                              buf.writeVarInt(st.chargingSlot()); buf.writeBoolean(st.physBusy()); buf.writeBoolean(st.inClash()); },
                buf -> new Sync(new ActionState(buf.readEnum(ActionType.class), buf.readEnum(ActionPhase.class),
                        buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readBoolean())));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(Sync pkt, IPayloadContext ctx) {
            // enqueueWork moves the update off the network thread onto the client's main thread.
            ctx.enqueueWork(() -> ActionStateClient.set(pkt.state()));
        }
    }

    /**
     * Removing the entry here means a player who logs back in starts from NONE.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) { STATES.remove(e.getEntity().getUUID()); }
}

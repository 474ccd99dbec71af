package com.beltatix.zenkai.feature.ki;

import com.beltatix.zenkai.client.ClientZenkaiPalTick;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Lo que el cliente dice de su animación de vuelo: si vuela y si acelera. Cada cambio (o del
 * acelerador guardado) llega a quien ve al jugador, que lo anima volando o acelerando.
 */
@EventBusSubscriber(modid = "zenkai")
public final class FlyAnimServerState {
    private FlyAnimServerState() {}

    public record State(boolean flying, boolean boosting) {}

    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    public static void update(ServerPlayer sp, boolean flying, boolean boosting) {
        State before = of(sp);
        if (!flying && !boosting) STATES.remove(sp.getUUID());
        else STATES.put(sp.getUUID(), new State(flying, boosting));
        if (!before.equals(of(sp))) broadcast(sp);
    }

    /** Manda a quien ve a {@code sp} (y a él) su pose de vuelo: vuela, y acelera si además empuja el acelerador. */
    public static void broadcast(ServerPlayer sp) {
        State st = of(sp);
        boolean thrust = PlayerStatsAttachment.get(sp).flags().isFlyThrust();
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, new Sync(sp.getId(), st.flying(), st.boosting() && thrust));
    }

    /** S2C: la pose de vuelo de un jugador para su animación. */
    public record Sync(int entityId, boolean flying, boolean boosting) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "fly_anim_sync"));
        public static final StreamCodec<FriendlyByteBuf, Sync> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Sync::entityId, ByteBufCodecs.BOOL, Sync::flying, ByteBufCodecs.BOOL, Sync::boosting, Sync::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(Sync pkt, IPayloadContext ctx) {
            ctx.enqueueWork(() -> ClientZenkaiPalTick.onFlyAnim(pkt.entityId(), pkt.flying(), pkt.boosting()));
        }
    }

    public static State of(ServerPlayer sp) { return STATES.getOrDefault(sp.getUUID(), new State(false, false)); }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) { STATES.remove(e.getEntity().getUUID()); }
}

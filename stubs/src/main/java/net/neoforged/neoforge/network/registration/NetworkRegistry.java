// Stand-in of NeoForge 21.1: only the members this mod calls, with plain bodies.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The registered payloads and the wire between the sides. A payload crosses by being written with its
 * stream codec and read back, then goes to the handler registered for the receiving side.
 */
public final class NetworkRegistry {
    private NetworkRegistry() {}

    private record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> toClient, IPayloadHandler<?> toServer) {}

    private static final Map<ResourceLocation, Entry> ENTRIES = new HashMap<>();

    /** The client's player of a connected server player (set by the host); null when none is connected. */
    public static Function<ServerPlayer, Player> clientPlayerOf = sp -> null;
    /** The server player behind the local client (set by the host). */
    public static java.util.function.Supplier<ServerPlayer> serverPlayerOfClient = () -> null;
    /** What the host sends each client before a payload (its entity updates); nothing unless set. */
    public static Runnable beforeClientbound = () -> {};

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> toClient, IPayloadHandler<T> toServer) {
        if (ENTRIES.containsKey(type.id())) throw new IllegalStateException("Payload registered twice: " + type.id());
        ENTRIES.put(type.id(), new Entry(codec, toClient, toServer));
    }

    /** Whether the client side has a handler for the payload. */
    public static boolean hasClientHandler(CustomPacketPayload.Type<?> type) {
        Entry entry = ENTRIES.get(type.id());
        return entry != null && entry.toClient() != null;
    }

    /** Sends a payload from the server to one player's client. */
    public static void toClient(ServerPlayer target, CustomPacketPayload payload) {
        Player receiver = clientPlayerOf.apply(target);
        if (receiver != null) beforeClientbound.run();
        if (receiver != null) deliver(payload, PacketFlow.CLIENTBOUND, receiver, target.registryAccess());
    }

    /** Sends a payload from the local client to the server. */
    public static void toServer(CustomPacketPayload payload) {
        ServerPlayer sender = serverPlayerOfClient.get();
        if (sender != null) deliver(payload, PacketFlow.SERVERBOUND, sender, sender.registryAccess());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, PacketFlow flow, Player receiver, RegistryAccess access) {
        Entry entry = ENTRIES.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Unregistered payload: " + payload.type().id());
        IPayloadHandler handler = flow == PacketFlow.CLIENTBOUND ? entry.toClient() : entry.toServer();
        if (handler == null) throw new IllegalStateException("Payload " + payload.type().id() + " has no handler for " + flow);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        ((StreamCodec) entry.codec()).encode(buf, payload);
        CustomPacketPayload copy = (CustomPacketPayload) ((StreamCodec) entry.codec()).decode(buf);
        handler.handle(copy, new IPayloadContext() {
            @Override public Player player() { return receiver; }
            @Override public PacketFlow flow() { return flow; }
            @Override public void reply(CustomPacketPayload reply) {
                if (flow == PacketFlow.CLIENTBOUND) toServer(reply);
                else toClient((ServerPlayer) receiver, reply);
            }
        });
    }
}

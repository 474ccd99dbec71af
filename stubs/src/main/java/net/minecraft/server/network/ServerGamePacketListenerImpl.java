// Stand-in of Minecraft 1.21.1 (with NeoForge's extension): only the members this mod calls, with plain bodies.
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** A server player's connection to its client. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /** Round trip in milliseconds; the client shares the process, so there is none. */
    public int latency() { return 0; }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    /** Whether the client can receive this payload: it registered a handler for it. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return NetworkRegistry.hasClientHandler(type); }
}

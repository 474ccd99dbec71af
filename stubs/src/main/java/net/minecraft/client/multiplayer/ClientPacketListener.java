// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.multiplayer;

/** The client's side of the connection; payloads travel through PacketDistributor. */
public class ClientPacketListener {
    private final Runnable respawnRequest;

    public ClientPacketListener() { this(() -> {}); }

    /** @param respawnRequest what asking the server to respawn this player does (the host's wire) */
    public ClientPacketListener(Runnable respawnRequest) { this.respawnRequest = respawnRequest; }

    public void requestRespawn() { respawnRequest.run(); }

    public void send(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(payload);
    }

    /** The listed player with this UUID: here, any player in the client level. */
    @org.jetbrains.annotations.Nullable
    public PlayerInfo getPlayerInfo(java.util.UUID id) {
        ClientLevel level = net.minecraft.client.Minecraft.getInstance().level;
        var player = level == null ? null : level.getPlayerByUUID(id);
        return player == null ? null : new PlayerInfo(player.getGameProfile());
    }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.multiplayer;

/** The client's side of the connection; payloads travel through PacketDistributor. */
public class ClientPacketListener {
}

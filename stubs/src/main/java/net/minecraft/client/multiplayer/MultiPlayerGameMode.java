// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** The client's requests about the open menu, delivered to the server player's menu. */
public class MultiPlayerGameMode {
    /** A menu button: the server's menu with that id handles it. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer sp = NetworkRegistry.serverPlayerOfClient.get();
        if (sp == null || sp.containerMenu == null || sp.containerMenu.containerId != containerId) return;
        if (sp.containerMenu.clickMenuButton(sp, buttonId)) sp.containerMenu.broadcastChanges();
    }
}

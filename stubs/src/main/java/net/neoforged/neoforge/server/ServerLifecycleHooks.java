// Stand-in of NeoForge 21.1: only the members this mod calls, with plain bodies.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private ServerLifecycleHooks() {}

    private static MinecraftServer current;

    public static MinecraftServer getCurrentServer() { return current; }

    /** Set by the host when its server starts, cleared when it stops. */
    public static void setCurrentServer(MinecraftServer server) { current = server; }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

/** The single-player server, run in the client's process. */
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path worldDir) { super(worldDir); }
}

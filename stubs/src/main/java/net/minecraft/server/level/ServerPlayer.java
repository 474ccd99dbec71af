// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** Where what the player sees goes: the host prints it. */
    public static java.util.function.Consumer<String> screenOut = System.out::println;

    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public void sendSystemMessage(Component message) { screenOut.accept("[chat] " + message.getString()); }

    public void sendSystemMessage(Component message, boolean actionBar) { displayClientMessage(message, actionBar); }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        screenOut.accept((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }
}

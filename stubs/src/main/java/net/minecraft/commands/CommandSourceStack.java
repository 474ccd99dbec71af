// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

/** Who runs a command: a player (or the server alone) with a permission level. */
public class CommandSourceStack implements SharedSuggestionProvider {
    @Nullable private final ServerPlayer player;
    private final MinecraftServer server;
    private final int permissionLevel;

    public CommandSourceStack(@Nullable ServerPlayer player, MinecraftServer server, int permissionLevel) {
        this.player = player;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public CommandSourceStack withPermission(int level) { return new CommandSourceStack(player, server, level); }

    public MinecraftServer getServer() { return server; }
    @Nullable public ServerPlayer getPlayer() { return player; }
    @Nullable public Entity getEntity() { return player; }
    public ServerLevel getLevel() { return player != null ? player.serverLevel() : server.overworld(); }
    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /**
     * allowLogging is ignored here and the message goes only to this source, unlike Minecraft,
     * which may also broadcast it to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) { show(message.get()); }

    public void sendFailure(Component message) { show(message); }

    private void show(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else System.out.println(message.getString());
    }
}

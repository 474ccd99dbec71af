// Stand-in of the game server's other players: each joins (login), is ticked by its connection, asks to respawn and leaves, with no client in this process.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Players who join beside the console's own, as on a server: {@code join <name>} logs one in at the world spawn, and
 * {@code as <name> <line>} runs a line as it. Having no client here, what the server sends it goes nowhere (its
 * payloads are dropped; its messages print tagged with its name) and it sends nothing of its own but the lines run
 * as it: a command, or the respawn request its death screen would send.
 */
final class OtherPlayers {
    private final List<ServerPlayer> joined = new ArrayList<>();

    /** {@code join <name>}: the player logs in at the world spawn, or where its saved data puts it (the login events fire). */
    void join(MinecraftServer server, String name) {
        if (!name.matches("\\w{1,16}")) {
            System.out.println("[host] Expected join <name> (1 to 16 letters, digits or _), found: " + name);
            return;
        }
        if (server.getPlayerList().getPlayerByName(name) != null) {
            System.out.println("[host] " + name + " is already in the world");
            return;
        }
        ServerPlayer sp = spawn(server, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        server.getPlayerList().load(sp);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(sp));
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), sp));
        System.out.println("[host] " + name + " joined the world");
    }

    /** {@code as <name> <line>}: a {@code /} command run as the player (permission level 4), or {@code respawn}. */
    void as(MinecraftServer server, CommandDispatcher<CommandSourceStack> dispatcher, String arg) {
        String[] w = arg.split(" ", 2);
        ServerPlayer sp = joined.stream().filter(p -> p.getGameProfile().getName().equalsIgnoreCase(w[0])).findFirst().orElse(null);
        String line = w.length > 1 ? w[1].strip() : "";
        if (sp == null) System.out.println("[host] No player " + w[0] + " joined with join <name>");
        else if (line.startsWith("/")) {
            try {
                dispatcher.execute(line.substring(1), sp.createCommandSourceStack());
            } catch (CommandSyntaxException e) {
                System.out.println("[" + sp.getGameProfile().getName() + "] [chat] " + e.getMessage());
            }
        } else if (line.equals("respawn")) respawn(server, sp);
        else System.out.println("[host] " + sp.getGameProfile().getName() + " has no client: as runs /<command> or respawn, found: " + line);
    }

    /** The server tick's part: each connection ticks its player. */
    void tick() {
        for (ServerPlayer sp : List.copyOf(joined)) sp.doTick();
    }

    /** The server's stop: each player logs out (the server then saves every player's data). */
    void leaveAll() {
        for (ServerPlayer sp : joined) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(sp));
    }

    /** The server's answer to a dead player's respawn request: a new player at the spawn that keeps what outlives death. */
    private void respawn(MinecraftServer server, ServerPlayer old) {
        if (!old.isDeadOrDying()) {
            System.out.println("[host] " + old.getGameProfile().getName() + " is not dead");
            return;
        }
        old.discard();
        server.getPlayerList().getPlayers().remove(old);
        joined.remove(old);
        ServerPlayer sp = spawn(server, old.getGameProfile());
        sp.restoreFrom(old);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(sp, false));
        System.out.println("[host] " + sp.getGameProfile().getName() + " respawned in " + sp.level().dimension().location());
    }

    private ServerPlayer spawn(MinecraftServer server, GameProfile profile) {
        ServerPlayer sp = Launcher.spawnPlayer(server, profile);
        joined.add(sp);
        return sp;
    }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** What a GameTest sees: its level, its structure's origin, and how to end. */
public class GameTestHelper {
    private record Delayed(long atTick, Runnable task) {}

    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Delayed> delayed = new ArrayList<>();
    private long tick;
    private boolean done;
    private Runnable criterion;
    private String failure;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() { return level; }
    public BlockPos absolutePos(BlockPos relative) { return origin.offset(relative); }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void assertFalse(boolean condition, String message) { assertTrue(!condition, message); }

    public void succeed() { done = true; }

    public void fail(String message) { throw new GameTestAssertException(message); }

    /** Succeeds on the first tick on which the criterion passes. */
    public void succeedWhen(Runnable criterion) { this.criterion = criterion; }

    public void runAfterDelay(long ticks, Runnable task) { delayed.add(new Delayed(tick + ticks, task)); }

    /** A player that stands in the test's level and is no one's client nor on the server's list. */
    public Player makeMockPlayer() {
        return placeAtOrigin(new Player(level, new GameProfile(UUID.randomUUID(), "test-mock-player")) {});
    }

    /** A mock player in the given game mode (creative or not). */
    public Player makeMockPlayer(net.minecraft.world.level.GameType gameType) {
        return placeAtOrigin(new Player(level, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override public boolean isCreative() { return gameType == net.minecraft.world.level.GameType.CREATIVE; }
        });
    }

    /** A server player that joins the server in the test's level, with no client behind it. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerPlayer p = placeAtOrigin(new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "test-mock-player")));
        level.getServer().getPlayerList().getPlayers().add(p);
        return p;
    }

    /** Puts a player on the centre of the test's origin block, in the test's level. */
    private <P extends Player> P placeAtOrigin(P p) {
        BlockPos at = absolutePos(BlockPos.ZERO);
        p.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        level.addFreshEntity(p);
        return p;
    }

    // ---- run by the host's test runner ----

    /** Runs the delayed tasks that are due after one more tick; their failures end the test. */
    public void tick() {
        tick++;
        for (Delayed d : List.copyOf(delayed)) {
            if (d.atTick() > tick || done || failure != null) continue;
            delayed.remove(d);
            try {
                d.task().run();
            } catch (Throwable t) {
                failure = t instanceof GameTestAssertException ? t.getMessage() : t.toString();
            }
        }
        if (criterion == null || done || failure != null) return;
        try {
            criterion.run();
            done = true;
        } catch (GameTestAssertException notYet) {
            // tried again next tick, until the test's time is out
        }
    }

    public boolean isDone() { return done; }
    public String failure() { return failure; }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;

/** Ticks scheduled for a later game time; each due one runs once, in the order scheduled. */
public class LevelTicks<T> implements LevelTickAccess<T> {
    private record Scheduled<T>(BlockPos pos, T type, long at) {}

    private final List<Scheduled<T>> pending = new ArrayList<>();

    @Override
    public boolean hasScheduledTick(BlockPos pos, T type) {
        for (Scheduled<T> s : pending) if (s.pos.equals(pos) && s.type == type) return true;
        return false;
    }

    /** Like the game, a second tick for the same position and type is ignored while one is pending. */
    @Override
    public void schedule(BlockPos pos, T type, int delay, long now) {
        if (!hasScheduledTick(pos, type)) pending.add(new Scheduled<>(pos.immutable(), type, now + delay));
    }

    public void tick(long now, BiConsumer<BlockPos, T> runner) {
        List<Scheduled<T>> due = new ArrayList<>();
        for (Scheduled<T> s : pending) if (s.at <= now) due.add(s);
        pending.removeAll(due);
        for (Scheduled<T> s : due) runner.accept(s.pos, s.type);
    }
}

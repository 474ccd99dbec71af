// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Runs a mob's goals by priority (lower first): a goal starts when it can be used and none of its
 * flags is held by a running goal that it can't interrupt (same or better priority, or not interruptable).
 */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    public void tick() {
        for (WrappedGoal w : goals) {
            if (w.running && !w.getGoal().canContinueToUse()) { w.running = false; w.getGoal().stop(); }
        }
        for (WrappedGoal w : goals) {
            if (w.running || !canStart(w) || !w.getGoal().canUse()) continue;
            for (WrappedGoal other : goals) {
                if (other.running && shares(other, w)) { other.running = false; other.getGoal().stop(); }
            }
            w.running = true;
            w.getGoal().start();
        }
        for (WrappedGoal w : goals) if (w.running) w.getGoal().tick();
    }

    private boolean canStart(WrappedGoal w) {
        for (WrappedGoal other : goals) {
            if (other.running && shares(other, w)
                    && (!other.getGoal().isInterruptable() || other.getPriority() <= w.getPriority())) return false;
        }
        return true;
    }

    private static boolean shares(WrappedGoal a, WrappedGoal b) {
        for (Goal.Flag f : a.getGoal().getFlags()) if (b.getGoal().getFlags().contains(f)) return true;
        return false;
    }
}

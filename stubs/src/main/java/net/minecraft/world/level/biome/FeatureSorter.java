// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** Merges the per-step feature orders of several biomes into one order; a contradiction between them is a cycle. */
public final class FeatureSorter {
    private FeatureSorter() {}

    /**
     * Unlike the game's record, this holds no index mapping from feature to its position.
     */
    public record StepFeatureData(List<PlacedFeature> features) {}

    /**
     * repeatOnCycle is ignored here, so this stub throws on the first cycle, while the game, when
     * it is true, retries with fewer sources to narrow the cycle down before throwing.
     */
    public static <T> List<StepFeatureData> buildFeaturesPerStep(List<T> sources,
            Function<T, List<List<Holder<PlacedFeature>>>> toFeatures, boolean repeatOnCycle) {
        int steps = 0;
        for (T s : sources) steps = Math.max(steps, toFeatures.apply(s).size());
        List<StepFeatureData> out = new ArrayList<>();
        for (int step = 0; step < steps; step++) {
            Map<PlacedFeature, Set<PlacedFeature>> after = new LinkedHashMap<>();
            for (T s : sources) {
                List<List<Holder<PlacedFeature>>> all = toFeatures.apply(s);
                if (step >= all.size()) continue;
                PlacedFeature prev = null;
                for (Holder<PlacedFeature> h : all.get(step)) {
                    after.computeIfAbsent(h.value(), k -> new LinkedHashSet<>());
                    if (prev != null && prev != h.value()) after.get(prev).add(h.value());
                    prev = h.value();
                }
            }
            Map<PlacedFeature, Integer> incoming = new IdentityHashMap<>();
            after.keySet().forEach(f -> incoming.put(f, 0));
            after.values().forEach(next -> next.forEach(f -> incoming.merge(f, 1, Integer::sum)));
            Deque<PlacedFeature> ready = new ArrayDeque<>();
            incoming.forEach((f, n) -> { if (n == 0) ready.add(f); });
            List<PlacedFeature> order = new ArrayList<>();
            while (!ready.isEmpty()) {
                PlacedFeature f = ready.poll();
                order.add(f);
                for (PlacedFeature n : after.get(f)) if (incoming.merge(n, -1, Integer::sum) == 0) ready.add(n);
            }
            if (order.size() < after.size()) {
                List<PlacedFeature> stuck = new ArrayList<>(after.keySet());
                stuck.removeAll(order);
                throw new IllegalStateException("Feature order cycle found in step " + step + ", involved: " + stuck);
            }
            out.add(new StepFeatureData(order));
        }
        return out;
    }
}

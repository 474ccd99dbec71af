// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

/** A whole number from min to max, both included. */
public class UniformInt extends IntProvider {
    private final int min, max;

    private UniformInt(int min, int max) { this.min = min; this.max = max; }

    public static UniformInt of(int min, int max) { return new UniformInt(min, max); }

    @Override public int sample(RandomSource random) { return min + random.nextInt(max - min + 1); }
}

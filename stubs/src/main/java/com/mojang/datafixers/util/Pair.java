// Stand-in of DataFixerUpper: only the members this mod calls, with plain bodies.
package com.mojang.datafixers.util;

public record Pair<F, S>(F getFirst, S getSecond) {
    public static <F, S> Pair<F, S> of(F first, S second) { return new Pair<>(first, second); }
}

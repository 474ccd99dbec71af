// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft;

public final class Util {
    private Util() {}

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
}

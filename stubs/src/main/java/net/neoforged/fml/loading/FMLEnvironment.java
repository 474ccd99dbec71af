// Stand-in of NeoForge FML: only the members this mod calls, with plain bodies.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    /** The stand-in runs client and server in one process, as single player does. */
    public static Dist dist = Dist.CLIENT;
    public static boolean production = false;
}

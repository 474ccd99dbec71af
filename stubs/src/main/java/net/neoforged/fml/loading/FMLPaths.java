// Stand-in of NeoForge FML: only the members this mod calls, with plain bodies.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** The game's folders, under the run folder (system property zenkai.gameDir, default "run"). */
public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config"), MODSDIR("mods");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() {
        Path root = Path.of(System.getProperty("zenkai.gameDir", "run")).toAbsolutePath();
        return relative.isEmpty() ? root : root.resolve(relative);
    }
}

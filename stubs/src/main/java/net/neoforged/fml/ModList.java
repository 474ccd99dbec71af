// Stand-in of NeoForge FML: only the members this mod calls, with plain bodies.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

/** The mods the loader found. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> ids = new LinkedHashSet<>(Set.of("minecraft", "neoforge"));

    /** Stand-in only: other mods are reported present through -Dstandin.mods=a,b,c. */
    private ModList() {
        for (String id : System.getProperty("standin.mods", "").split(",")) if (!id.isBlank()) ids.add(id.trim());
    }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return ids.contains(modId); }

    public void add(String modId) { ids.add(modId); }
}

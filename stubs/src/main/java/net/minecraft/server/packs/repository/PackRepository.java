// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.server.packs.repository;

import java.util.Collection;
import java.util.List;

/** The data packs the server can enable, by id; the stand-in loads data from the class path, with no packs. */
public class PackRepository {
    public Collection<String> getAvailableIds() { return List.of(); }
}

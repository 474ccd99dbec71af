// Stand-in of Mojang authlib: only the members this mod calls, with plain bodies.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A profile's properties (the skin textures among them), several per name. */
public class PropertyMap {
    private final Map<String, List<Property>> byName = new LinkedHashMap<>();

    public Collection<Property> get(String name) { return byName.getOrDefault(name, List.of()); }
    public boolean put(String name, Property p) { return byName.computeIfAbsent(name, k -> new ArrayList<>()).add(p); }
}

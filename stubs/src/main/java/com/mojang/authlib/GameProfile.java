// Stand-in of Mojang authlib: only the members this mod calls, with plain bodies.
package com.mojang.authlib;

import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
    private final com.mojang.authlib.properties.PropertyMap properties = new com.mojang.authlib.properties.PropertyMap();
    public com.mojang.authlib.properties.PropertyMap getProperties() { return properties; }
}

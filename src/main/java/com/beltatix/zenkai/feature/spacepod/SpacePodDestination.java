package com.beltatix.zenkai.feature.spacepod;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Planetas a los que viaja la nave: cada uno es una dimensión. El id viaja en {@link SpacePodLaunchPacket}. */
public enum SpacePodDestination {
    EARTH("earth", Level.OVERWORLD);

    private final String id;
    private final ResourceKey<Level> dimension;

    SpacePodDestination(String id, ResourceKey<Level> dimension) {
        this.id = id;
        this.dimension = dimension;
    }

    public String id() { return id; }
    public ResourceKey<Level> dimension() { return dimension; }

    /** El destino con ese id, o null si no existe. */
    public static @Nullable SpacePodDestination byId(String id) {
        for (SpacePodDestination d : values()) {
            if (d.id.equals(id)) return d;
        }
        return null;
    }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) { this.location = location; }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location); }

    public ResourceLocation getLocation() { return location; }
}

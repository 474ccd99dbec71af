// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays sounds: nothing is heard here. */
public class SoundManager {
    public void play(SoundInstance sound) {}
}

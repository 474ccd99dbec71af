// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client;

/** Where the camera sits: in the head or behind or in front of the player. */
public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    public boolean isFirstPerson() { return this == FIRST_PERSON; }

    /** The next place, as the perspective key steps: first person, behind, in front, and round again. */
    public CameraType cycle() { return values()[(ordinal() + 1) % values().length]; }
}

// Stand-in of PlayerAnimationLib (core): only the members this mod calls, with plain bodies.
package com.zigythebird.playeranimcore.bones;

/** One bone's transform: rotation (radians) and position offset. */
public class PlayerAnimBone {
    private final String name;
    public float rotX, rotY, rotZ;
    public float positionX, positionY, positionZ;

    public PlayerAnimBone(String name) { this.name = name; }

    public String getName() { return name; }
}

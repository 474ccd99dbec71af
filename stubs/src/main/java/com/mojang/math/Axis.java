// Stand-in of Mojang's math library: only the members this mod calls, with plain bodies.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis that makes quaternions about itself. */
@FunctionalInterface
public interface Axis {
    Axis XP = rad -> new Quaternionf().rotationX(rad);
    Axis YP = rad -> new Quaternionf().rotationY(rad);
    Axis ZP = rad -> new Quaternionf().rotationZ(rad);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}

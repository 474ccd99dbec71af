// Stand-in of Minecraft 1.21.1 (Blaze3D): only the members this mod calls, with plain bodies.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

/** A named shader uniform that keeps the last values it was given; nothing is uploaded. */
public class Uniform {
    private float[] values = new float[0];

    public Uniform(String name) {}

    public void set(float... v) { values = v.clone(); }

    public void set(Matrix4f m) { values = m.get(new float[16]); }
}

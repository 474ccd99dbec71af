// Stand-in of GeckoLib 4 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package software.bernie.geckolib.animation.state;

/** A bone's offsets, rotation and scale at one moment (its rest pose for the initial snapshot). */
public final class BoneSnapshot {
    private final float offsetX, offsetY, offsetZ, rotX, rotY, rotZ, scaleX, scaleY, scaleZ;

    public BoneSnapshot(float offsetX, float offsetY, float offsetZ, float rotX, float rotY, float rotZ,
                        float scaleX, float scaleY, float scaleZ) {
        this.offsetX = offsetX; this.offsetY = offsetY; this.offsetZ = offsetZ;
        this.rotX = rotX; this.rotY = rotY; this.rotZ = rotZ;
        this.scaleX = scaleX; this.scaleY = scaleY; this.scaleZ = scaleZ;
    }

    public float getOffsetX() { return offsetX; }
    public float getOffsetY() { return offsetY; }
    public float getOffsetZ() { return offsetZ; }
    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
}

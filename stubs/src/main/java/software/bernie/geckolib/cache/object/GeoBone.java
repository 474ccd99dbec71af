// Stand-in of GeckoLib 4 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animation.state.BoneSnapshot;

/** A named node of a baked model: pivot, pose (position offset, rotation, scale), cubes and children. */
public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();
    private float pivotX, pivotY, pivotZ;
    private float posX, posY, posZ;
    private float rotX, rotY, rotZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean hidden;
    private BoneSnapshot initialSnapshot;

    public GeoBone(@Nullable GeoBone parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public String getName() { return name; }
    @Nullable public GeoBone getParent() { return parent; }
    public List<GeoBone> getChildBones() { return children; }
    public List<GeoCube> getCubes() { return cubes; }

    public float getPivotX() { return pivotX; }
    public float getPivotY() { return pivotY; }
    public float getPivotZ() { return pivotZ; }
    public void updatePivot(float x, float y, float z) { pivotX = x; pivotY = y; pivotZ = z; }

    public float getPosX() { return posX; }
    public float getPosY() { return posY; }
    public float getPosZ() { return posZ; }
    public void updatePosition(float x, float y, float z) { posX = x; posY = y; posZ = z; }

    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public void setRotX(float v) { rotX = v; }
    public void setRotY(float v) { rotY = v; }
    public void setRotZ(float v) { rotZ = v; }
    public void updateRotation(float x, float y, float z) { rotX = x; rotY = y; rotZ = z; }

    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
    public void updateScale(float x, float y, float z) { scaleX = x; scaleY = y; scaleZ = z; }

    /**
     * Nothing in this stub sets hidden, so this always returns false and every bone is walked,
     * unlike GeckoLib's bone, which has setHidden.
     */
    public boolean isHidden() { return hidden; }

    /** Records the current pose as the rest pose. */
    public void saveInitialSnapshot() {
        initialSnapshot = new BoneSnapshot(posX, posY, posZ, rotX, rotY, rotZ, scaleX, scaleY, scaleZ);
    }

    public BoneSnapshot getInitialSnapshot() {
        if (initialSnapshot == null) saveInitialSnapshot();
        return initialSnapshot;
    }

    /** Puts the bone back to its rest pose. */
    public void resetToInitial() {
        BoneSnapshot s = getInitialSnapshot();
        updatePosition(s.getOffsetX(), s.getOffsetY(), s.getOffsetZ());
        updateRotation(s.getRotX(), s.getRotY(), s.getRotZ());
        updateScale(s.getScaleX(), s.getScaleY(), s.getScaleZ());
    }
}

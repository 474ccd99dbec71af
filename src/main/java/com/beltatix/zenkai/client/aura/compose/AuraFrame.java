package com.beltatix.zenkai.client.aura.compose;

import com.beltatix.zenkai.feature.aura.AuraProfile;

import net.minecraft.client.player.AbstractClientPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Per-frame scratch state shared with the aura component renderers.
 * Producers write it while preparing the frame; components read it.
 */
public final class AuraFrame {

    // --- Frame ---
    public AbstractClientPlayer player;
    public double x, y, z;      // world position
    public double camX, camY, camZ;
    /**
     * Left and up vectors of the camera basis, one component per field.
     */
    public float leftX, leftY, leftZ, upX, upY, upZ; // camera basis
    public float seconds, dt;

    // --- Activity and power ---
    public boolean active;
    public float growth;
    @Nullable public AuraProfile profile;
    public float powerF, powerScale;
    public double distSq;

    // --- Level of detail ---
    public int lod;

    // --- First person / camera ---
    public boolean selfFirstPerson;
    public boolean cameraInside;

    // --- Palette ---
    public final float[] inner = new float[3];   // core color
    public final float[] outer = new float[3];   // tongue color
    public final float[] hot = new float[3];     // near-white blend for hot layers
    /** The type uses its own two-tone layout. */
    public boolean twoTone;
    public float fpOpacity;
    public boolean bloomAllowed;

    // --- Dynamics (see AuraDynamics) ---
    public final AuraDynamics dynamics = new AuraDynamics();

    // --- Body: anchor pose, orientation, scale and shape parameters ---
    public final AuraAnchor.Pose anchor = new AuraAnchor.Pose();
    public boolean anchorCaptured;
    public float bodyYaw;
    /**
     * Starts at 1 so the shell and trail sizes are unscaled until a producer sets it.
     */
    public float bodyScale = 1F;
    public AuraBodyParams body;
    public AuraBodyKind bodyKind = AuraBodyKind.FLAME;
    public float[] outerCenter = new float[3];
    public float[] innerCenter = new float[3];
    public float[] innerEdge = new float[3];

    /** Attack burst: scales the body and its alpha. */
    public float burstScale = 1F;
    public float burstAlpha = 1F;

    public float idleBody = 1F;
    public float extras = 1F;

    /** Shell radius; falls back to a power-scaled default without a body. */
    public float shellRadius() {
        // Without a body the radius is 0.7 × powerScale, e.g. 1.05 at powerScale 1.5. With a body
        // it is RADIUS × bodyScale × burstScale.
        return body == null ? 0.7F * powerScale
                : body.get(AuraBodyParams.Key.RADIUS)
                * bodyScale * burstScale;
    }

    /** Shell top height; falls back to a power-scaled default without a body. */
    public float shellTop() {
        // With a body the top is (CENTER_Y + HALF_HEIGHT) scaled, e.g. (1.0 + 0.9) × 1 × 1.2 =
        // 2.28.
        return body == null ? 2.2F * powerScale
                : (body.get(AuraBodyParams.Key.CENTER_Y)
                + body.get(AuraBodyParams.Key.HALF_HEIGHT))
                * bodyScale * burstScale;
    }
}

package com.beltatix.zenkai.client.render_and_model_entities.entity;

import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxColors;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxCompositeRenderer;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxFrameQueue;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxGeometry;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxProfile;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxRenderTypes;
import com.beltatix.zenkai.content.entity.technique.SwordWaveEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Renders {@link SwordWaveEntity} as an energy CRESCENT built from two mirrored
 * {@link KiVfxGeometry} tube arcs, drawn with the Ki-VFX column renderer in the
 * {@link KiVfxProfile#KI_WEAPON} profile.
 *
 * <p>The crescent is turned to face the wave's motion, rolled by its tilt, and
 * flattened along local X to {@link #FLAT_X}.
 */
public class SwordWaveRenderer extends EntityRenderer<SwordWaveEntity> {
    /** Arc radius of the unscaled crescent. */
    private static final float R = 1f;
    /** The crescent's half opening angle. */
    private static final double HALF_ANGLE = Math.toRadians(80);
    private static final float TIP = 0.012f;
    /**
     * Passed as the ratio CENTER / TIP, about 0.17 / 0.012 ≈ 14.2, alongside TIP.
     */
    private static final float CENTER = 0.17f;
    /** X scale = crescent thickness out of its plane. */
    private static final float FLAT_X = 0.16f;

    /**
     * Built on first render and shared by every sword wave renderer.
     */
    private static KiVfxGeometry.TubePath left, right;

    public SwordWaveRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    private static void ensurePaths() {
        // Both paths are always assigned together, so checking left alone is enough.
        if (left != null) return;
        left = half(-1);
        right = half(1);
    }

    // One half of the crescent: 14 points on an arc of radius R in the local YZ
    // plane, from the centre out to HALF_ANGLE, curving back along -Z.
    private static KiVfxGeometry.TubePath half(int sign) {
        List<Vec3> pts = new ArrayList<>();
        int n = 14;
        for (int i = 0; i < n; i++) {
            // Runs from 0 to HALF_ANGLE, starting at the origin. At 80° a point sits at y =
            // ±0.985, z = -0.826.
            double a = HALF_ANGLE * i / (n - 1);
            pts.add(new Vec3(0, sign * R * Math.sin(a), -R * (1 - Math.cos(a))));
        }
        return KiVfxGeometry.tubePath(pts, 0f);
    }

    @Override
    public void render(SwordWaveEntity e, float yaw, float pt, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Draws nothing when the Ki-VFX render types are not available.
        if (!KiVfxRenderTypes.available()) {
            return;
        }
        ensurePaths();
        Vec3 vel = e.getDeltaMovement();
        // A stationary wave has no facing direction, and normalizing a zero vector would yield
        // NaN.
        if (vel.lengthSqr() < 1.0e-6) {
            return;
        }
        Vec3 d = vel.normalize();
        int rgb = e.rgb();
        float r = ((rgb >> 16) & 0xFF) / 255f, g = ((rgb >> 8) & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
        float yawRad = (float) Math.atan2(d.x, d.z);
        // The clamp keeps asin within its domain when rounding pushes d.y slightly past ±1.
        float pitchRad = (float) Math.asin(Mth.clamp(d.y, -1, 1));
        int tilt = e.tilt();
        // Slight size pulse over time.
        float pulse = 1f + 0.04f * Mth.sin((e.tickCount + pt) * 1.2f);
        pose.pushPose();
        // Raises the crescent to the middle of the entity's bounding box.
        pose.translate(0, e.getBbHeight() * 0.5, 0);
        // Camera-relative position for the frame queue, in the same way ClashOrbRenderer uses it.
        Vec3 fromCam = e.position().subtract(Minecraft.getInstance().gameRenderer.getMainCamera().getPosition());
        KiVfxFrameQueue.submit(pose, fromCam, (ps, buf) -> {
            KiVfxColors.begin(-1);
            KiVfxRenderTypes.resetAxis();
            ps.pushPose();
            ps.mulPose(Axis.YP.rotation(yawRad));
            ps.mulPose(Axis.XP.rotation(-pitchRad));
            ps.mulPose(Axis.ZP.rotationDegrees(tilt));
            // The Y and Z scale varies between 1.536 and 1.664, while X is squashed to FLAT_X.
            ps.scale(FLAT_X, 1.6f * pulse, 1.6f * pulse);
            // Both halves of the crescent.
            for (KiVfxGeometry.TubePath path : new KiVfxGeometry.TubePath[]{left, right}) {
                KiVfxCompositeRenderer.renderColumn(buf, KiVfxProfile.KI_WEAPON, ps, path,
                        TIP, CENTER / TIP, r, g, b, 1f, false, 1f);
            }
            ps.popPose();
        });
        pose.popPose();
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull SwordWaveEntity e) {
        return KiVfxRenderTypes.BALL_TEXTURE;
    }

    @Override
    public boolean shouldRender(@NotNull SwordWaveEntity e, @NotNull Frustum f, double x, double y, double z) {
        // Always rendered, regardless of the frustum.
        return true;
    }
}

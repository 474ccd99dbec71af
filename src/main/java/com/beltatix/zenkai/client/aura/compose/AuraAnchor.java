package com.beltatix.zenkai.client.aura.compose;

import com.beltatix.zenkai.client.aura.AuraClientState;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Per-body-part anchors for the aura composition. Each of the six segments is
 * a capsule from point A to point B with a radius and a local-z radius, plus
 * the part's local x axis. Players get the segments captured from the
 * rendered model parts each frame; otherwise a standing layout is used.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class AuraAnchor {

    /**
     * SEG_FLOATS is the packed stride used by standingLocal. Offsets 0-3 hold ax, ay, az, r; 4-7
     * hold bx, by, bz, rz; 8-10 hold lx, ly, lz; 11 stays 0.
     */
    public static final int HEAD = 0, BODY = 1, RIGHT_ARM = 2, LEFT_ARM = 3,
            RIGHT_LEG = 4, LEFT_LEG = 5, SEGMENTS = 6, SEG_FLOATS = 12;

    // Model-part-local segments in pixels, per part:
    // ax, ay, az, bx, by, bz, radius, localZRadius.
    private static final float[][] LOCAL = {
            {0, -2, 0, 0, -6, 0, 4, 4},      // head
            {0,  1, 0, 0, 11, 0, 4, 2},      // body
            {-1, -1, 0, -1, 9, 0, 2, 2},     // right arm
            { 1, -1, 0,  1, 9, 0, 2, 2},     // left arm
            {0,  1, 0, 0, 11, 0, 2, 2},      // right leg
            {0,  1, 0, 0, 11, 0, 2, 2}};     // left leg

    /** Upright fallback layout in blocks, scaled by the player's SCALE
     * attribute: side offset A, height A, side offset B, height B, radius,
     * local-z radius. */
    private static final float[][] STANDING = {
            {0.00f, 1.625f, 0, 1.875f, 0.25f, 0.25f},    // head
            {0.00f, 0.8125f, 0, 1.4375f,    0.25f,   0.125f}, // body
            { 0.375f, 1.4375f,  0.375f, 0.8125f, 0.125f,  0.125f}, // right arm
            {-0.375f, 1.4375f, -0.375f, 0.8125f, 0.125f,  0.125f}, // left arm
            { 0.12f,  0.6875f,  0.12f,  0.0625f, 0.125f, 0.125f}, // right leg
            {-0.12f,  0.6875f, -0.12f,  0.0625f, 0.125f, 0.125f}};// left leg

    /** One frame's resolved segments in world space: endpoints A and B,
     * radii, and the part's local x axis (lx, ly, lz). */
    public static final class Pose {
        public final double[] ax = new double[SEGMENTS], ay = new double[SEGMENTS], az = new double[SEGMENTS];
        public final double[] bx = new double[SEGMENTS], by = new double[SEGMENTS], bz = new double[SEGMENTS];
        public final float[] r = new float[SEGMENTS], rz = new float[SEGMENTS];
        public final float[] lx = new float[SEGMENTS], ly = new float[SEGMENTS], lz = new float[SEGMENTS];
        /**
         * -1 never equals the frame counter, so a fresh or rejected Pose is never used.
         */
        long frame = -1;
    }

    /** Player id -> the last captured pose, overwritten in place. */
    private static final Map<Integer, Pose> CAPTURED = new HashMap<>();
    /**
     * Raised once per rendered frame; a capture counts only while its frame matches.
     */
    private static long frame;
    // True while world entities render, so only world renders are captured.
    private static boolean inWorldEntityPass;

    @SubscribeEvent
    public static void onStage(RenderLevelStageEvent e) {
        // Entities render between AFTER_CUTOUT_BLOCKS and AFTER_ENTITIES.
        if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            // Captures from other renders, such as inventory previews, are ignored because this
            // flag is false then.
            inWorldEntityPass = true;
        } else if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            inWorldEntityPass = false;
        }
    }

    private AuraAnchor() {}

    @SubscribeEvent
    public static void onFrameStart(RenderFrameEvent.Pre e) {
        frame++; // new frame: earlier captures become stale
    }

    /**
     * The segment pose for {@code p} this frame, into {@code out}. Uses the
     * pose captured from the player's model this frame if there is one
     * (returns true); otherwise the STANDING layout rotated by
     * {@code bodyYaw} at the given position (returns false).
     */
    public static boolean resolve(AbstractClientPlayer p, double ex, double ey, double ez, float bodyYaw, Pose out) {
        Pose cap = CAPTURED.get(p.getId());
        // A stale capture, or one rejected by the distance check, falls through to the standing
        // layout.
        if (cap != null && cap.frame == AuraAnchor.frame) {
            // Copied out so a later capture overwriting the cached Pose does not change the
            // caller's data.
            System.arraycopy(cap.ax, 0, out.ax, 0, SEGMENTS); System.arraycopy(cap.ay, 0, out.ay, 0, SEGMENTS); System.arraycopy(cap.az, 0, out.az, 0, SEGMENTS);
            System.arraycopy(cap.bx, 0, out.bx, 0, SEGMENTS); System.arraycopy(cap.by, 0, out.by, 0, SEGMENTS); System.arraycopy(cap.bz, 0, out.bz, 0, SEGMENTS);
            System.arraycopy(cap.r, 0, out.r, 0, SEGMENTS); System.arraycopy(cap.rz, 0, out.rz, 0, SEGMENTS);
            System.arraycopy(cap.lx, 0, out.lx, 0, SEGMENTS); System.arraycopy(cap.ly, 0, out.ly, 0, SEGMENTS); System.arraycopy(cap.lz, 0, out.lz, 0, SEGMENTS);
            return true;
        }
        AttributeInstance scaleAttr = p.getAttribute(Attributes.SCALE);
        // Players without a SCALE attribute use scale 1.
        float s = scaleAttr == null ? 1f : (float) scaleAttr.getValue();
        float yaw = bodyYaw * Mth.DEG_TO_RAD;
        // At yaw 0 (facing +z) this is -x, the player's right side, so positive side offsets in
        // STANDING point right.
        float sx = -Mth.cos(yaw), sz = -Mth.sin(yaw); // body's side axis
        for (int i = 0; i < SEGMENTS; i++) {
            float[] st = STANDING[i];
            out.ax[i] = ex + sx * st[0] * s; out.ay[i] = ey + st[1] * s; out.az[i] = ez + sz * st[0] * s;
            out.bx[i] = ex + sx * st[2] * s; out.by[i] = ey + st[3] * s; out.bz[i] = ez + sz * st[2] * s;
            out.r[i] = st[4] * s; out.rz[i] = st[5] * s;
            // The standing layout has no tilt, so every segment's local x axis is the flat side
            // axis.
            out.lx[i] = sx; out.ly[i] = 0f; out.lz[i] = sz;
        }
        return false;
    }

    /** {@link #STANDING} as {@link #SEG_FLOATS} floats per segment, with the
     * side offsets negated and the local axis set to +x. */
    public static float[] standingLocal() {
        // Heights are kept as they are. Side offsets are negated, so the right arm's 0.375 becomes
        // -0.375. Unset slots (az, bz, ly, lz, padding) stay 0.
        float[] out = new float[SEGMENTS * SEG_FLOATS];
        for (int i = 0; i < SEGMENTS; i++) {
            float[] st = STANDING[i];
            int o = i * SEG_FLOATS;
            out[o] = -st[0]; out[o + 1] = st[1]; out[o + 3] = st[4];
            out[o + 4] = -st[2]; out[o + 5] = st[3]; out[o + 7] = st[5];
            out[o + 8] = 1f;
        }
        return out;
    }

    /** Player render layer that records each model part's world transform
     * into {@link #CAPTURED}. */
    private static final class CaptureLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        private final Vector4f tmp = new Vector4f();

        CaptureLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void render(@NotNull PoseStack pose, @NotNull MultiBufferSource buffer, int light, @NotNull AbstractClientPlayer player,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Only capture renders that happen in the world entity pass.
            if (!inWorldEntityPass) return;
            // Skip players without an active aura or aura runtime.
            if (!AuraClientState.isAuraActive(player) && !AuraComposer.hasRuntime(player.getId())) {
                return;
            }
            PlayerModel<AbstractClientPlayer> m = getParentModel();
            // The pose stack is camera-relative; add the camera back for
            // world positions.
            Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
            // One Pose per player id, created on first capture and reused afterwards.
            Pose out = CAPTURED.computeIfAbsent(player.getId(), k -> new Pose());
            capture(pose, m.head, HEAD, out, cam);
            capture(pose, m.body, BODY, out, cam);
            capture(pose, m.rightArm, RIGHT_ARM, out, cam);
            capture(pose, m.leftArm, LEFT_ARM, out, cam);
            capture(pose, m.rightLeg, RIGHT_LEG, out, cam);
            capture(pose, m.leftLeg, LEFT_LEG, out, cam);
            // Sanity: if any segment start lies more than 8 blocks from the
            // player, mark the capture invalid so resolve falls back to the
            // standing layout.
            Vec3 at = player.getPosition(partialTick);
            boolean sane = true;
            for (int i = 0; i < SEGMENTS; i++) {
                double dx = out.ax[i] - at.x, dy = out.ay[i] - at.y, dz = out.az[i] - at.z;
                // 64 = 8 * 8, the squared 8-block limit.
                if (dx * dx + dy * dy + dz * dz > 64.0) sane = false;
            }
            // A failed check marks this Pose as never matching, instead of keeping old segment
            // data in use.
            out.frame = sane ? frame : -1;
        }

        private void capture(PoseStack pose, ModelPart part, int i, Pose out, Vec3 cam) {
            float[] l = LOCAL[i];
            // Push/pop keeps each part's transform from leaking into the next part and the parent
            // stack.
            pose.pushPose();
            part.translateAndRotate(pose);
            Matrix4f m = pose.last().pose();
            // Local values are model pixels; /16 gives blocks. w = 1 applies translation to the
            // point.
            m.transform(tmp.set(l[0] / 16f, l[1] / 16f, l[2] / 16f, 1f));
            out.ax[i] = tmp.x + cam.x; out.ay[i] = tmp.y + cam.y; out.az[i] = tmp.z + cam.z;
            m.transform(tmp.set(l[3] / 16f, l[4] / 16f, l[5] / 16f, 1f));
            out.bx[i] = tmp.x + cam.x; out.by[i] = tmp.y + cam.y; out.bz[i] = tmp.z + cam.z;
            // Radii scaled by the length of the matrix's first row.
            float sc = (float) Math.sqrt(m.m00() * m.m00() + m.m01() * m.m01() + m.m02() * m.m02());
            out.r[i] = l[6] / 16f * sc;
            out.rz[i] = l[7] / 16f * sc;
            // w = 0 transforms a direction, ignoring translation.
            m.transform(tmp.set(1f, 0f, 0f, 0f));
            float len = Mth.sqrt(tmp.x * tmp.x + tmp.y * tmp.y + tmp.z * tmp.z);
            // Guards the division for a collapsed matrix; the axis is then left unnormalized.
            if (len < 1.0e-4f) len = 1f;
            out.lx[i] = tmp.x / len; out.ly[i] = tmp.y / len; out.lz[i] = tmp.z / len;
            pose.popPose();
        }
    }

    /** Drops the capture for one player id. */
    static void forget(int id) { CAPTURED.remove(id); }

    /** Drops every capture except the given ids. */
    static void retain(Set<Integer> presentIds) { CAPTURED.keySet().retainAll(presentIds); }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Adds one layer to each skin model's renderer; a model without a renderer is skipped.
        for (PlayerSkin.Model skin : PlayerSkin.Model.values()) {
            PlayerRenderer renderer = event.getSkin(skin);
            if (renderer != null) renderer.addLayer(new CaptureLayer(renderer));
        }
    }
}

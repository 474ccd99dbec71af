package com.beltatix.zenkai.client.overlay;

import com.beltatix.zenkai.client.LockOnClientState;
import com.beltatix.zenkai.config.ClientConfig;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.joml.Vector3f;

/**
 * Screen-space feedback for the lock-on system, drawn from {@code lock_on_marker.png}:
 * a spinning two-part ring around the locked target, and an edge arrow at the screen
 * border for the locked target and for alert entities when they are off-screen.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class LockOnMarkerRenderer {
    private LockOnMarkerRenderer() {}

    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/sense/lock_on_marker.png");

    /** Source sheet is 128²; ring halves are 64px cells, the arrow is a 32px cell. */
    private static final int TEX_SIZE = 128;
    /**
     * The arrow is the 32px cell at (0,64) of the 128px sheet.
     */
    private static final int ARROW_U = 0, ARROW_V = 64, ARROW_CELL = 32;
    private static final int FULL_BRIGHT = 0x00F000F0;
    private static final int COLOR_LOCKED = 0x7FE8E0;
    private static final int COLOR_ALERT = 0xFF6464;  // threat warning

    /** The ring eases IN from just outside the target over this many ticks on lock-on. */
    private static final float CLOSE_TICKS = 6f;
    /** Swirl spin full-turn period (ticks). */
    private static final float RING_PERIOD_TICKS = 80f;
    /** Ring radius floor and cap, in blocks per block of distance to the target. */
    private static final float MIN_RADIUS_PER_DIST = 0.045f;
    private static final float MAX_RADIUS_PER_DIST = 0.35f;
    private static final int ARROW_SIZE = 18;

    /** Padding from the screen edge for the arrow, px. */
    private static final int EDGE_MARGIN = 26;

    /**
     * Draws nothing when there is no live target, when the aim point can't be projected, when the
     * camera is within 0.5 blocks of it, or when the ring would be under 4px.
     */
    private static void drawRing(GuiGraphics g, Minecraft mc, float pt, float opacity) {
        LivingEntity t = LockOnClientState.target(mc);
        if (t == null || !t.isAlive()) return;

        float time = mc.level.getGameTime() + pt;
        Vec3 p = LockOnClientState.aimPoint(t, pt);
        // s[0] and s[1] are screen coordinates. s[2] is used as pixels per block at that depth.
        float[] s = SenseKiOverlayRenderer.projectWorld(p, g.guiWidth(), g.guiHeight());
        if (s == null) return; // not projectable

        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        float dist = (float) p.distanceTo(cam);
        if (dist < 0.5f) return; // camera is inside the body

        // World radius: 0.65 × the larger bounding-box dimension plus a margin,
        // clamped to a floor and a cap proportional to distance.
        float world = Math.max(t.getBbHeight(), t.getBbWidth()) * 0.65f + 0.25f;
        // For a 1.95×0.6 box the world radius is 1.95*0.65+0.25≈1.52. At dist 10 the floor is 0.45
        // and the cap 3.5, so the ring stays 1.52. At dist 2 the cap cuts it to 0.7.
        float radius = Mth.clamp(Math.max(world, dist * MIN_RADIUS_PER_DIST),
                0f, dist * MAX_RADIUS_PER_DIST);
        // Close-in on lock: shrink in from ~1.8x for the first CLOSE_TICKS, easing out.
        float age = Mth.clamp((time - LockOnClientState.lockedAtTick()) / CLOSE_TICKS, 0f, 1f);
        // Cubic ease-out. At age 0 the radius is ×1.8 and alpha is 0.35×opacity; at age 1 both
        // reach their normal values.
        float ease = 1f - (1f - age) * (1f - age) * (1f - age);
        radius *= 1f + 0.8f * (1f - ease);
        float alpha = opacity * (0.35f + 0.65f * ease); // fades in with the close
        // While blocked, alpha pulses between 0.35 and 0.75 of its value.
        if (LockOnClientState.blockedTicks() > 0) alpha *= 0.55f + 0.2f * Mth.sin(time * 0.5f);

        int argb = argb(COLOR_LOCKED, alpha);
        // Spin is in degrees. 4.5°/tick makes one turn per 80 ticks.
        float spin = time * (360f / RING_PERIOD_TICKS) + (1f - ease) * 120f; // extra spin that settles as it closes in
        float px = radius * s[2];
        if (px < 4f) return;
        // Two 64x64 atlas cells drawn on top of each other, counter-rotating.
        ringHalf(g, s[0], s[1], px, spin, 0, 0, argb);
        // The second cell counter-rotates at 1.5× speed.
        ringHalf(g, s[0], s[1], px, -spin * 1.5f, 64, 0, argb);
    }

    /** One packed 64x64 ring cell: rotate about its center, tint, blend, blit, reset. */
    private static void ringHalf(GuiGraphics g, float cx, float cy, float r, float deg,
                                  int u, int v, int argb) {
        float a = ((argb >>> 24) & 0xFF) / 255f;
        float red = ((argb >> 16) & 0xFF) / 255f;
        float gr = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        g.pose().mulPose(Axis.ZP.rotationDegrees(deg));
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The tint and blend are reset afterwards so later GUI draws are not tinted.
        g.setColor(red, gr, b, a);
        int size = Math.round(r * 2f);
        g.blit(TEX, -size / 2, -size / 2, size, size, u, v, 64, 64, TEX_SIZE, TEX_SIZE);
        g.setColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
        g.pose().popPose();
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post e) {
        float opacity = ClientConfig.lockOnMarkerOpacity();
        var mc = Minecraft.getInstance();
        if (opacity <= 0f || mc.level == null || mc.player == null || mc.options.hideGui) return;
        if (!LockOnClientState.hasTarget() && LockOnClientState.alerts().isEmpty()) return;

        GuiGraphics g = e.getGuiGraphics();
        var cam = mc.gameRenderer.getMainCamera();
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(true);
        float time = mc.level.getGameTime() + pt;

        // The ring is drawn only while no screen is open; the edge arrows stay up regardless.
        if (LockOnClientState.hasTarget() && mc.screen == null) drawRing(g, mc, pt, opacity);

        // Edge arrow pointing at the locked target when it is off-screen.
        LivingEntity t = LockOnClientState.target(mc);
        // The target arrow ignores mc.screen. drawEdgeArrow itself skips the draw when the point
        // is on-screen.
        if (t != null && t.isAlive()) {
            drawEdgeArrow(g, mc, cam, LockOnClientState.aimPoint(t, pt),
                    argb(COLOR_LOCKED, opacity * (0.6f + 0.25f * Mth.sin(time * 0.2f))));
        }

        // Red edge arrow pointing toward each alert entity.
        for (int id : LockOnClientState.alerts()) {
            // Alert ids that aren't loaded or are dead are skipped.
            Entity a = mc.level.getEntity(id);
            if (a == null || !a.isAlive()) continue;
            drawEdgeArrow(g, mc, cam, a.getBoundingBox().getCenter(),
                    argb(COLOR_ALERT, opacity * (0.7f + 0.3f * Mth.sin(time * 0.45f))));
        }
    }

    /**
     * Projects a world point to a direction relative to the view and, if it lies off-screen,
     * draws the arrow clamped just inside the nearest edge rotated to point at it.
     */
    private static void drawEdgeArrow(GuiGraphics g, Minecraft mc, Camera cam, Vec3 world, int argb) {
        drawEdgeArrow(g, mc, cam, world, argb, ARROW_SIZE);
    }

    /**
     * @return true if the arrow was drawn, false if the point is inside the view.
     */
    static boolean drawEdgeArrow(GuiGraphics g, Minecraft mc, Camera cam, Vec3 world, int argb, int size) {
        Vec3 d = world.subtract(cam.getPosition());
        Vector3f look = cam.getLookVector();
        Vector3f left = cam.getLeftVector();
        Vector3f up = cam.getUpVector();
        // d is projected onto the camera basis. The left vector is negated so +right means screen
        // right.
        double fz = d.x * look.x() + d.y * look.y() + d.z * look.z(); // depth ahead
        double right = -(d.x * left.x() + d.y * left.y() + d.z * left.z()); // +x = screen right
        double upAmount = d.x * up.x() + d.y * up.y() + d.z * up.z();

        int w = g.guiWidth(), h = g.guiHeight();
        // In front of the camera and within 0.92 of the half-extent on both axes: on-screen, no arrow.
        if (fz > 0.1) {
            // fov() is treated as the vertical angle in degrees, and nx is divided by the aspect
            // ratio as well. Points beyond 0.92 of either half-extent, or behind the camera (fz ≤
            // 0.1), get an arrow.
            double tanHalf = Math.tan(Math.toRadians(mc.options.fov().get()) / 2.0);
            double nx = right / (fz * tanHalf * ((double) w / h));
            double ny = upAmount / (fz * tanHalf);
            if (Math.abs(nx) < 0.92 && Math.abs(ny) < 0.92) return false;
        }

        // Screen-space direction to the target.
        double sx = right;
        double sy = -upAmount;
        double len = Math.hypot(sx, sy);
        // A point straight ahead or behind has no screen direction, so the arrow points right.
        if (len < 1e-4) { sx = 1; sy = 0; len = 1; } // directly ahead/behind: arbitrary
        sx /= len;
        sy /= len;

        // Clamp the direction to an inset rectangle: scale so it touches the nearest edge.
        double hx = w / 2.0 - EDGE_MARGIN;
        double hy = h / 2.0 - EDGE_MARGIN;
        // The axis with the smaller scale is the one reached first. For a 480×270 screen, hx=214
        // and hy=109. Direction (1,0) gives k=214, so px=454.
        double tx = Math.abs(sx) < 1e-6 ? Double.MAX_VALUE : hx / Math.abs(sx);
        double ty = Math.abs(sy) < 1e-6 ? Double.MAX_VALUE : hy / Math.abs(sy);
        double k = Math.min(tx, ty);
        float px = (float) (w / 2.0 + sx * k);
        float py = (float) (h / 2.0 + sy * k);

        // Rotation angle of (sx,sy) measured clockwise from screen-up.
        float angle = (float) Math.atan2(sx, -sy);

        float a = ((argb >>> 24) & 0xFF) / 255f;
        float r = ((argb >> 16) & 0xFF) / 255f;
        float gr = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;

        g.pose().pushPose();
        g.pose().translate(px, py, 0);
        // The angle is in radians, which is what rotation() takes.
        g.pose().mulPose(Axis.ZP.rotation(angle));
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.setColor(r, gr, b, a);
        // Arrow cell of the atlas.
        g.blit(TEX, -size / 2, -size / 2, size, size, ARROW_U, ARROW_V, ARROW_CELL, ARROW_CELL, TEX_SIZE, TEX_SIZE);
        g.setColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
        g.pose().popPose();
        return true;
    }

    private static int argb(int rgb, float alpha) {
        // The value is clamped to 0–255, so opacity above 1 saturates. For example, 1.0×0.85 gives
        // 216.
        int a = Mth.clamp((int) (alpha * 255f), 0, 255);
        return (a << 24) | (rgb & 0x00FFFFFF);
    }
}

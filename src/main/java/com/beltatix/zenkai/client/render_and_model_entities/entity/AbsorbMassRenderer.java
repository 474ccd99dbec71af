/*
 * Draws an AbsorbMassEntity as a pulsing ki sphere tinted by the entity's colour. Rendering is
 * skipped when the ki VFX render types are unavailable or while Iris renders its shadow pass.
 * render does not draw directly: it queues a callback with KiVfxFrameQueue, together with the pose
 * raised to half the bounding-box height and the entity's offset from the camera. That callback
 * draws shell and core geometry with the BLAST profile through KiVfxCompositeRenderer.
 * shouldRender always returns true, so frustum culling never hides the sphere.
 */
package com.beltatix.zenkai.client.render_and_model_entities.entity;

import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxColors;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxCompositeRenderer;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxFrameQueue;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxGeometry;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxProfile;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxRenderTypes;
import com.beltatix.zenkai.compat.IrisCompat;
import com.beltatix.zenkai.content.entity.technique.AbsorbMassEntity;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class AbsorbMassRenderer extends EntityRenderer<AbsorbMassEntity> {

    /** Tamaño base de la esfera (en bloques). */
    private static final float SIZE = 0.75F;

    public AbsorbMassRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void render(@NotNull AbsorbMassEntity e, float yaw, float pt, @NotNull PoseStack pose, @NotNull MultiBufferSource buffers, int light) {
        if (!KiVfxRenderTypes.available() || IrisCompat.renderingShadowPass()) return;

        float t = e.tickCount + pt;
        int rgb = e.rgb();
        // The core uses the same colour at 78% brightness: 0xFF8040 becomes 0xC66331, because each
        // channel is truncated after scaling.
        int core = darken(rgb, 0.78F);
        float r = ((rgb >> 16) & 0xFF) / 255F, g = ((rgb >> 8) & 0xFF) / 255F, b = (rgb & 0xFF) / 255F;
        // Latido suave + leve ondulado
        float pulse = 1F + 0.10F * Mth.sin(t * 1.9F) + 0.04F * Mth.sin(t * 5.1F + 0.7F);
        // The two sine terms keep pulse within 1 ± 0.14, so the diameter swings between about
        // 0.645 and 0.855 blocks.
        float diameter = SIZE * pulse;

        // Se encola para el compositor de ki con el perfil de BLAST
        Vec3 world = e.getPosition(pt);
        Vec3 cam = this.entityRenderDispatcher.camera.getPosition();
        Vec3 fromCamera = world.subtract(cam);
        pose.pushPose();
        // The offset lifts the sphere to the middle of the bounding box. The push and pop around
        // the submit call restore the caller's pose afterwards.
        pose.translate(0, e.getBbHeight() * 0.5, 0);
        KiVfxFrameQueue.submit(pose, fromCamera, (p, buf) -> {
            KiVfxProfile v = KiVfxProfile.of(KiTechniqueType.BLAST);
            KiVfxColors.begin(core);
            // Proximity is derived inside the callback from the camera's distance to the entity,
            // compared with the profile's world radius for the current diameter.
            float proximity = KiVfxRenderTypes.proximity(cam.distanceTo(world), v.worldRadius(diameter));
            KiVfxCompositeRenderer.render(buf, v, KiVfxGeometry.shell(v), KiVfxGeometry.core(v, true),
                    p, diameter, r, g, b, 1F, proximity);
        });
        pose.popPose();
    }

    /** Oscurece un color RGB por un factor (para el núcleo interno). */
    private static int darken(int rgb, float f) {
        // Only the low 24 bits are read, so any alpha in rgb is dropped and the result has an
        // alpha of zero.
        int r = (int) (((rgb >> 16) & 0xFF) * f);
        int g = (int) (((rgb >> 8) & 0xFF) * f);
        int b = (int) ((rgb & 0xFF) * f);
        return (r << 16) | (g << 8) | b;
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull AbsorbMassEntity e) { return KiVfxRenderTypes.BALL_TEXTURE; }
    @Override
    public boolean shouldRender(@NotNull AbsorbMassEntity e, @NotNull Frustum f, double x, double y, double z) { return true; }
}

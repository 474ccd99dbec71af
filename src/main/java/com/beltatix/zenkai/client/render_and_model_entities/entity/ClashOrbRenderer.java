package com.beltatix.zenkai.client.render_and_model_entities.entity;

import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxColors;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxCompositeRenderer;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxDebugMode;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxFrameQueue;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxGeometry;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxProfile;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxRenderTypes;
import com.beltatix.zenkai.compat.IrisCompat;
import com.beltatix.zenkai.content.entity.technique.ClashOrbEntity;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.registry.ModParticles;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Renders {@link ClashOrbEntity}: two opposing BLAST Ki-VFX lobes pressed together
 * along the clash axis, with a shared white core between them.
 *
 * Each lobe sits {@link #LOBE_PUSH} of its radius away from the contact point. Once
 * the clash resolves, the lobes grow, shrink or burst depending on the outcome.
 * While the orb is visible it also sheds arc and spark particles from the contact.
 */
public class ClashOrbRenderer extends EntityRenderer<ClashOrbEntity> {

    /**
     * Local ticks over which both lobes scale from zero to full size after spawn.
     */
    private static final float GROW_TICKS = 8;       // local flare-in
    private static final float RESOLVE_TICKS = 14;   // trigger-to-resolve flourish span
    private static final float LOBE_PUSH = 0.62f;    // lobe-centre offset, fraction of its radius each side
    private static final float CORE_SIZE = 0.28f;    // shared-core diameter, fraction of the smaller lobe size
    private static final float CORE_ALPHA = 0.70f;   // opaque-ish core: the merge reads as one body
    /**
     * Multiplies both entity lobe sizes before any other use; a size of 1.0 draws as 1.3.
     */
    private static final float LOBE_BULGE = 1.3f;
    /** Positional-jitter amplitude, fraction of the mean lobe size. */
    private static final float SHAKE = 0.035f;

    public ClashOrbRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void render(ClashOrbEntity orb, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int packedLight) {
        // Nothing is drawn during the shader shadow pass.
        if (IrisCompat.renderingShadowPass()) return;
        float t = orb.tickCount + partialTick;
        float sizeA = orb.sizeA() * LOBE_BULGE, sizeB = orb.sizeB() * LOBE_BULGE;
        float size = 0.5f * (sizeA + sizeB);

        Vector3f axis3 = orb.axis();
        Vec3 axis = new Vec3(axis3.x(), axis3.y(), axis3.z());
        // Uses X as the reference when the axis is near vertical, so the cross product never
        // shrinks toward zero.
        Vec3 ref = Math.abs(axis.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        // u and v are unit vectors spanning the plane across the axis; jitter moves only within
        // that plane.
        Vec3 u = axis.cross(ref).normalize();
        Vec3 v = u.cross(axis).normalize();

        float grow = smooth(Mth.clamp(t / GROW_TICKS, 0f, 1f));   // flare-in scales both lobes
        // Pulse stays within 0.91 to 1.09 of full size.
        float pulse = 1f + 0.06f * Mth.sin(t * 1.7f) + 0.03f * Mth.sin(t * 4.3f + 0.8f);
        float sA = 1f, sB = 1f, coreMul = 1f, fade = 1f;
        double sepPush = 0;

        int resAt = orb.resolvedAt();
        byte outcome = orb.outcome();
        // A negative resolvedAt or outcome 0 means the clash is still running, so every multiplier
        // stays at 1.
        if (resAt >= 0 && outcome != 0) {
            float k = Mth.clamp((t - resAt) / RESOLVE_TICKS, 0f, 1f);
            if (outcome == 3) {
                // Outcome 3: both lobes shrink together, then burst outward while
                // fading away.
                float burst = k < 0.7f ? 1f - 0.4f * (k / 0.7f) : 0.6f + 1.4f * ((k - 0.7f) / 0.3f);
                // At k = 0.7 the lobes are at 0.6 of their size; at k = 1 they reach 2.0.
                sA = burst;
                sB = burst;
                coreMul = burst * (1f + k);
                // Full strength up to k = 0.7, then linear to zero at k = 1; for example, k = 0.85
                // gives 0.5.
                fade = k < 0.7f ? 1f : 1f - (k - 0.7f) / 0.3f;
            } else {
                // Any outcome other than 1 or 3 is treated as B winning.
                boolean aWins = outcome == 1;
                // Over the span the winner grows from 1 to 1.35 and the loser shrinks from 1 to
                // 0.25.
                float swell = 1f + 0.35f * smooth(k);
                float dwindle = 1f - 0.75f * smooth(k);
                sA = aWins ? swell : dwindle;
                sB = aWins ? dwindle : swell;
                // Accelerating shift along the axis toward the losing side.
                sepPush = (aWins ? -1 : 1) * 0.6 * (aWins ? sizeB : sizeA) * k * k;
            }
        }

        // Positional jitter across the clash plane, damped once resolved.
        float shake = SHAKE * size * (resAt >= 0 ? 0.3f : 1f) * grow;
        Vec3 jitter = u.scale(shake * (Mth.sin(t * 2.9f) + 0.5f * Mth.sin(t * 7.3f)))
                .add(v.scale(shake * (Mth.sin(t * 3.7f + 1.1f) + 0.5f * Mth.sin(t * 6.1f))));

        // Offset from the entity origin, not a world position.
        Vec3 centre = axis.scale(sepPush).add(jitter);
        float k0 = grow * pulse;
        float rA = sizeA * k0 * sA, rB = sizeB * k0 * sB;
        // rA and rB are diameters, so each lobe centre sits 0.31 of its diameter from the contact
        // point and the two lobes overlap. A lies on +axis and B on -axis.
        Vec3 cA = centre.add(axis.scale( 0.5f * rA * LOBE_PUSH));
        Vec3 cB = centre.subtract(axis.scale(0.5f * rB * LOBE_PUSH));
        float coreR = Math.min(sizeA, sizeB) * k0 * CORE_SIZE * coreMul;

        // The farther lobe is drawn first, then the nearer one, then the shared core.
        float base = size * k0;   // scale reference for FX reach
        // A copy is needed because fade is reassigned above, and the lambda can only capture an
        // effectively final value.
        float fFade = fade;
        Vec3 entityPos = orb.getPosition(partialTick);
        Vec3 camPos = this.entityRenderDispatcher.camera.getPosition();
        Vec3 entityRelPos = entityPos.subtract(camPos);

        KiVfxFrameQueue.submit(pose, entityRelPos, (ps, buf) -> {
            KiVfxProfile prof = KiVfxProfile.of(KiTechniqueType.BLAST);
            // Depth order is decided per draw in world space, so the nearer translucent lobe
            // always blends over the farther one.
            boolean aFarther = entityPos.add(cA).distanceToSqr(camPos)
                    > entityPos.add(cB).distanceToSqr(camPos);
            if (aFarther) {
                drawLobe(ps, buf, prof, cA, rA, orb.rgbA(), orb.rgb2A(), fFade, entityPos, camPos);
                drawLobe(ps, buf, prof, cB, rB, orb.rgbB(), orb.rgb2B(), fFade, entityPos, camPos);
            } else {
                drawLobe(ps, buf, prof, cB, rB, orb.rgbB(), orb.rgb2B(), fFade, entityPos, camPos);
                drawLobe(ps, buf, prof, cA, rA, orb.rgbA(), orb.rgb2A(), fFade, entityPos, camPos);
            }
            // The core is drawn last so it covers the seam where the lobes meet.
            drawLobe(ps, buf, prof, centre, coreR, 0xFFFFFF, 0xFFFFFF, fFade * CORE_ALPHA, entityPos, camPos);
        });

        // Impact FX from the contact point, at most once per tick.
        if (KiVfxDebugMode.current().showsParticles() && orb.tickCount != orb.lastFxTick) {
            // Stored on the entity, so later frames within the same tick skip spawning.
            orb.lastFxTick = orb.tickCount;
            spawnFx(orb, entityPos.add(centre), axis, base * 0.5f, resAt >= 0);
        }
    }

    private static void drawLobe(PoseStack ps, MultiBufferSource.BufferSource buf, KiVfxProfile prof,
                                 Vec3 localPos, float diameter, int rgb, int rgb2, float fade,
                                 Vec3 entityPos, Vec3 camPos) {
        // Skips lobes that are too small or too faded to show, including the core after a burst
        // fades out.
        if (diameter <= 0.01f || fade <= 0.01f) return;
        KiVfxColors.begin(rgb2);
        // Unpacks 0xRRGGBB into 0 to 1 channels; any alpha byte is ignored.
        float cr = ((rgb >> 16) & 0xFF) / 255f, cg = ((rgb >> 8) & 0xFF) / 255f, cb = (rgb & 0xFF) / 255f;
        float prox = KiVfxRenderTypes.proximity(camPos.distanceTo(entityPos.add(localPos)), prof.worldRadius(diameter));
        ps.pushPose();
        ps.translate(localPos.x, localPos.y, localPos.z);
        KiVfxCompositeRenderer.render(buf, prof,
                KiVfxGeometry.shell(prof), KiVfxGeometry.core(prof, true),
                ps, diameter, cr, cg, cb, fade, prox);
        ps.popPose();
    }

    private static void spawnFx(ClashOrbEntity orb, Vec3 at, Vec3 axis, float radius, boolean resolved) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        RandomSource rnd = level.random;

        // Before resolution: two arcs on even ticks and one on odd ticks. After resolution: always
        // one.
        int arcs = resolved ? 1 : (orb.tickCount % 2 == 0 ? 2 : 1);
        for (int i = 0; i < arcs; i++) {
            Vec3 d = new Vec3(rnd.nextGaussian(), rnd.nextGaussian(), rnd.nextGaussian());
            // Removing the component along the axis keeps the arcs in the clash plane.
            d = d.subtract(axis.scale(d.dot(axis)));      // keep arcs in the clash plane
            // Drops a draw that falls almost on the axis, because normalizing a near-zero vector
            // gives no usable direction.
            if (d.lengthSqr() < 1.0e-6) continue;
            d = d.normalize();
            int rgb = rnd.nextBoolean() ? orb.rgbA() : orb.rgbB();
            Vec3 p = at.add(d.scale(radius * 0.6));
            level.addParticle(ModParticles.arc(rgb, 0.18f + radius * 0.08f),
                    p.x, p.y, p.z, d.x * 0.3, d.y * 0.3, d.z * 0.3);
        }
        if (orb.tickCount % 3 == 0) {               // a spark every third tick
            Vec3 d = new Vec3(rnd.nextGaussian(), rnd.nextGaussian(), rnd.nextGaussian()).normalize();
            int rgb = rnd.nextBoolean() ? orb.rgbA() : orb.rgbB();
            level.addParticle(ModParticles.spark(rgb, 0.8f), at.x, at.y, at.z,
                    d.x * 0.25, d.y * 0.25, d.z * 0.25);
        }
    }

    /**
     * Smoothstep for input in 0 to 1: it maps 0, 0.5 and 1 to themselves, with zero slope at both
     * ends.
     */
    private static float smooth(float t) { return t * t * (3f - 2f * t); }

    @Override
    public ResourceLocation getTextureLocation(ClashOrbEntity entity) { return KiVfxRenderTypes.BALL_TEXTURE; }
}

package com.beltatix.zenkai.client.particle;

import com.beltatix.zenkai.client.aura.compose.AuraComposeShaders;
import com.beltatix.zenkai.client.aura.compose.component.LightningPath;
import com.beltatix.zenkai.client.aura.compose.component.Ribbons;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxFrameQueue;
import com.beltatix.zenkai.content.particle.ZenkaiParticleOptions;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

/**
 * A short, jagged ki arc: a lightning line from {@link LightningPath},
 * re-rolled each tick, drawn as a bright core ribbon with a wider colored
 * glow ribbon behind it and faded out over its 3-5 tick life.
 */
public class KiArcParticle extends Particle {
    /** Zigzag tessellation depth. */
    private static final int DEPTH = 4;
    /**
     * Point count for DEPTH. The path array stores these as x, y, z triples.
     */
    private static final int PTS = LightningPath.points(DEPTH);
    /** Jag amplitude passed to the path generator. */
    private static final float ROUGHNESS = 0.28F;

    /** Shared render type; the visible ribbons are drawn through KiVfxFrameQueue. */
    private static final ParticleRenderType QUEUED = new ParticleRenderType() {
        @Override
        public BufferBuilder begin(@NotNull Tesselator tesselator, @NotNull TextureManager textureManager) {
            // This matches the POSITION_COLOR quad that render writes into this batch.
            RenderSystem.setShader(GameRenderer::getPositionColorShader);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        }

        @Override
        public String toString() {
            return "zenkai:ki_arc_queued";
        }
    };

    /**
     * Path coordinates are relative to the particle position. The arc runs from the origin to (ex,
     * ey, ez).
     */
    private final float[] path = new float[PTS * 3];
    private final float ex, ey, ez;
    private long seed;
    private final float cr, cg, cb, kr, kg, kb, width;

    protected KiArcParticle(ClientLevel level, double x, double y, double z,
                            double xSpeed, double ySpeed, double zSpeed,
                            ZenkaiParticleOptions options) {
        super(level, x, y, z, 0, 0, 0);
        // The speed arguments only give the arc direction, so the particle itself never moves.
        this.zd = 0;
        this.yd = 0;
        this.xd = 0;
        this.hasPhysics = false;

        // 3-5 tick lifetime; arc length and ribbon width grow with scale.
        this.lifetime = 3 + level.random.nextInt(3);
        // For example, scale 1 gives a length of 1.9 and a core width of 0.075.
        float len = 0.5F + 1.4F * options.scale();
        this.width = 0.03F + 0.045F * options.scale();

        // Arc direction: the given velocity (or a random one) bent mostly
        // sideways by a random perpendicular.
        Vec3 axis = new Vec3(xSpeed, ySpeed, zSpeed);
        // A near-zero velocity has no usable direction, so a random one is picked instead.
        if (axis.lengthSqr() < 1.0E-8) {
            axis = randomUnit(level);
        }
        axis = axis.normalize();
        // The cross product gives a vector perpendicular to the axis. A random vector almost
        // parallel to the axis makes it vanish, hence the world-up fallback.
        Vec3 side = axis.cross(randomUnit(level));
        if (side.lengthSqr() < 1.0E-6) {
            side = axis.cross(new Vec3(0, 1, 0));
        }
        side = side.normalize();
        // With weights 0.35 along the axis and 0.9 sideways, the arc leans about 21 degrees off
        // the side direction. It is then rescaled to len.
        Vec3 end = axis.scale(0.35).add(side.scale(0.9)).normalize().scale(len);
        this.ex = (float) end.x;
        this.ey = (float) end.y;
        this.ez = (float) end.z;

        this.cr = options.red();
        this.cg = options.green();
        this.cb = options.blue();
        // The core color is 75% of the way to white; for example, a channel of 0.2 becomes 0.8.
        this.kr = Mth.lerp(0.75F, cr, 1.0F);
        this.kg = Mth.lerp(0.75F, cg, 1.0F);
        this.kb = Mth.lerp(0.75F, cb, 1.0F);

        this.seed = level.random.nextLong();
        rebuild();
        // The box covers the arc's reach in any direction, plus a margin, so culling does not drop
        // it.
        setBoundingBox(new AABB(x, y, z, x, y, z).inflate(len + 0.25));
    }

    private static Vec3 randomUnit(ClientLevel level) {
        double theta = level.random.nextDouble() * Math.PI * 2.0;
        double phi = level.random.nextDouble() * 2.0 - 1.0;
        double s = Math.sqrt(Math.max(0.0, 1.0 - phi * phi));
        return new Vec3(s * Math.cos(theta), phi, s * Math.sin(theta));
    }

    private void rebuild() {
        LightningPath.generate(path, DEPTH, 0, 0, 0, ex, ey, ez, ROUGHNESS, seed);
    }

    @Override
    public void tick() {
        // Age is compared before the increment, so the particle survives lifetime + 1 ticks.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        // Advancing the seed re-rolls the jag pattern each tick.
        seed = LightningPath.next(seed);
        rebuild();
    }

    /**
     * Writes one degenerate, fully transparent quad into the vanilla buffer
     * and submits the actual ribbons to KiVfxFrameQueue.
     */
    @Override
    public void render(@NotNull VertexConsumer buffer, Camera camera, float partialTicks) {
        // Exactly one invisible quad fills the QUADS batch that the render type opened.
        for (int i = 0; i < 4; i++) {
            buffer.addVertex(0, 0, 0).setColor(0, 0, 0, 0);
        }
        // For a 4-tick life at t = 0.75, alpha is 0.5.
        float t = Mth.clamp((this.age + partialTicks) / this.lifetime, 0, 1);
        // Full bright for the first half of life, then a linear fade.
        float alpha = t < 0.5F ? 1.0F : 1.0F - (t - 0.5F) * 2.0F;
        if (alpha <= 0.02F) {
            return;
        }
        Vec3 cam = camera.getPosition();
        // The current position is used without interpolation, since the arc never moves.
        float ox = (float) (this.x - cam.x);
        float oy = (float) (this.y - cam.y);
        float oz = (float) (this.z - cam.z);
        KiVfxFrameQueue.submit(new PoseStack(), new Vec3(ox, oy, oz), (ps, buf) -> {
            VertexConsumer c = buf.getBuffer(AuraComposeShaders.ribbons());
            Matrix4f m = ps.last().pose();
            // Wide, dimmer glow ribbon in the base color, then the thin
            // whitened core on top.
            Ribbons.strip(c, m, path, PTS, ox, oy, oz, width * 3.2F, cr, cg, cb, alpha * 0.45F);
            Ribbons.strip(c, m, path, PTS, ox, oy, oz, width, kr, kg, kb, alpha);
        });
    }

    @Override
    public @NotNull ParticleRenderType getRenderType() {
        return QUEUED;
    }

    public static class Provider implements ParticleProvider<ZenkaiParticleOptions> {
        @Override
        public Particle createParticle(@NotNull ZenkaiParticleOptions options, @NotNull ClientLevel level,
                                       double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new KiArcParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, options);
        }
    }
}

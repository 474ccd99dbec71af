package com.beltatix.zenkai.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.NotNull;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A small tumbling block fragment: a cube textured with a random quarter of
 * the block's particle sprite and tinted by the block's color.
 *
 * <p><b>Two variants.</b> By default the fragment falls under gravity with
 * block collision; with {@code levitate} it floats slowly upward without
 * block physics.
 */
public class AuraRockParticle extends Particle {
    /**
     * Fraction of the sprite's width and height taken per fragment. The random offsets below are
     * 0, 0.25, 0.5 or 0.75, so the window never runs past the sprite's edge.
     */
    private static final float WINDOW = 0.25F;
    /** Ticks to shrink out over at the end of life. */
    private static final int SHRINK_TICKS = 10;

    private final TextureAtlasSprite sprite;
    private final float u0, u1, v0, v1;
    private final float halfSize;
    /** Constant per-tick tumble rate. */
    private final float spinX, spinY, spinZ;
    /**
     * The previous tick's angles, kept so that render can interpolate between ticks.
     */
    private float rotX, rotY, rotZ, oRotX, oRotY, oRotZ;

    protected AuraRockParticle(ClientLevel level, double x, double y, double z,
                               double xSpeed, double ySpeed, double zSpeed,
                               BlockState state, BlockPos pos, boolean levitate) {
        // Zero velocity goes to the base constructor and the speeds are assigned afterwards, so
        // the given velocity is used as-is rather than the base constructor's randomized one.
        super(level, x, y, z, 0, 0, 0);
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        this.sprite = Minecraft.getInstance().getBlockRenderer()
                .getBlockModelShaper().getBlockModel(state).getParticleIcon(ModelData.EMPTY);
        float uo = level.random.nextInt(4) * WINDOW;
        float vo = level.random.nextInt(4) * WINDOW;
        this.u0 = sprite.getU(uo);
        this.u1 = sprite.getU(uo + WINDOW);
        this.v0 = sprite.getV(vo);
        this.v1 = sprite.getV(vo + WINDOW);

        // Falling lifetime is 40 to 80 ticks, because nextInt(41) returns 0 to 40.
        this.lifetime = 40 + level.random.nextInt(41);
        this.gravity = 0.12F;
        this.friction = 0.94F;
        this.hasPhysics = true;
        // Half-size is 0.07 to 0.18, so the cube edge is 0.14 to 0.36 blocks.
        this.halfSize = 0.07F + level.random.nextFloat() * 0.11F;

        // Levitating variant: a slow, nearly-weightless upward float with no
        // block physics. The default (`levitate = false`) keeps the falling
        // settings above.
        if (levitate) {
            // Floating lifetime is 60 to 109 ticks.
            this.lifetime = 60 + level.random.nextInt(50);
            // Negative gravity makes the fragment accelerate upward.
            this.gravity = -0.012F;
            this.friction = 0.90F;
            this.hasPhysics = false;
        }

        // Each spin rate is in [-0.15, 0.15) radians per tick.
        this.spinX = (level.random.nextFloat() - 0.5F) * 0.3F;
        this.spinY = (level.random.nextFloat() - 0.5F) * 0.3F;
        this.spinZ = (level.random.nextFloat() - 0.5F) * 0.3F;
        // The old angles start equal to the current ones, so the first frame does not interpolate
        // from zero.
        this.rotX = this.oRotX = level.random.nextFloat() * (float) (Math.PI * 2);
        this.rotY = this.oRotY = level.random.nextFloat() * (float) (Math.PI * 2);
        this.rotZ = this.oRotZ = level.random.nextFloat() * (float) (Math.PI * 2);

        // Grass blocks keep the untinted sprite colors. A tint of -1 means the block has no color,
        // so the default white stays.
        if (!state.is(Blocks.GRASS_BLOCK)) {
            int tint = Minecraft.getInstance().getBlockColors().getColor(state, level, pos, 0);
            if (tint != -1) {
                this.rCol = ((tint >> 16) & 0xFF) / 255.0F;
                this.gCol = ((tint >> 8) & 0xFF) / 255.0F;
                this.bCol = (tint & 0xFF) / 255.0F;
            }
        }
    }

    @Override
    public void tick() {
        // These must be saved before advancing the rotation, or the lerp in render would span
        // nothing.
        oRotX = rotX;
        oRotY = rotY;
        oRotZ = rotZ;
        super.tick(); // applies velocity, gravity, friction, ground collision
        // Tumble while airborne; slow down while resting on a surface.
        float mult = onGround ? 0.2F : 1.0F;
        rotX += spinX * mult;
        rotY += spinY * mult;
        rotZ += spinZ * mult;
    }

    @Override
    public void render(@NotNull VertexConsumer consumer, Camera camera, float partialTicks) {
        Vec3 cam = camera.getPosition();
        float px = (float) (Mth.lerp(partialTicks, xo, x) - cam.x);
        float py = (float) (Mth.lerp(partialTicks, yo, y) - cam.y);
        float pz = (float) (Mth.lerp(partialTicks, zo, z) - cam.z);
        // Ticks left in the particle's life. The size scales linearly over the last SHRINK_TICKS;
        // for example, 5 ticks left gives half size.
        float end = lifetime - (age + partialTicks);
        float size = halfSize * Mth.clamp(end / (float) SHRINK_TICKS, 0.0F, 1.0F);
        // Near zero the cube is skipped instead of emitting degenerate quads.
        if (size <= 0.001F) {
            return;
        }
        Quaternionf rot = new Quaternionf().rotationXYZ(
                Mth.lerp(partialTicks, oRotX, rotX),
                Mth.lerp(partialTicks, oRotY, rotY),
                Mth.lerp(partialTicks, oRotZ, rotZ));
        int light = getLightColor(partialTicks);

        // Six separate faces (axis = outward normal, a = right, b = up), each
        // shaded by its rotated normal so tumbling rocks read as 3D.
        face(consumer, rot, px, py, pz, size, light, 0, 1, 0, 1, 0, 0, 0, 0, 1); // top
        face(consumer, rot, px, py, pz, size, light, 0, -1, 0, 1, 0, 0, 0, 0, 1); // bottom
        face(consumer, rot, px, py, pz, size, light, 1, 0, 0, 0, 1, 0, 0, 0, 1); // +x
        face(consumer, rot, px, py, pz, size, light, -1, 0, 0, 0, 1, 0, 0, 0, 1); // -x
        face(consumer, rot, px, py, pz, size, light, 0, 0, 1, 1, 0, 0, 0, 1, 0); // +z
        face(consumer, rot, px, py, pz, size, light, 0, 0, -1, 1, 0, 0, 0, 1, 0); // -z
    }

    private void face(VertexConsumer c, Quaternionf rot, float px, float py, float pz,
                      float size, int light,
                      float ax, float ay, float az, float kx, float ky, float kz,
                      float ux, float uy, float uz) {
        Vector3f n = rot.transform(new Vector3f(ax, ay, az));
        // With a unit normal, the shade runs from 0.5 facing down, through 0.75 on the sides, to
        // 1.0 facing up.
        float shade = 0.75F + 0.25F * n.y; // brighter facing up, never black
        float r = rCol * shade, g = gCol * shade, b = bCol * shade;

        // The face center sits at size along the normal and the corners at plus or minus size
        // along the in-face axes, so the cube edge is 2 * size.
        Vector3f cc = new Vector3f(ax, ay, az).mul(size);
        Vector3f ar = new Vector3f(kx, ky, kz).mul(size);
        Vector3f up = new Vector3f(ux, uy, uz).mul(size);
        // Corners 0,1,2,3 go around the face, matching the UV order below.
        Vector3f[] corners = {
                new Vector3f(cc).sub(ar).sub(up),
                new Vector3f(cc).add(ar).sub(up),
                new Vector3f(cc).add(ar).add(up),
                new Vector3f(cc).sub(ar).add(up)
        };
        float[] u = {u0, u1, u1, u0};
        // Corner 0 gets v1 because texture v grows downward.
        float[] v = {v1, v1, v0, v0};
        for (Vector3f corner : corners) {
            // Corners are rotated only after the UVs are paired with them by index, so the texture
            // turns with the cube.
            rot.transform(corner);
        }
        for (int i = 0; i < 4; i++) {
            vertex(c, corners[i], px, py, pz, u[i], v[i], r, g, b, light);
        }
        // Emit the quad again in reverse winding so the face is visible from
        // both sides.
        for (int i = 3; i >= 0; i--) {
            vertex(c, corners[i], px, py, pz, u[i], v[i], r, g, b, light);
        }
    }

    private void vertex(VertexConsumer c, Vector3f p, float px, float py, float pz,
                        float u, float v, float r, float g, float b, int light) {
        c.addVertex(px + p.x, py + p.y, pz + p.z)
                .setUv(u, v)
                .setColor(r, g, b, alpha)
                .setLight(light);
    }

    @Override
    public @NotNull ParticleRenderType getRenderType() {
        // The sprite comes from the block atlas.
        return ParticleRenderType.TERRAIN_SHEET;
    }

    public static class Provider implements ParticleProvider<BlockParticleOption> {
        private final boolean levitate;

        /** {@code levitate} selects the floating variant instead of the falling one. */
        public Provider(boolean levitate) {
            this.levitate = levitate;
        }

        @Override
        public Particle createParticle(@NotNull BlockParticleOption opts, @NotNull ClientLevel level,
                                       double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            BlockState state = opts.getState();
            // Air and invisible blocks have no usable model sprite. Returning null spawns nothing.
            if (state.isAir() || state.getRenderShape() == RenderShape.INVISIBLE) {
                return null;
            }
            // The block position at the spawn point is used only for the tint lookup.
            return new AuraRockParticle(level, x, y, z, xSpeed, ySpeed, zSpeed,
                    state, BlockPos.containing(x, y, z), levitate);
        }
    }
}

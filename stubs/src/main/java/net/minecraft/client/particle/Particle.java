// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

/** A client particle: position, motion, gravity, friction and age. */
public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F, alpha = 1.0F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
        this.lifetime = (int) (4.0F / ((float) Math.random() * 0.9F + 0.1F));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7F;
            zd *= 0.7F;
        }
    }

    /** Moves by the motion; with physics, a fall stops on top of a non-air block. */
    public void move(double dx, double dy, double dz) {
        double ny = y + dy;
        onGround = false;
        // Only a downward move into a non-air block stops here, tested at a single point and
        // snapped to that block's top; the game instead collides the particle's bounding box with
        // block shapes on all three axes.
        if (hasPhysics && dy < 0 && !level.getBlockState(BlockPos.containing(x + dx, ny, z + dz)).isAir()) {
            ny = Math.floor(ny) + 1.0;
            yd = 0;
            onGround = true;
        }
        x += dx;
        y = ny;
        z += dz;
    }

    /** No light engine here: full brightness. */
    protected int getLightColor(float partialTick) { return 0xF000F0; }

    /**
     * Only the coordinates change in this stub, whereas the game's setPos also moves the bounding
     * box to the new position.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean isAlive() { return !removed; }

    private net.minecraft.world.phys.AABB bb = new net.minecraft.world.phys.AABB(0, 0, 0, 0, 0, 0);

    public void setBoundingBox(net.minecraft.world.phys.AABB bb) { this.bb = bb; }

    public void remove() { removed = true; }

    public abstract void render(VertexConsumer consumer, Camera camera, float partialTicks);

    public abstract ParticleRenderType getRenderType();
}

package com.beltatix.zenkai.client.particle;

import com.beltatix.zenkai.client.combat.StunClientState;
import com.beltatix.zenkai.content.particle.ZenkaiParticleOptions;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.entity.Entity;

/**
 * The stun orbit: a small star circling just above a stunned entity's head,
 * cycling through 4 sprite frames. The particle velocity arguments carry the
 * entity id, the starting orbit angle and the lifetime in ticks; the star is
 * removed once the lifetime runs out, the entity is gone or no longer
 * stunned.
 */
import org.jetbrains.annotations.NotNull;

public class StunStarParticle extends TextureSheetParticle {
    /**
     * Radians per tick, so one orbit takes about 70 ticks.
     */
    private static final double SPIN = 0.09;
    private final SpriteSet sprites;
    private final int entityId;
    private double angle;
    /** Size fixed at spawn; the per-tick pulse scales from it. */
    private final float baseSize;

    protected StunStarParticle(ClientLevel level, double x, double y, double z,
                               double entityId, double startAngle, double lifeTicks,
                               ZenkaiParticleOptions opt, SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0);
        this.sprites = sprites;
        // Frame 0 of the four frames, which are indexed 0 to 3.
        setSprite(sprites.get(0, 3));
        // The velocity slots carry the entity id, start angle and lifetime, so they are cast back
        // here.
        this.entityId = (int) entityId;
        this.angle = startAngle;
        // The lifetime is at least 1 tick even for a zero or negative argument.
        this.lifetime = Math.max(1, (int) lifeTicks);
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.baseSize = 0.11F * opt.scale();
        this.quadSize = baseSize;
        this.rCol = opt.red();
        this.gCol = opt.green();
        this.bCol = opt.blue();
        // The star is placed at the orbit at spawn. It stays at the spawn coordinates if the
        // entity is not loaded.
        place(level.getEntity(this.entityId));
    }

    private void place(Entity e) {
        if (e == null) return;
        // A touch outside the bounding box plus a slow bob.
        double r = e.getBbWidth() * 0.45 + 0.15;
        double bob = Math.sin(this.age * 0.15 + this.angle) * 0.03;
        this.setPos(
                e.getX() + Math.cos(this.angle) * r,
                e.getY() + e.getBbHeight() + 0.12 + bob,
                e.getZ() + Math.sin(this.angle) * r);
    }

    @Override
    public void tick() {
        // The previous position is saved before place moves the star, so rendering interpolates
        // smoothly.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Ending the stun removes the star even when lifetime remains.
        if (this.age++ >= this.lifetime || !StunClientState.isStunned(this.entityId)) {
            this.remove();
            return;
        }
        Entity e = this.level.getEntity(this.entityId);
        if (e == null || !e.isAlive()) {
            this.remove();
            return;
        }
        this.angle += SPIN;
        // Four spin frames, 3 ticks each.
        setSprite(sprites.get((this.age / 3) % 4, 3));
        // Gentle pulse on top of the base size.
        this.quadSize = this.baseSize * (1.0F + 0.08F * (float)Math.sin(this.age * 0.5 + this.angle));
        place(e);
        // Hide the stars from the stunned player's own first-person view.
        Minecraft mc = Minecraft.getInstance();
        boolean hideForSelf = e == mc.player
                && mc.options.getCameraType() == CameraType.FIRST_PERSON;
        // The star is only made transparent, so it keeps ticking and reappears when the camera
        // changes.
        this.alpha = hideForSelf ? 0.0F : 1.0F;
    }

    @Override
    protected int getLightColor(float pt) {
        // Block and sky light are ignored.
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public @NotNull ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<ZenkaiParticleOptions> {
        @Override
        public Particle createParticle(@NotNull ZenkaiParticleOptions opt, @NotNull ClientLevel level,
                                       double x, double y, double z,
                                       double entityId, double startAngle, double lifeTicks) {
            return new StunStarParticle(level, x, y, z, entityId, startAngle, lifeTicks, opt, sprites);
        }
    }
}

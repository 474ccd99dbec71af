/*
 * Moves a blade wave one velocity step per tick. On the server each step is clipped against
 * blocks, and then every living entity in a box around the clipped segment that has not been
 * struck yet takes one wound through PhysicalCombatServer.waveHit, plus knockback. tick owns the
 * life countdown and the movement, and discards the wave when tickServer returns false: when the
 * owner is not found as a ServerPlayer or a block was hit. The hit set is kept across ticks so no
 * entity is struck twice. Clients only read the synced colour and tilt and spawn particles.
 */
package com.beltatix.zenkai.content.entity.technique;

import com.beltatix.zenkai.registry.ModParticles;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * A travelling blade wave. On the server it moves point to point, hits each living entity it sweeps
 * once with a LIGHT_BLADE wound plus knockback, and is discarded when its life runs out or it hits a
 * block. Clients emit spark particles around it.
 */
public class SwordWaveEntity extends Entity {

    /**
     * Colour and tilt are synced so client copies see the values configure set on the server. Tilt
     * stays in degrees, as given.
     */
    private static final EntityDataAccessor<Integer> DATA_RGB =
            SynchedEntityData.defineId(SwordWaveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_TILT =
            SynchedEntityData.defineId(SwordWaveEntity.class, EntityDataSerializers.INT);

    private UUID ownerId;
    /**
     * Passed unchanged to waveHit for each target.
     */
    private double damage;
    /**
     * Server ticks left. lifeTicks N allows N sweeps, and the wave is discarded on tick N+1 before
     * it moves.
     */
    private int life = 20;
    /**
     * Ids of entities this wave has already struck, kept for its whole life and only in memory.
     */
    private final java.util.Set<Integer> hit = new java.util.HashSet<>();

    public SwordWaveEntity(EntityType<? extends SwordWaveEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    /**
     * rgb is masked to its low 24 bits, and tiltDeg is stored as given.
     */
    public void configure(ServerPlayer owner, double damage, int lifeTicks, Vec3 velocity, int rgb, int tiltDeg) {
        this.ownerId = owner.getUUID();
        this.damage = damage;
        this.life = lifeTicks;
        setDeltaMovement(velocity);
        this.entityData.set(DATA_RGB, rgb & 0xFFFFFF);
        this.entityData.set(DATA_TILT, tiltDeg);
    }

    public int rgb() {
        return this.entityData.get(DATA_RGB);
    }

    public int tilt() {
        return this.entityData.get(DATA_TILT);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.@NotNull Builder builder) {
        builder.define(DATA_RGB, 0x8FE8FF);
        builder.define(DATA_TILT, 25);
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 vel = getDeltaMovement();
        Vec3 to = from.add(vel);

        if (level() instanceof ServerLevel sl) {
            // Life is decremented first. Once it is negative, the wave is discarded with no final
            // sweep or move.
            if (--this.life < 0 || !tickServer(sl, from, to)) {
                discard();
                return;
            }
        } else {
            // Client: a trail of spark particles around the wave.
            int rgb = rgb();
            // Two particles per tick inside a 1.2 × 1.0 × 1.2 box, drifting against horizontal
            // motion at a fifth of its speed and rising slightly.
            for (int i = 0; i < 2; i++) {
                level().addParticle(ModParticles.spark(rgb, 0.5f),
                        getX() + (this.random.nextDouble() - 0.5) * 1.2,
                        getY() + (this.random.nextDouble() - 0.5) * 1.0,
                        getZ() + (this.random.nextDouble() - 0.5) * 1.2,
                        -vel.x * 0.2, 0.02, -vel.z * 0.2);
            }
        }
        // The move happens after the sweep, so the next tick tests the following segment.
        setPos(to.x, to.y, to.z);
    }

    private boolean tickServer(ServerLevel sl, Vec3 from, Vec3 to) {
        // Without the owner as a ServerPlayer there is no attacker to pass to waveHit, so false
        // ends the wave.
        if (!(sl.getEntity(this.ownerId == null ? new UUID(0, 0) : this.ownerId) instanceof ServerPlayer owner)) return false;

        // Clip the travel segment first so the wave dies on a wall, not through it.
        net.minecraft.world.phys.BlockHitResult clip = sl.clip(new net.minecraft.world.level.ClipContext(
                from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        boolean blocked = clip.getType() != net.minecraft.world.phys.HitResult.Type.MISS;
        Vec3 end = blocked ? clip.getLocation() : to;

        // Every living entity swept this tick that has not been hit yet takes the wound once.
        AABB box = new AABB(from, end).inflate(0.9, 0.8, 0.9);
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, box,
                x -> x != owner && x.isAlive() && !hit.contains(x.getId()))) {
            // Recorded before the hit, so this entity is skipped on later ticks even if it stays
            // in the path.
            this.hit.add(e.getId());
            com.beltatix.zenkai.feature.technique.PhysicalCombatServer.waveHit(
                    owner, e, this.damage, com.beltatix.zenkai.feature.technique.PhysicalTechnique.LIGHT_BLADE);
            // LivingEntity.knockback pushes away from the given x/z, so the negated direction
            // pushes the target along the wave's travel.
            Vec3 d = getDeltaMovement().normalize();
            e.knockback(0.6, -d.x, -d.z);
        }
        // Entities in front of the wall are still struck this tick before the wave ends with a
        // burst at the hit point.
        if (blocked) {
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT,
                    end.x, end.y, end.z, 10, 0.5, 0.5, 0.5, 0.25);
            return false;
        }
        return true;
    }

    /**
     * No extra data is saved or loaded: owner, damage, life and the hit set are not persisted.
     */
    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {}
    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {}
    @Override
    public boolean isPickable() { return false; }
    /**
     * Not pickable and invulnerable, so the wave itself cannot be targeted or damaged.
     */
    @Override
    public boolean isInvulnerable() { return true; }
}

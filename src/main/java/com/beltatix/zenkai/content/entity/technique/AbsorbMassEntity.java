/*
 * Moves a slime mass in a straight line, one velocity step per tick, and on the server tests each
 * step for a block or a living target before advancing. tick runs the life countdown and the
 * motion, and hands collision work to tickServer; a false result from tickServer makes tick
 * discard the entity. Clients only spawn particles in the synced colour. configure supplies the
 * owner, lifetime, velocity and colour that tick and tickServer read.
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
 * A slime-mass projectile of the majin absorb technique. It travels along its velocity and, on
 * contact with a living entity, hands that entity to the caster's absorption; it is discarded on
 * contact, on hitting a block, or when its life runs out.
 */
public class AbsorbMassEntity extends Entity {

    /**
     * Synced so client copies, which only see entity data, use the same colour as the server for
     * their particles.
     */
    private static final EntityDataAccessor<Integer> DATA_RGB =
            SynchedEntityData.defineId(AbsorbMassEntity.class, EntityDataSerializers.INT);

    /**
     * Kept as a UUID and looked up again through the server level on every server tick rather than
     * held as a reference.
     */
    private UUID ownerId;
    /**
     * Server ticks left. With life N, tickServer runs N times and the mass is discarded on tick
     * N+1; for example 12 gives 12 steps before --life reaches -1.
     */
    private int life = 12;

    public AbsorbMassEntity(EntityType<? extends AbsorbMassEntity> type, Level level) {
        super(type, level);
        // Vanilla collision movement is off, so position changes only through setPos in tick,
        // after the manual block clip.
        this.noPhysics = true;
        this.noCulling = true;
    }

    /**
     * The colour is masked to its low 24 bits, so any alpha or higher bits passed in are dropped;
     * for example 0xFFF2A0C4 becomes 0xF2A0C4.
     */
    public void configure(ServerPlayer owner, int lifeTicks, Vec3 velocity, int rgb) {
        this.ownerId = owner.getUUID();
        this.life = lifeTicks;
        setDeltaMovement(velocity);
        this.entityData.set(DATA_RGB, rgb & 0xFFFFFF);
    }

    public int rgb() {
        return this.entityData.get(DATA_RGB);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.@NotNull Builder builder) {
        builder.define(DATA_RGB, 0xF2A0C4); // Majin pink
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 vel = getDeltaMovement();
        // The segment from→to is the path this tick covers, and it is what tickServer tests.
        Vec3 to = from.add(vel);

        if (level() instanceof ServerLevel sl) {
            // Life is decremented first, and the short-circuit means an expired mass is discarded
            // with no final collision check or move.
            if (--this.life < 0 || !tickServer(sl, from, to)) {
                discard();
                return;
            }
        } else if (this.random.nextInt(2) == 0) {
            level().addParticle(ModParticles.spark(rgb(), 0.35f),
                    getX() + (this.random.nextDouble() - 0.5) * 0.4,
                    getY() + (this.random.nextDouble() - 0.5) * 0.4,
                    getZ() + (this.random.nextDouble() - 0.5) * 0.4,
                    -vel.x * 0.10, -0.02, -vel.z * 0.10);
        }
        // Runs on both sides so the client copy follows the motion. The server skips it once the
        // mass is discarded.
        setPos(to.x, to.y, to.z);
    }

    private boolean tickServer(ServerLevel sl, Vec3 from, Vec3 to) {
        // If the owner lookup does not yield a ServerPlayer, nobody can absorb the target, so
        // false ends the mass.
        if (!(sl.getEntity(this.ownerId == null ? new UUID(0, 0) : this.ownerId) instanceof ServerPlayer owner)) return false;

        net.minecraft.world.phys.BlockHitResult clip = sl.clip(new net.minecraft.world.level.ClipContext(
                from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        // A block hit shortens the segment to the hit point, so entities behind the wall fall
        // outside the search box.
        boolean blocked = clip.getType() != net.minecraft.world.phys.HitResult.Type.MISS;
        Vec3 end = blocked ? clip.getLocation() : to;

        // Only the living entity nearest to the start of this tick's segment is taken.
        AABB box = new AABB(from, end).inflate(0.55);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, box,
                x -> x != owner && x.isAlive() && !x.isSpectator())) {
            double d = e.position().distanceToSqr(from);
            // Strict < keeps the first entity found when two are at equal distance.
            if (d < bestDist) { bestDist = d; best = e; }
        }
        // A living target takes priority over a block hit in the same tick. The mass is handed
        // over and ends without the slime burst.
        if (best != null) {
            com.beltatix.zenkai.feature.race.MajinAbsorption.onMassHit(owner, best);
            return false;
        }
        if (blocked) {
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.ITEM_SLIME,
                    end.x, end.y, end.z, 8, 0.3, 0.3, 0.3, 0.05);
            return false;
        }
        return true;
    }

    /**
     * No extra data is saved or loaded, so owner and life exist only in memory.
     */
    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {}
    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {}
    @Override
    public boolean isPickable() { return false; }
    @Override
    public boolean isInvulnerable() { return true; }
}

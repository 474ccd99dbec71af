/*
 * Drives a ki projectile. configure sets owner, family, colour, size, damage, lifetime and effect.
 * On the server, each tick moves it by its velocity, sweeps the box between the old and new
 * position for the nearest living entity, and hands that entity to impact. Family, both colours
 * and size are synced entity data; clients only extrapolate position from velocity. ClashManager
 * can freeze it through clashHeld and later resolve it with clashDetonate, clashDissipate or
 * clashRelaunch, while a parry goes through deflect or scatterAround. It is never saved, so a
 * projectile disappears when its chunk unloads.
 */
package com.beltatix.zenkai.content.entity.technique;

import com.beltatix.zenkai.feature.combat.ParryServer;
import com.beltatix.zenkai.feature.combat.StunState;
import com.beltatix.zenkai.feature.technique.KiExplosionFxPacket;
import com.beltatix.zenkai.feature.technique.KiTechnique;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.feature.technique.TechniqueEffect;
import com.beltatix.zenkai.feature.technique.clash.ClashManager;
import com.beltatix.zenkai.registry.ModDamageTypes;

import java.util.Random;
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
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Proyectil de una técnica de ki: vuela en línea recta (o persigue a su blanco tras ganar un
 * choque), daña al primer ser vivo que toca y, si es de área, a todos los cercanos. Dos
 * proyectiles enfrentados pueden trabarse en un choque ({@link ClashManager}), que lo sujeta.
 */
public class KiProjectileEntity extends Entity {

    /**
     * Synced to clients: technique ordinal, primary and secondary 24-bit colours, and the clamped
     * size.
     */
    private static final EntityDataAccessor<Integer> DATA_TYPE =
            SynchedEntityData.defineId(KiProjectileEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RGB =
            SynchedEntityData.defineId(KiProjectileEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RGB2 =
            SynchedEntityData.defineId(KiProjectileEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SIZE =
            SynchedEntityData.defineId(KiProjectileEntity.class, EntityDataSerializers.INT);

    /**
     * The UUID is kept so getOwner can look the owner up again once the cached reference is gone.
     */
    private UUID ownerId;
    private Entity owner;
    private double damage;
    /**
     * Remaining ticks; tick discards once this drops below 0, so a life of 100 moves on 100 ticks
     * and is discarded on the 101st.
     */
    private int life = 100;
    private TechniqueEffect effect = TechniqueEffect.NONE;
    /**
     * clashHeld pins it in place; clashFeeder and deflected both keep it out of new clashes, and
     * deflected also blocks a second deflect.
     */
    private boolean clashHeld, clashFeeder, deflected;
    /**
     * Set only by clashRelaunch; steer drops it when the target dies, is removed or leaves
     * homingRange.
     */
    private LivingEntity homingTarget;
    /**
     * Stun length applied on hit when the effect is STUN.
     */
    public static final int STUN_TICKS = 20;
    /** Los ya golpeados: discos y perforantes no repiten blanco. */
    private final java.util.Set<Integer> hitIds = new java.util.HashSet<>();
    /**
     * Homing radius in blocks; 0 or less means no distance limit.
     */
    private double homingRange;

    public KiProjectileEntity(EntityType<? extends KiProjectileEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Dueño, familia, color, tamaño (1..5), daño, vida en ticks y efecto. */
    public void configure(LivingEntity owner, KiTechniqueType type, int rgb, int size, double damage,
                          int lifeTicks, TechniqueEffect effect) {
        setOwner(owner);
        this.entityData.set(DATA_TYPE, type.ordinal());
        // Masked to 24 bits, so any alpha or higher bits are dropped.
        this.entityData.set(DATA_RGB, rgb & 0xFFFFFF);
        // Size is clamped into the MIN_SIZE..MAX_SIZE range before it is synced.
        this.entityData.set(DATA_SIZE, Math.max(KiTechnique.MIN_SIZE, Math.min(KiTechnique.MAX_SIZE, size)));
        this.damage = damage;
        this.life = lifeTicks;
        // A null effect is stored as NONE, so later effect checks never see null.
        this.effect = effect == null ? TechniqueEffect.NONE : effect;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_TYPE, KiTechniqueType.BLAST.ordinal());
        builder.define(DATA_RGB, KiTechniqueType.BLAST.defaultRgb());
        // The secondary colour stays white until setRgb2 is called.
        builder.define(DATA_RGB2, 0xFFFFFF);
        builder.define(DATA_SIZE, 1);
    }

    private void setOwner(Entity e) {
        this.owner = e;
        this.ownerId = e == null ? null : e.getUUID();
    }

    /** El dueño si sigue en el nivel; null si no. */
    public Entity getOwner() {
        if (owner != null && !owner.isRemoved()) return owner;
        // On the server, a missing or removed cached owner is looked up again by UUID, and the
        // result, which may be null, replaces the cache.
        if (ownerId != null && level() instanceof ServerLevel sl) owner = sl.getEntity(ownerId);
        return owner;
    }

    public KiTechniqueType techniqueType() {
        KiTechniqueType[] v = KiTechniqueType.values();
        int i = this.entityData.get(DATA_TYPE);
        // An ordinal outside the enum falls back to BLAST instead of throwing.
        return i >= 0 && i < v.length ? v[i] : KiTechniqueType.BLAST;
    }

    public int rgb() { return this.entityData.get(DATA_RGB); }
    public int rgb2() { return this.entityData.get(DATA_RGB2); }
    public void setRgb2(int rgb2) { this.entityData.set(DATA_RGB2, rgb2 & 0xFFFFFF); }
    public int size() { return this.entityData.get(DATA_SIZE); }
    public double damage() { return damage; }

    // ── Choque ───────────────────────────────────────────────────────────────

    public void markClashFeeder() { this.clashFeeder = true; }
    public boolean isClashFeeder() { return clashFeeder; }
    public void setClashHeld(boolean held) { this.clashHeld = held; }
    public boolean isClashHeld() { return clashHeld; }

    /** Solo proyectiles que viajan, libres, ofensivos y sin desviar pueden trabarse. */
    public boolean canClash() {
        KiTechniqueType t = techniqueType();
        // Disks never clash, and neither do families that do not travel or are defensive.
        return !clashHeld && !clashFeeder && !deflected && t.travels() && !t.defensive()
                && t != KiTechniqueType.DISK && !isRemoved();
    }

    /** Empate: estalla donde está con una fracción de su daño. */
    public void clashDetonate(double fraction) {
        clashHeld = false;
        if (level() instanceof ServerLevel sl) {
            // The blast radius is at least 2 blocks, however small the visual diameter.
            burst(sl, damage * fraction, Math.max(2.0, techniqueType().visualDiameter(size())), null);
        }
        discard();
    }

    /** Perdedor: se deshace sin daño. */
    public void clashDissipate() {
        clashHeld = false;
        discard();
    }

    /** Ganador: sale disparado hacia el perdedor con el daño sumado, persiguiéndolo si se pide. */
    public void clashRelaunch(Vec3 dir, double speedMult, double newDamage, LivingEntity target,
                              boolean homing, double range) {
        clashHeld = false;
        this.damage = newDamage;
        // Relaunch grants a fresh 100-tick life, whatever remained before the clash.
        this.life = 100;
        // A zero direction would normalize to nothing, so +z is used instead.
        Vec3 d = dir.lengthSqr() < 1.0E-9 ? new Vec3(0, 0, 1) : dir.normalize();
        // Speed is the family speed with a 0.6 floor, times speedMult; for example, speed 0.4 and
        // mult 1.5 give 0.6 × 1.5 = 0.9 blocks per tick.
        setDeltaMovement(d.scale(Math.max(0.6, techniqueType().speed()) * speedMult));
        this.homingTarget = homing ? target : null;
        this.homingRange = range;
    }

    // ── Desvío (parry) ───────────────────────────────────────────────────────

    /** La bomba espiritual y las de tamaño máximo no se desvían. */
    public boolean canBeDeflected() {
        // A projectile held in a clash cannot be deflected either.
        return !clashHeld && techniqueType() != KiTechniqueType.SPIRIT_BOMB && size() < KiTechnique.MAX_SIZE;
    }

    /** Pasa a ser del que lo desvió; solo una vez. */
    public boolean deflect(LivingEntity by) {
        // Only one deflect per projectile; ownership then passes to the deflector, so the new
        // owner is the one excluded from hits.
        if (deflected || !canBeDeflected()) return false;
        deflected = true;
        homingTarget = null;
        setOwner(by);
        return true;
    }

    /** Desvío tardío: sale de lado, lejos de {@code around}, y ya no daña a nadie por el camino. */
    public void scatterAround(Random rnd, LivingEntity around) {
        // Keeps the current speed, with a 0.4 floor.
        double speed = Math.max(0.4, getDeltaMovement().length());
        double a = rnd.nextDouble() * Math.PI * 2;
        // Random horizontal heading with an upward component of 0.3..0.7 before normalizing.
        Vec3 out = new Vec3(Math.cos(a), 0.3 + rnd.nextDouble() * 0.4, Math.sin(a)).normalize();
        setDeltaMovement(out.scale(speed));
        // Restarts 1.5 blocks out from the parrier at half its height, so the next sweep does not
        // start inside it.
        setPos(around.getX() + out.x * 1.5, around.getY() + around.getBbHeight() * 0.5, around.getZ() + out.z * 1.5);
        deflected = true;
        // With zero damage, the damage > 0 check in tick skips impact, so the scattered shot hits
        // nothing.
        this.damage = 0;
        // At most 20 more ticks of flight.
        this.life = Math.min(life, 20);
    }

    // ── Tick ─────────────────────────────────────────────────────────────────

    @Override
    public void tick() {
        // Position before this tick; every branch below moves relative to it.
        Vec3 from = position();
        super.tick();
        if (clashHeld) {
            // While held, the position is put back, undoing any movement super.tick made.
            setPos(from.x, from.y, from.z);
            return;
        }
        if (!(level() instanceof ServerLevel sl)) {
            // Clients only extrapolate by velocity and never resolve hits.
            setPos(from.x + getDeltaMovement().x, from.y + getDeltaMovement().y, from.z + getDeltaMovement().z);
            return;
        }
        // No owner, or life used up: the projectile goes away without hitting.
        if (getOwner() == null || --life < 0) {
            discard();
            return;
        }
        // If a clash starts now, ClashManager has taken the projectile and it does not move this
        // tick.
        if (ClashManager.tryStart(this)) return;
        steer();
        Vec3 to = from.add(getDeltaMovement());
        // Hit radius is half the visual diameter, with a 0.3 floor.
        double r = Math.max(0.3, techniqueType().visualDiameter(size()) * 0.5);
        // The box spans the whole step, so a fast projectile cannot pass through a target between
        // two ticks.
        AABB path = new AABB(from, to).inflate(r);
        Entity own = getOwner();
        LivingEntity first = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, path,
                x -> x != own && x.isAlive() && !hitIds.contains(x.getId()))) {
            // The entity nearest the start of the step counts as the first one on the path.
            double d = e.distanceToSqr(from);
            if (d < best) { best = d; first = e; }
        }
        // The move happens even on a hit, so piercing shots and disks carry on from the new spot.
        setPos(to.x, to.y, to.z);
        if (first != null && damage > 0) impact(sl, first);
    }

    private void steer() {
        LivingEntity t = homingTarget;
        if (t == null) return;
        // Compared squared; range 10 drops a target more than 100 squared blocks away.
        if (!t.isAlive() || t.isRemoved() || (homingRange > 0 && t.distanceToSqr(this) > homingRange * homingRange)) {
            homingTarget = null;
            return;
        }
        Vec3 want = t.getBoundingBox().getCenter().subtract(position());
        // Right at the target's centre the direction cannot be normalized, so the heading is left
        // alone.
        if (want.lengthSqr() < 1.0E-6) return;
        double speed = getDeltaMovement().length();
        // Turns 35 % of the way toward the target each tick while keeping the current speed.
        setDeltaMovement(getDeltaMovement().normalize().lerp(want.normalize(), 0.35).normalize().scale(speed));
    }

    private void impact(ServerLevel sl, LivingEntity hit) {
        // Un jugador con la ventana de parry abierta lo desvía o lo dispersa en vez de recibirlo.
        if (hit instanceof ServerPlayer sp && ParryServer.tryParryProjectile(sp, this)) return;
        // Recorded before damage, so a disk or piercing shot never hits the same entity twice.
        hitIds.add(hit.getId());
        KiTechniqueType t = techniqueType();
        // Spirit bombs, explosions and anything of size 3 or more burst around the hit entity;
        // smaller shots hurt only that one.
        if (t == KiTechniqueType.SPIRIT_BOMB || t == KiTechniqueType.EXPLOSION || size() >= 3) {
            burst(sl, damage, Math.max(1.5, t.visualDiameter(size())), hit);
        } else {
            hurt(sl, hit, damage);
        }
        // Stun is applied only if the hit left the target alive.
        if (effect == TechniqueEffect.STUN && hit.isAlive()) StunState.apply(hit, STUN_TICKS);
        // Los discos y el efecto perforante atraviesan; todo lo demás se consume al impactar.
        if (t != KiTechniqueType.DISK && effect != TechniqueEffect.PIERCE) discard();
    }

    /** Daño de área: {@code center} recibe el golpe completo, el resto según la distancia. */
    private void burst(ServerLevel sl, double amount, double radius, LivingEntity center) {
        Entity own = getOwner();
        Vec3 c = position();
        // The explosion effect is sent to every player tracking the projectile.
        PacketDistributor.sendToPlayersTrackingEntity(this, new KiExplosionFxPacket(c.x, c.y, c.z, (float) radius, rgb()));
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, new AABB(c, c).inflate(radius),
                x -> x != own && x.isAlive())) {
            double d = Math.sqrt(e.distanceToSqr(c));
            // The central entity is always hit, even outside the radius; the distance check trims
            // the cube's corners for everyone else.
            if (e != center && d > radius) continue;
            // Falloff is linear with a 25 % floor: with radius 4, an entity 2 blocks away takes 50
            // %, and one 3.5 away takes 25 % instead of 12.5 %.
            hurt(sl, e, e == center ? amount : amount * Math.max(0.25, 1.0 - d / radius));
        }
    }

    private void hurt(ServerLevel sl, LivingEntity e, double amount) {
        // Zero or negative amounts deal no hit at all.
        if (amount <= 0) return;
        // The damage source names the projectile as direct cause and the current owner as
        // attacker.
        e.hurt(sl.damageSources().source(ModDamageTypes.KI_BLAST, this, getOwner()), (float) amount);
    }

    @Override
    public boolean shouldBeSaved() { return false; }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}

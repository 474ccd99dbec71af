package com.beltatix.zenkai.content.entity.technique;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The orb of a clash between two sides. It synchronises both sides' colours, the axis towards side A,
 * the two lobe sizes, the outcome and the tick it was resolved on, and an optional {@code roster}
 * (two {@code [id…]} sides, an open flag, team max and join range). It is not saved and is discarded
 * once the {@code ClashManager} no longer owns it or its lifetime cap is reached.
 */
public class ClashOrbEntity extends Entity {

    /**
     * These values are stored in DATA_OUTCOME. NONE is the default until resolve() is called.
     */
    public static final byte OUTCOME_NONE = 0;
    public static final byte OUTCOME_A = 1;
    public static final byte OUTCOME_B = 2;
    public static final byte OUTCOME_TIE = 3;

    /**
     * Every accessor declared here must also be defined in defineSynchedData, or reading or
     * writing it fails.
     */
    private static final EntityDataAccessor<Integer> DATA_RGB_A =
            SynchedEntityData.defineId(ClashOrbEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RGB_B =
            SynchedEntityData.defineId(ClashOrbEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RGB2_A =
            SynchedEntityData.defineId(ClashOrbEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RGB2_B =
            SynchedEntityData.defineId(ClashOrbEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Vector3f> DATA_AXIS =
            SynchedEntityData.defineId(ClashOrbEntity.class, EntityDataSerializers.VECTOR3);
    /** Server→client: each lobe's visual size. */
    private static final EntityDataAccessor<Float> DATA_SIZE_A =
            SynchedEntityData.defineId(ClashOrbEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_SIZE_B =
            SynchedEntityData.defineId(ClashOrbEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Byte> DATA_OUTCOME =
            SynchedEntityData.defineId(ClashOrbEntity.class, EntityDataSerializers.BYTE);
    /** Tick on which the outcome was set; -1 while unresolved. */
    private static final EntityDataAccessor<Integer> DATA_RESOLVED_AT =
            SynchedEntityData.defineId(ClashOrbEntity.class, EntityDataSerializers.INT);
    /** {@code tickCount} at which the clash FX were last emitted. -1 = never. */
    public int lastFxTick = -1;
    /** Optional team data as an NBT compound (a/b int[] sides, open, max, range) — empty when none. */
    private static final EntityDataAccessor<CompoundTag> DATA_ROSTER =
            SynchedEntityData.defineId(ClashOrbEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /** Hard cap on the orb's lifetime. */
    private static final int MAX_LIFE_TICKS = 20 * 120;

    public ClashOrbEntity(EntityType<? extends ClashOrbEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setInvulnerable(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_RGB_A, 0xFFFFFF);
        builder.define(DATA_RGB_B, 0xFFFFFF);
        // The secondary colours stay -1 until configure() sets them.
        builder.define(DATA_RGB2_A, -1);
        builder.define(DATA_RGB2_B, -1);
        // The default axis is the unit +Z vector. configure() stores whatever vector it is given
        // without normalising it.
        builder.define(DATA_AXIS, new Vector3f(0f, 0f, 1f));
        builder.define(DATA_SIZE_A, 1.5f);
        builder.define(DATA_SIZE_B, 1.5f);
        builder.define(DATA_OUTCOME, OUTCOME_NONE);
        builder.define(DATA_RESOLVED_AT, -1);
        builder.define(DATA_ROSTER, new net.minecraft.nbt.CompoundTag());
    }

    /**
     * Arguments come in pairs per side (rgbA, rgb2A, then rgbB, rgb2B), which is not the order the
     * accessors are declared in.
     */
    public void configure(int rgbA, int rgb2A, int rgbB, int rgb2B, Vec3 axisToA, float sizeA, float sizeB) {
        entityData.set(DATA_RGB_A, rgbA);
        entityData.set(DATA_RGB2_A, rgb2A);
        entityData.set(DATA_RGB_B, rgbB);
        entityData.set(DATA_RGB2_B, rgb2B);
        entityData.set(DATA_AXIS, new Vector3f((float) axisToA.x, (float) axisToA.y, (float) axisToA.z));
        entityData.set(DATA_SIZE_A, sizeA);
        entityData.set(DATA_SIZE_B, sizeB);
    }

    /** Updates just the two lobe sizes. */
    public void setLobeSizes(float sizeA, float sizeB) {
        entityData.set(DATA_SIZE_A, sizeA);
        entityData.set(DATA_SIZE_B, sizeB);
    }

    /** Attaches the team roster — two {@code [id…]} int arrays (side 0 = {@code a},
     *  side 1 = {@code b}), the {@code open} flag, team {@code max} and join {@code range}. */
    public void setRoster(int[] sideA, int[] sideB, boolean open, int max, float range) {
        // A fresh compound is built on every call. Editing the current tag in place would leave
        // the stored value equal to the new one, and the change would not be sent to clients.
        net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
        t.putIntArray("a", sideA);
        t.putIntArray("b", sideB);
        t.putBoolean("open", open);
        t.putInt("max", max);
        t.putFloat("range", range);
        entityData.set(DATA_ROSTER, t);
    }

    /** Side index (0 = {@code a}, 1 = {@code b}) of {@code entityId} in this orb's roster, or -1 if absent. */
    public int sideOf(int entityId) {
        net.minecraft.nbt.CompoundTag t = entityData.get(DATA_ROSTER);
        // Side a is searched first, so an id listed on both sides reports 0. With no roster, both
        // arrays read as empty and the result is -1.
        for (int id : t.getIntArray("a")) if (id == entityId) return 0;
        for (int id : t.getIntArray("b")) if (id == entityId) return 1;
        return -1;
    }

    /** The entity IDs on {@code side} of this orb's roster (empty when no roster is attached). */
    public int[] sideIds(int side) {
        // Any side value other than 0 reads side b.
        return entityData.get(DATA_ROSTER).getIntArray(side == 0 ? "a" : "b");
    }

    /** Number of entity IDs on {@code side} (0 when no roster is attached). */
    public int sideSize(int side) {
        return entityData.get(DATA_ROSTER).getIntArray(side == 0 ? "a" : "b").length;
    }

    /** Whether the roster is open for joining. False for an unattached roster. */
    public boolean joinOpen() {
        return entityData.get(DATA_ROSTER).getBoolean("open");
    }

    /** Per-team member cap from the roster payload (0 when no roster is attached). */
    public int teamMax() {
        return entityData.get(DATA_ROSTER).getInt("max");
    }

    /** Join range from the roster payload (0 when no roster is attached). */
    public float joinRange() {
        return entityData.get(DATA_ROSTER).getFloat("range");
    }

    /** Records the outcome and the tick it was resolved on. */
    public void resolve(byte outcome) {
        entityData.set(DATA_OUTCOME, outcome);
        // The stamp is this orb's own tickCount, not world time, so compare it only with
        // tickCount. Calling resolve again overwrites both the outcome and the stamp.
        entityData.set(DATA_RESOLVED_AT, tickCount);
    }

    public int rgbA() { return entityData.get(DATA_RGB_A); }
    public int rgbB() { return entityData.get(DATA_RGB_B); }
    public int rgb2A() { return entityData.get(DATA_RGB2_A); }
    public int rgb2B() { return entityData.get(DATA_RGB2_B); }
    public Vector3f axis() { return entityData.get(DATA_AXIS); }
    public float sizeA() { return entityData.get(DATA_SIZE_A); }
    public float sizeB() { return entityData.get(DATA_SIZE_B); }
    public byte outcome() { return entityData.get(DATA_OUTCOME); }
    public int resolvedAt() { return entityData.get(DATA_RESOLVED_AT); }

    @Override
    public void tick() {
        super.tick();
        // The lifetime and ownership checks run only on the server. Clients drop the orb when the
        // server removes it.
        if (level().isClientSide) return;
        // The orb lives only while the clash manager still owns it, and never past the lifetime cap.
        if (tickCount > MAX_LIFE_TICKS || !com.beltatix.zenkai.feature.technique.clash.ClashManager.ownsOrb(this)) {
            discard();
        }
    }

    @Override
    public boolean shouldBeSaved() { return false; }

    @Override
    public boolean isPickable() { return false; }

    @Override
    public boolean shouldRenderAtSqrDistance(double distSq) {
        // Both sides are squared distances: the orb renders within 96 blocks, i.e. distSq below
        // 9216.
        double d = 96.0;
        return distSq < d * d;
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {}
}

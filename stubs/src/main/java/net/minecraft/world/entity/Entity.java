// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.phys.AABB;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.RandomSource;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder implements net.minecraft.network.syncher.SyncedDataHolder {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    public float xRotO, yRotO;
    public boolean horizontalCollision;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    private boolean shiftKeyDown;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    public int tickCount;
    protected float bbHeight = 1.8F;

    protected final SynchedEntityData entityData;
    private final java.util.Set<String> tags = new java.util.HashSet<>();
    public boolean noPhysics, noCulling, hasImpulse, hurtMarked;
    public float fallDistance;

    protected Entity(Level level) {
        this.level = level;
        SynchedEntityData.Builder data = new SynchedEntityData.Builder(this);
        defineSynchedData(data);
        this.entityData = data.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    public boolean shouldBeSaved() { return true; }
    public boolean isPickable() { return false; }
    private boolean invulnerable;
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    /** A player's right-click on the entity; PASS unless the entity acts. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /** 0 for entities; a server player has its operator level. */
    protected int getPermissionLevel() { return 0; }
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    /** Moves the entity, its passengers with it, into another level; the same object goes on there. */
    public Entity changeDimension(DimensionTransition transition) {
        // The game makes a fresh entity of the same type in the target level, copies this one into
        // it and removes this one. Here the same object moves, and its riders are carried along by
        // this loop.
        List<Entity> riders = List.copyOf(passengers);
        for (Entity rider : riders) {
            rider.stopRiding();
            rider.changeDimension(transition);
        }
        if (level != null) level.removeEntity(this);
        moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        transition.newLevel().addFreshEntity(this);
        for (Entity rider : riders) rider.startRiding(this);
        transition.postDimensionTransition().onTransition(this);
        return this;
    }
    public boolean shouldRenderAtSqrDistance(double distSq) { return true; }
    public java.util.Set<String> getTags() { return tags; }
    /**
     * The game refuses a new tag once an entity has 1024 of them and then returns false; this set
     * has no cap.
     */
    public boolean addTag(String tag) { return tags.add(tag); }
    private float bbWidth = -1F;
    public float getBbWidth() { return bbWidth >= 0F ? bbWidth : type == null ? 0.6F : type.getWidth(); }
    /** Takes the size from {@link #getDimensions} again. */
    public void refreshDimensions() { EntityDimensions d = getDimensions(getPose()); bbWidth = d.width(); bbHeight = d.height(); }
    @Override public void onSyncedDataUpdated(net.minecraft.network.syncher.EntityDataAccessor<?> key) {}
    /** The box around the feet position, from the entity's width and height. */
    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + bbHeight, z + w);
    }
    public float getEyeHeight() { return bbHeight * 0.85F; }
    public Pose getPose() { return Pose.STANDING; }
    /** Position at a partial tick; entities here move in whole ticks. */
    public Vec3 getPosition(float partialTick) { return position(); }
    public Vec3 getViewVector(float partialTick) { return getLookAngle(); }
    public EntityDimensions getDimensions(Pose pose) { return new EntityDimensions(getBbWidth(), bbHeight); }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    /** The first block along the view from the eyes, up to {@code distance}; fluids are never solid here. */
    public net.minecraft.world.phys.HitResult pick(double distance, float partialTick, boolean hitFluids) {
        // The hitFluids flag is ignored here; the game stops at any fluid when it is true.
        Vec3 eye = getEyePosition();
        return level().clip(new net.minecraft.world.level.ClipContext(eye, eye.add(getLookAngle().scale(distance)),
                net.minecraft.world.level.ClipContext.Block.OUTLINE, net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }
    /** Turns to face {@code target} from the feet or the eyes. */
    public void lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position();
        Vec3 d = target.subtract(from);
        double h = Math.sqrt(d.x * d.x + d.z * d.z);
        // Angles are not wrapped here, unlike the game, which wraps both to -180..180. For a
        // target with dx = -1 and dz = -1, atan2 gives -135, so yRot is -225 here where the game
        // has 135.
        setYRot((float) (Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0));
        setXRot((float) -Math.toDegrees(Math.atan2(d.y, h)));
    }

    private EntityType<?> type;
    protected final RandomSource random = RandomSource.create();

    protected Entity(EntityType<?> type, Level level) {
        this(level);
        this.type = type;
        if (type != null) bbHeight = type.getHeight();
    }

    public EntityType<?> getType() { return type; }
    public RandomSource getRandom() { return random; }
    public double getEyeY() { return y + bbHeight * 0.85; }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }
    public boolean isAlliedTo(Entity other) { return false; }
    public boolean isSpectator() { return false; }
    public boolean isInvisible() { return false; }
    public boolean isSprinting() { return false; }
    public float getYHeadRot() { return 0F; }
    public void resetFallDistance() { fallDistance = 0; }
    /** Ticks the entity keeps burning. */
    private int remainingFireTicks;
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }

    /** Writes the entity: its position, id, its own extra data and its data attachments (NeoForge's). */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Only Pos, Rotation, UUID, Tags and attachments are written here. The game also writes
        // Motion, FallDistance, Fire, Air, OnGround, Invulnerable and more, so those values do not
        // survive a save and load through this stub.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        tag.put("Pos", pos);
        ListTag rotation = new ListTag();
        rotation.add(net.minecraft.nbt.FloatTag.valueOf(yRot));
        rotation.add(net.minecraft.nbt.FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putUUID("UUID", uuid);
        if (!tags.isEmpty()) {
            ListTag names = new ListTag();
            for (String t : tags) names.add(net.minecraft.nbt.StringTag.valueOf(t));
            tag.put("Tags", names);
        }
        addAdditionalSaveData(tag);
        tag.put("neoforge:attachments", serializeAttachments(registryAccess()));
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        ListTag rotation = tag.getList("Rotation", 5);
        if (rotation.size() == 2) { yRot = rotation.getFloat(0); xRot = rotation.getFloat(1); }
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("Tags", 9)) {
            tags.clear();
            ListTag names = tag.getList("Tags", 8);
            for (int i = 0; i < names.size(); i++) tags.add(names.getString(i));
        }
        readAdditionalSaveData(tag);
        deserializeAttachments(registryAccess(), tag.getCompound("neoforge:attachments"));
    }

    protected void addAdditionalSaveData(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    /** Whether the entity means to go down through what it stands on: sneaking. */
    public boolean isDescending() { return isShiftKeyDown(); }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);
        private final boolean destroy;
        RemovalReason(boolean destroy) { this.destroy = destroy; }
        public boolean shouldDestroy() { return destroy; }
    }

    public float getBbHeight() { return bbHeight; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public SynchedEntityData getEntityData() { return entityData; }
    public Level level() { return level; }
    public net.minecraft.world.damagesource.DamageSources damageSources() { return level.damageSources(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public void setLevel(Level level) { this.level = level; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void moveTo(double x, double y, double z) { setPos(x, y, z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); this.yRot = yRot; this.xRot = xRot; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    private boolean onGround;
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.x, e.y, e.z); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    /** The kind's name; an entity the stand-in makes with no kind (an orb) goes by its class. */
    public Component getName() { return type == null ? Component.literal(getClass().getSimpleName()) : type.getDescription(); }
    public Component getDisplayName() { return getName(); }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    private RemovalReason removalReason;
    public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) {
        removalReason = reason;
        removed = true;
        if (level != null) level.removeEntity(this);
    }
    /** Non-living entities take no damage unless they say so. */
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }
    public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source) {
        // Only the invulnerable flag is checked here. The game also treats a removed entity as
        // invulnerable, lets damage from a creative-mode player through, and makes fire-immune
        // kinds immune to fire damage.
        return invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }
    /** Drops the stack as an item entity where the entity stands, with the default pick-up delay (10 ticks). */
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack) {
        if (stack.isEmpty() || level == null || level.isClientSide) return null;
        var e = new net.minecraft.world.entity.item.ItemEntity(level, x, y, z, stack);
        e.setPickUpDelay(10);
        level.addFreshEntity(e);
        return e;
    }
    /** A player's box came within reach of this entity (Player's step); most entities do nothing. */
    public void playerTouch(Player player) {}
    public boolean ignoreExplosion(net.minecraft.world.level.Explosion explosion) { return false; }
    public void kill() { remove(RemovalReason.KILLED); }
    public boolean isAttackable() { return true; }
    public boolean fireImmune() { return type != null && type.fireImmune(); }
    public int getBlockX() { return blockPosition().getX(); }
    public int getBlockY() { return blockPosition().getY(); }
    public int getBlockZ() { return blockPosition().getZ(); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }
    /** Fluids are not simulated here: nothing is ever in water or lava. */
    public boolean isInWater() { return false; }
    public boolean isInLava() { return false; }
    public boolean isInLiquid() { return isInWater() || isInLava(); }
    /** Moves by {@code delta}; only the tops of blocks that collide with this entity (their collision shape for it) stop it (no side collisions). */
    public void move(MoverType type, Vec3 delta) {
        double nx = x + delta.x, ny = y + delta.y, nz = z + delta.z;
        if (level != null && !noPhysics) {
            BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
            int bx = (int) Math.floor(nx), bz = (int) Math.floor(nz);
            // Falling through the top of a solid block stops on it.
            for (int by = (int) Math.floor(y - 1e-6); by >= (int) Math.floor(ny); by--) {
                if (collides(at.set(bx, by, bz))) {
                    ny = by + 1;
                    if (deltaMovement.y < 0) deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
                    break;
                }
            }
            onGround = delta.y <= 0 && collides(at.set(bx, (int) Math.floor(ny - 1e-6), bz));
        }
        setPos(nx, ny, nz);
    }

    private boolean collides(BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos, net.minecraft.world.phys.shapes.CollisionContext.of(this)).isEmpty();
    }

    public Entity getVehicle() { return vehicle; }
    public List<Entity> getPassengers() { return passengers; }
    /** As the game's: none, unless a vehicle says which passenger steers it. */
    public net.minecraft.world.entity.LivingEntity getControllingPassenger() { return null; }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean startRiding(Entity v) {
        // This always succeeds here. The game's startRiding can return false, for example when the
        // vehicle cannot accept the passenger.
        if (vehicle != null) stopRiding();
        vehicle = v;
        v.passengers.add(this);
        return true;
    }
    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    /** Stand-in only: the tick's step by the entity's motion, straight through blocks; a living entity's goes through its collisions and falls (LivingEntity). */
    protected void moveByMotion() {
        if (!deltaMovement.equals(Vec3.ZERO)) setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
    }

    /** One game tick: moves by the entity's motion. */
    public void tick() {
        tickCount++;
        xo = x;
        yo = y;
        zo = z;
        xOld = x;
        yOld = y;
        zOld = z;
        moveByMotion();
        if (level != null && !level.isClientSide()) {
            // Only the block at the feet gets entityInside here. The game calls it, during
            // movement, for every block the slightly shrunk bounding box overlaps.
            BlockPos feet = blockPosition();
            level.getBlockState(feet).entityInside(level, feet, this);
        }
    }
}

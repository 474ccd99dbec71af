/*
 * Models a player's body as a persistent, non-living entity holding an 89-slot inventory, banked
 * experience and a synced snapshot of the owner's look. On the server, each inventory change runs
 * refreshGear, which copies the armor, held and offhand stacks into synced data that clients read
 * back through gear(). Each tick applies float-and-fall motion, and once a second asks
 * PlayerBodyRegistry whether to retire the body, retires it when it has expired, or otherwise
 * records its position. Players interact to open a menu over the inventory or to carry the body.
 * Of all damage, only ki-tagged damage destroys it, through retire, which can spill items and XP
 * before discarding.
 */
package com.beltatix.zenkai.content.entity.misc;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.player.death.BodyGear;
import com.beltatix.zenkai.feature.player.death.PlayerBodyRegistry;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A player's body left in the world. It carries the owner's synced appearance data (name, race,
 * form, skin, scale), an inventory whose armor, hand and offhand contents are shown as gear, and
 * banked experience that is released when the body is retired.
 */
public class PlayerBodyEntity extends Entity {
    /**
     * Synced owner UUID, empty until configure or a save load supplies one; rescueFromVoid uses it
     * to find the owner's last safe position.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.defineId(PlayerBodyEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<String> DATA_OWNER_NAME =
            SynchedEntityData.defineId(PlayerBodyEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> DATA_RACE =
            SynchedEntityData.defineId(PlayerBodyEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> DATA_FORM =
            SynchedEntityData.defineId(PlayerBodyEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> DATA_SKIN =
            SynchedEntityData.defineId(PlayerBodyEntity.class, EntityDataSerializers.STRING);
    /**
     * Render and hitbox scale; any change reaches onSyncedDataUpdated, which refreshes the
     * dimensions on whichever side receives it.
     */
    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.defineId(PlayerBodyEntity.class, EntityDataSerializers.FLOAT);
    /**
     * These six gear entries mirror inventory slots for the renderer and are written only by
     * refreshGear on the server.
     */
    private static final EntityDataAccessor<ItemStack> DATA_HEAD =
            SynchedEntityData.defineId(PlayerBodyEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<ItemStack> DATA_CHEST =
            SynchedEntityData.defineId(PlayerBodyEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<ItemStack> DATA_LEGS =
            SynchedEntityData.defineId(PlayerBodyEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<ItemStack> DATA_FEET =
            SynchedEntityData.defineId(PlayerBodyEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<ItemStack> DATA_HAND =
            SynchedEntityData.defineId(PlayerBodyEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<ItemStack> DATA_OFF =
            SynchedEntityData.defineId(PlayerBodyEntity.class, EntityDataSerializers.ITEM_STACK);

    // Inventory layout: 0–35 main backpack, 36–39 armor (boots, legs, chest, head), 40 offhand,
    // 41–88 curio slots. Each claimed curio id occupies the next slot from 41.
    public static final int MAIN = 36;
    /**
     * Armor starts right after the 36 main slots: 36 feet, 37 legs, 38 chest, 39 head, in the
     * order refreshGear reads them.
     */
    public static final int ARMOR = 36;
    public static final int OFFHAND = 40;
    public static final int CURIO_BASE = 41;
    /**
     * 48 curio slots starting at 41 end at 88, which is why SLOTS is 41 + 48 = 89.
     */
    public static final int CURIO_MAX = 48;
    public static final int SLOTS = 89;

    private final SimpleContainer inventory = new SimpleContainer(SLOTS);
    /**
     * Main-slot index 0–8 whose stack is shown as the main-hand item; every setter and the save
     * loader clamp it to that range.
     */
    private int handSlot;
    /**
     * Curio ids in claim order; entry i belongs to inventory slot CURIO_BASE + i, and the first
     * empty string marks where the claimed run ends.
     */
    private final String[] curioIds = new String[CURIO_MAX];
    private int xp;
    /**
     * Game time stamped by configure; tick compares it with the level's game time for lifetime
     * expiry, and hurt uses it for the ki grace period.
     */
    private long createdAt;

    public PlayerBodyEntity(EntityType<? extends PlayerBodyEntity> type, Level level) {
        super(type, level);
        // Every entry must be a non-null string because curioCount calls isEmpty on each one until
        // it finds an empty entry.
        java.util.Arrays.fill(this.curioIds, "");
        if (!level.isClientSide) {
            // Registered only on the server, so every setItem or setChanged on the inventory
            // resyncs the shown gear without any extra call from callers.
            this.inventory.addListener(c -> this.refreshGear());
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_OWNER, Optional.empty());
        builder.define(DATA_OWNER_NAME, "");
        builder.define(DATA_RACE, "");
        builder.define(DATA_FORM, "");
        builder.define(DATA_SKIN, "");
        builder.define(DATA_SCALE, 1.0F);
        builder.define(DATA_HEAD, ItemStack.EMPTY);
        builder.define(DATA_CHEST, ItemStack.EMPTY);
        builder.define(DATA_LEGS, ItemStack.EMPTY);
        builder.define(DATA_FEET, ItemStack.EMPTY);
        builder.define(DATA_HAND, ItemStack.EMPTY);
        builder.define(DATA_OFF, ItemStack.EMPTY);
    }

    /** Server-side: stamp the body with the owner's snapshot. */
    public void configure(UUID owner, String ownerName, String race, String form,
            String skinTextures, float scale, long createdAt) {
        // Scale is floored at 0.1, so for example 0.05 becomes 0.1, which keeps the scaled hitbox
        // from collapsing to zero or going negative.
        this.entityData.set(DATA_SCALE, Math.max(0.1F, scale));
        this.entityData.set(DATA_SKIN, skinTextures);
        this.entityData.set(DATA_OWNER, Optional.of(owner));
        this.entityData.set(DATA_OWNER_NAME, ownerName);
        this.entityData.set(DATA_RACE, race);
        this.entityData.set(DATA_FORM, form);
        this.createdAt = createdAt;
    }

    public Optional<UUID> owner() {
        return this.entityData.get(DATA_OWNER);
    }

    public String ownerName() {
        return this.entityData.get(DATA_OWNER_NAME);
    }

    public String raceId() {
        return this.entityData.get(DATA_RACE);
    }

    public String formId() {
        return this.entityData.get(DATA_FORM);
    }

    public String skinTextures() {
        return this.entityData.get(DATA_SKIN);
    }

    public float scale() {
        return this.entityData.get(DATA_SCALE);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        if (DATA_SCALE.equals(key)) {
            // Recomputes the bounding box from getDimensions whenever the synced scale arrives, on
            // the client as well as the server.
            this.refreshDimensions();
        }
        super.onSyncedDataUpdated(key);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // The entity type's base size is multiplied by the synced scale; a scale of 0.5 halves
        // both width and height.
        return this.getType().getDimensions().scale(this.scale());
    }

    public long createdAt() {
        return this.createdAt;
    }

    public int xp() {
        return this.xp;
    }

    /** Currently "held" main-inventory slot (drives the displayed main-hand item). */
    public int handSlot() {
        return this.handSlot;
    }

    /** Synced gear handed to the body renderer — re-derived from inventory + {@link #handSlot}. */
    public BodyGear gear() {
        return new BodyGear(
                this.entityData.get(DATA_HEAD), this.entityData.get(DATA_CHEST),
                this.entityData.get(DATA_LEGS), this.entityData.get(DATA_FEET),
                this.entityData.get(DATA_HAND), this.entityData.get(DATA_OFF));
    }

    /** Pushes current inventory contents into the synced gear fields (only on change). */
    private void refreshGear() {
        if (this.level().isClientSide) {
            return;
        }
        // The offsets from ARMOR pick head at 39, chest at 38, legs at 37 and feet at 36.
        this.setGear(DATA_HEAD, this.inventory.getItem(ARMOR + 3));
        this.setGear(DATA_CHEST, this.inventory.getItem(ARMOR + 2));
        this.setGear(DATA_LEGS, this.inventory.getItem(ARMOR + 1));
        this.setGear(DATA_FEET, this.inventory.getItem(ARMOR));
        // The main-hand item is whichever main slot handSlot names, so changing handSlot requires
        // calling this again, which setHandSlot does.
        this.setGear(DATA_HAND, this.inventory.getItem(this.handSlot));
        this.setGear(DATA_OFF, this.inventory.getItem(OFFHAND));
    }

    private void setGear(EntityDataAccessor<ItemStack> key, ItemStack now) {
        // ItemStack.matches compares item, count and components, so unchanged slots cause no
        // synced-data update and no network traffic.
        if (!ItemStack.matches(this.entityData.get(key), now)) {
            // A copy is stored because the inventory stack can be mutated in place, as insert does
            // with grow; sharing the instance would make the next comparison always match.
            this.entityData.set(key, now.copy());
        }
    }

    /** Sets the held hotbar slot (clamped to 0–8) and refreshes the shown gear. */
    public void setHandSlot(int slot) {
        // The value is clamped to the hotbar range, so 12 becomes 8 and -1 becomes 0, and then the
        // held-item display is refreshed.
        this.handSlot = Math.max(0, Math.min(8, slot));
        this.refreshGear();
    }

    public void setXp(int xp) {
        // Negative values are stored as 0, so retire's xp > 0 check never awards orbs for them.
        this.xp = Math.max(0, xp);
    }

    public Container inventory() {
        return this.inventory;
    }

    /** Curio id sitting in curio slot {@code CURIO_BASE + curioIndex}. */
    public String curioId(int curioIndex) {
        // Valid indices are 0–47; anything else throws ArrayIndexOutOfBoundsException, and
        // unclaimed entries return an empty string.
        return this.curioIds[curioIndex];
    }

    /** How many of the {@link #CURIO_MAX curio sub-slots} hold a curio. */
    public int curioCount() {
        int n = 0;
        // Counts only the leading run of non-empty ids; with ids "a", "b", "" the count is 2 even
        // if a later entry is filled.
        while (n < CURIO_MAX && !this.curioIds[n].isEmpty()) {
            n++;
        }
        return n;
    }

    /** Claims the next free curio sub-slot for {@code id}; returns its inventory slot, or −1 if full. */
    public int claimCurioSlot(String id) {
        // The next free slot is the count of claimed ids, so claims fill entries 0, 1, 2 in order,
        // and a second claim returns 42.
        int n = this.curioCount();
        if (n >= CURIO_MAX) {
            return -1;
        }
        // The id is stored without a duplicate check, so claiming the same id twice uses two
        // slots.
        this.curioIds[n] = id;
        return CURIO_BASE + n;
    }

    /**
     * Inserts {@code stack} into the body's 36 main slots (merge compatible stacks then fill empties).
     * Returns whatever didn't fit, empty when everything was absorbed.
     */
    public ItemStack insert(ItemStack stack) {
        // Works on a copy so the caller's stack is never changed; the result tells the caller what
        // is left over.
        ItemStack rest = stack.copy();
        for (int i = 0; i < MAIN && !rest.isEmpty(); i++) {
            ItemStack cur = this.inventory.getItem(i);
            // First pass only tops up existing stacks of the same item and components that still
            // have room, so items merge before new slots are used.
            if (!cur.isEmpty() && ItemStack.isSameItemSameComponents(cur, rest)
                    && cur.getCount() < cur.getMaxStackSize()) {
                // Moves up to the free room, for example 10 onto a stack of 60 of 64 moves 4 and
                // leaves 6.
                int move = Math.min(rest.getCount(), cur.getMaxStackSize() - cur.getCount());
                cur.grow(move);
                rest.shrink(move);
            }
        }
        // Second pass puts the remainder into empty main slots, at most one max-size stack per
        // slot, so 100 of a 64-stack item fills two empty slots with 64 and 36.
        for (int i = 0; i < MAIN && !rest.isEmpty(); i++) {
            if (this.inventory.getItem(i).isEmpty()) {
                int move = Math.min(rest.getCount(), rest.getMaxStackSize());
                this.inventory.setItem(i, rest.copyWithCount(move));
                rest.shrink(move);
            }
        }
        // An empty result means everything was absorbed, and slots 36 and up are never touched.
        return rest;
    }

    public boolean hasItems() {
        return !this.inventory.isEmpty();
    }

    /** Spills every stack onto the ground. */
    public void spillContents() {
        for (int i = 0; i < this.inventory.getContainerSize(); i++) {
            // removeItemNoUpdate empties each slot without notifying listeners, so the synced gear
            // is not refreshed while the contents spill.
            ItemStack s = this.inventory.removeItemNoUpdate(i);
            if (!s.isEmpty()) {
                this.spawnAtLocation(s);
            }
        }
    }

    /** Permanently retires this body: optional spill + banked XP orbs, then discard. */
    public void retire(boolean spill) {
        // Items and XP are released only when spill is true.
        if (spill) {
            this.spillContents();
            if (this.xp > 0 && this.level() instanceof ServerLevel sl) {
                // Orbs are awarded only on a server level at the body's position, split by
                // ExperienceOrb.award.
                net.minecraft.world.entity.ExperienceOrb.award(sl, this.position(), this.xp);
            }
        }
        // XP is zeroed on both paths, so a retire without spill drops the banked experience for
        // good.
        this.xp = 0;
        this.discard();
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            return;
        }
        // Motion runs only on the server; clients receive the position through normal entity
        // syncing.
        Vec3 v = this.getDeltaMovement();
        if (this.isInLava() || this.isInWater()) {
            // In water or lava the body rises by 0.04 per tick, capped at 0.12, so a fall at -0.2
            // slows to -0.16 and it then floats up.
            this.setDeltaMovement(v.x * 0.9, Math.min(v.y + 0.04, 0.12), v.z * 0.9);
        } else if (!this.onGround()) {
            // In the air gravity adds -0.04 per tick and horizontal speed keeps 98 percent of its
            // value.
            this.setDeltaMovement(v.x * 0.98, v.y - 0.04, v.z * 0.98);
        } else {
            // Damp the horizontal glide the moment it lands.
            this.setDeltaMovement(v.x * 0.5, 0.0, v.z * 0.5);
        }
        this.move(net.minecraft.world.entity.MoverType.SELF, this.getDeltaMovement());
        // Triggers four blocks below the level's minimum build height, for example below -68 when
        // the minimum is -64.
        if (this.getY() < this.level().getMinBuildHeight() - 4) {
            this.rescueFromVoid();
        }
        // Once a second: apply pending condemnation, expire old bodies, and record the position.
        if (this.tickCount % 20 == 0 && this.level() instanceof ServerLevel sl) {
            var reg = com.beltatix.zenkai.feature.player.death.PlayerBodyRegistry.get(sl.getServer());
            // A non-null result means the body was condemned elsewhere, and its value says whether
            // to spill; null means no pending condemnation.
            Boolean spill = reg.takeCondemned(this.getUUID());
            if (spill != null) {
                this.retire(spill);
                // Returns right after retiring so the discarded body does not update its registry
                // position.
                return;
            }
            int days = ServerConfig.PERMADEATH_BODY_LIFETIME_DAYS.get();
            // A day is 24000 ticks, so a 3-day lifetime expires 72000 game ticks after createdAt,
            // and a setting of 0 or less disables expiry.
            if (days > 0 && sl.getGameTime() - this.createdAt > days * 24000L) {
                this.retire(true);
                return;
            }
            // Records dimension and block position once a second so the registry can locate the
            // body.
            reg.move(this.getUUID(), sl.dimension(), this.blockPosition());
        }
    }

    /** Void rescue: the owner's last safe position in this dimension, else the column top. */
    private void rescueFromVoid() {
        if (!(this.level() instanceof ServerLevel sl)) return;
        // Asks PlayerBodyManager for the owner's last safe position in this dimension; a body
        // without an owner goes straight to the column fallback.
        net.minecraft.core.BlockPos safe = this.owner()
                .map(o -> com.beltatix.zenkai.feature.player.death.PlayerBodyManager.lastSafe(o, sl.dimension()))
                .orElse(null);
        if (safe == null) {
            // Falls back to the top motion-blocking block of the current column, raised to at
            // least one above the build floor when the column is empty.
            int y = sl.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                    this.getBlockX(), this.getBlockZ());
            safe = new net.minecraft.core.BlockPos(this.getBlockX(),
                    Math.max(y, sl.getMinBuildHeight() + 1), this.getBlockZ());
        }
        // Velocity is cleared first so the body does not keep falling past the new position.
        this.setDeltaMovement(Vec3.ZERO);
        // Centers the body on the block and lifts it 0.1 so it sits just above the surface.
        this.teleportTo(safe.getX() + 0.5, safe.getY() + 0.1, safe.getZ() + 0.5);
    }

    @Override
    public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source) {
        // Invulnerable to everything except damage types tagged to bypass invulnerability.
        return !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean ignoreExplosion(net.minecraft.world.level.Explosion explosion) {
        // Explosions neither damage nor push the body.
        return true;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    /**
     * Overridden with an empty body, so calls to kill() leave the body in place; removal goes
     * through retire, which calls discard.
     */
    @Override
    public void kill() {
        // no-op outside the designated ki disintegration path
    }

    /**
     * Ki damage disintegrates the body into ash particles only when the griefing gate is on and the
     * owner grace has elapsed. Other damage does nothing.
     */
    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Only ki-tagged damage on the server against a live body is considered, and any other
        // source returns false.
        if (!this.level().isClientSide && !this.isRemoved() && source.is(com.beltatix.zenkai.registry.ModDamageTypes.KI_DAMAGE_TAG)) {
            if (!ServerConfig.PERMADEATH_BODY_GRIEFING.get()) {
                // With griefing disabled, ki damage is refused as well.
                return false;
            }
            int grace = ServerConfig.PERMADEATH_OWNER_GRACE_SECONDS.get();
            // Grace is in seconds, converted at 20 ticks each, so 30 seconds protects the body for
            // 600 ticks after createdAt.
            if (grace > 0 && this.level().getGameTime() - this.createdAt < grace * 20L) {
                return false;
            }
            // Returning true reports the hit as applied; the body is already retired at this
            // point.
            this.disintegrate(source);
            return true;
        }
        return false;
    }

    /**
     * Sends ash and soul-fire particles and a burn sound, then fires a DISINTEGRATE event whose
     * player is null unless the damage came from a server player.
     */
    private void disintegrate(net.minecraft.world.damagesource.DamageSource source) {
        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.ASH,
                    this.getX(), this.getY() + 0.5, this.getZ(), 40, 0.4, 0.5, 0.4, 0.05);
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                    this.getX(), this.getY() + 0.5, this.getZ(), 12, 0.3, 0.4, 0.3, 0.02);
            sl.playSound(null, this.getX(), this.getY(), this.getZ(),
                    net.minecraft.sounds.SoundEvents.GENERIC_BURN, net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 0.7F);
            com.beltatix.zenkai.api.event.PlayerBodyInteractEvent.fire(
                    source.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp ? sp : null,
                    this, com.beltatix.zenkai.api.event.PlayerBodyInteractEvent.Kind.DISINTEGRATE);
        }
        // Retirement with spill happens even on a non-server level, so the items and XP are always
        // released here.
        this.retire(true);
    }

    @Override
    public boolean isPickable() {
        // Stays targetable for interaction until removal.
        return !this.isRemoved();
    }

    @Override
    public boolean isAttackable() {
        // Non-attackable, so regular attacks do not reach it, while ki damage still goes through
        // hurt.
        return false;
    }

    /**
     * Opens the body's inventory for players passing the access check; sneak-right-click picks
     * the body up instead.
     */
    @Override
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player,
                                                          net.minecraft.world.InteractionHand hand) {
        // The client reports success at once; the actual handling happens in the server call.
        if (this.level().isClientSide) {
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        // The off-hand call is passed over so one click acts once.
        if (hand != net.minecraft.world.InteractionHand.MAIN_HAND) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer sp) {
            // When access fails, CONSUME ends the click without opening anything; checkOrWarn
            // handles telling the player.
            if (!com.beltatix.zenkai.feature.player.death.PlayerBodyAccess.checkOrWarn(sp, this)) {
                return net.minecraft.world.InteractionResult.CONSUME;
            }
            // Sneaking picks the body up, and the CARRY event fires only if pickUp actually
            // removed the entity.
            if (sp.isShiftKeyDown()) {
                com.beltatix.zenkai.feature.player.death.PlayerBodyCarry.pickUp(sp, this);
                if (this.isRemoved()) {
                    com.beltatix.zenkai.api.event.PlayerBodyInteractEvent.fire(sp, this,
                            com.beltatix.zenkai.api.event.PlayerBodyInteractEvent.Kind.CARRY);
                }
                return net.minecraft.world.InteractionResult.CONSUME;
            }
            com.beltatix.zenkai.api.event.PlayerBodyInteractEvent.fire(sp, this,
                    com.beltatix.zenkai.api.event.PlayerBodyInteractEvent.Kind.OPEN);
            // Opens a PlayerBodyMenu over this body, titled with the owner's name.
            sp.openMenu(new net.minecraft.world.SimpleMenuProvider(
                    (id, inv, p) -> new com.beltatix.zenkai.client.gui.menu.PlayerBodyMenu(id, inv, this),
                    net.minecraft.network.chat.Component.translatable("zenkai.body.title", this.ownerName())),
                    buf -> {
                        // Writes the entity id, the curio count, then each claimed id in slot
                        // order, so the reading side must read them in that same order.
                        buf.writeVarInt(this.getId());
                        int n = this.curioCount();
                        buf.writeVarInt(n);
                        for (int i = 0; i < n; i++) {
                            buf.writeUtf(this.curioIds[i]);
                        }
                    });
            return net.minecraft.world.InteractionResult.CONSUME;
        }
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Container view of the body's inventory for menus. */
    public Container viewFor() {
        // Each call makes a new view over the same inventory, so writes through it change the
        // body's contents directly.
        return new BodyView(this);
    }

    /**
     * Pass-through window over the body's inventory that stays valid only while the body exists,
     * the player is within 8 blocks and access is still allowed.
     */
    private static final class BodyView implements Container {
        private final PlayerBodyEntity body;

        BodyView(PlayerBodyEntity body) {
            this.body = body;
        }

        @Override public int getContainerSize() { return this.body.inventory.getContainerSize(); }
        @Override public boolean isEmpty() { return this.body.inventory.isEmpty(); }
        @Override public ItemStack getItem(int s) { return this.body.inventory.getItem(s); }
        @Override public ItemStack removeItem(int s, int n) { return this.body.inventory.removeItem(s, n); }
        @Override public ItemStack removeItemNoUpdate(int s) { return this.body.inventory.removeItemNoUpdate(s); }
        @Override public void setItem(int s, ItemStack st) { this.body.inventory.setItem(s, st); }
        @Override public void setChanged() { this.body.inventory.setChanged(); }
        @Override public void clearContent() { this.body.inventory.clearContent(); }
        @Override public boolean stillValid(Player p) {
            // The menu closes once the body is removed, the player is over 8 blocks away (squared
            // distance 64) or canOpen denies the player.
            return !this.body.isRemoved() && p instanceof ServerPlayer sp
                    && this.body.distanceToSqr(p) <= 64
                    && com.beltatix.zenkai.feature.player.death.PlayerBodyAccess.canOpen(sp, this.body);
        }
    }

    // ------------------------------------------------------------------ carry snapshots -----

    /** Full save snapshot used while the body is carried — the same data the world save uses. */
    public CompoundTag saveForCarry() {
        // Uses the same fields as the world save, so loadFromCarry restores the inventory, XP,
        // curio ids and appearance.
        CompoundTag t = new CompoundTag();
        this.addAdditionalSaveData(t);
        return t;
    }

    public void loadFromCarry(CompoundTag t) {
        // Clears and replaces the inventory as part of the normal load, then resyncs the gear.
        this.readAdditionalSaveData(t);
    }

    // ------------------------------------------------------------------ persistence -------

    @Override
    public boolean shouldBeSaved() {
        // Always saved with the chunk, so bodies persist across restarts.
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Owner is written only when present, and the loader likewise leaves the owner unset when
        // the key is missing.
        this.owner().ifPresent(o -> tag.putUUID("Owner", o));
        tag.putString("OwnerName", this.ownerName());
        tag.putString("Race", this.raceId());
        tag.putString("Form", this.formId());
        tag.putString("Skin", this.skinTextures());
        tag.putFloat("Scale", this.scale());
        tag.putLong("CreatedAt", this.createdAt);
        tag.putInt("Xp", this.xp);
        // Sparse slot list: only non-empty stacks, each tagged with its slot index.
        ListTag slots = new ListTag();
        for (int i = 0; i < this.inventory.getContainerSize(); i++) {
            ItemStack s = this.inventory.getItem(i);
            if (!s.isEmpty()) {
                CompoundTag t = new CompoundTag();
                t.putInt("Slot", i);
                // Each entry records its slot index, so empty slots in between cost nothing and
                // reload in place.
                t.put("Item", s.save(this.registryAccess()));
                slots.add(t);
            }
        }
        tag.put("Slots", slots);
        tag.putInt("HandSlot", this.handSlot);
        ListTag ids = new ListTag();
        // Only the leading run counted by curioCount is saved, which matches how claims are made.
        for (int i = 0, n = this.curioCount(); i < n; i++) {
            ids.add(StringTag.valueOf(this.curioIds[i]));
        }
        tag.put("CurioIds", ids);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Owner is set only when present in the tag.
        if (tag.hasUUID("Owner")) {
            this.entityData.set(DATA_OWNER, Optional.of(tag.getUUID("Owner")));
        }
        this.entityData.set(DATA_OWNER_NAME, tag.getString("OwnerName"));
        this.entityData.set(DATA_RACE, tag.getString("Race"));
        this.entityData.set(DATA_FORM, tag.getString("Form"));
        this.entityData.set(DATA_SKIN, tag.getString("Skin"));
        // Missing scale loads as 1.0 and a stored scale gets the same 0.1 floor as configure.
        this.entityData.set(DATA_SCALE, tag.contains("Scale") ? Math.max(0.1F, tag.getFloat("Scale")) : 1.0F);
        this.createdAt = tag.getLong("CreatedAt");
        this.xp = tag.getInt("Xp");
        // Clears first so slots absent from the sparse list come back empty instead of keeping old
        // stacks.
        this.inventory.clearContent();
        if (tag.contains("Slots", Tag.TAG_LIST)) {
            for (net.minecraft.nbt.Tag raw : tag.getList("Slots", Tag.TAG_COMPOUND)) {
                CompoundTag t = (CompoundTag) raw;
                int slot = t.getInt("Slot");
                // Slot indices outside 0–88 are skipped, and an item that fails to parse leaves
                // its slot empty.
                if (slot >= 0 && slot < SLOTS) {
                    ItemStack.parse(this.registryAccess(), t.get("Item"))
                            .ifPresent(s -> this.inventory.setItem(slot, s));
                }
            }
        } else {
            // Older saves stored a plain "Items" list.
            this.inventory.fromTag(tag.getList("Items", Tag.TAG_COMPOUND), this.registryAccess());
        }
        // Clamped like setHandSlot, so a bad stored value cannot point outside the hotbar.
        this.handSlot = Math.max(0, Math.min(8, tag.getInt("HandSlot")));
        java.util.Arrays.fill(this.curioIds, "");
        ListTag ids = tag.getList("CurioIds", Tag.TAG_STRING);
        // At most 48 ids load, and missing ones stay as empty strings from the fill above.
        for (int i = 0; i < ids.size() && i < CURIO_MAX; i++) {
            this.curioIds[i] = ids.getString(i);
        }
        // Resyncs the gear from the loaded inventory and handSlot.
        this.refreshGear();
    }

    @Override
    public void remove(RemovalReason reason) {
        // The registry entry is dropped only for destroying removals, such as discard, so
        // unloading a chunk keeps it registered.
        if (!this.level().isClientSide && reason.shouldDestroy() && this.level() instanceof ServerLevel sl) {
            PlayerBodyRegistry.get(sl.getServer()).remove(this.getUUID());
        }
        super.remove(reason);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distSq) {
        // Rendered within 64 blocks, so the squared distance must be under 4096.
        double d = 64.0;
        return distSq < d * d;
    }
}

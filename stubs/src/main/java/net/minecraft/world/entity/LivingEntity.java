// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    public float yHeadRot;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRotO;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    protected boolean dead;
    public int hurtTime;
    public int deathTime;

    protected LivingEntity(Level level) {
        this(level, createLivingAttributes().build());
    }

    /** Stand-in: the attributes come with the constructor, where the game takes them from the entity type. */
    protected LivingEntity(Level level, AttributeSupplier attributes) {
        super(level);
        this.attributes = new AttributeMap(attributes);
        this.health = getMaxHealth();
    }

    /** Stand-in: a kind whose attributes come with the constructor (players'). */
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level, AttributeSupplier attributes) {
        super(type, level);
        this.attributes = new AttributeMap(attributes);
        this.health = getMaxHealth();
    }

    /** The attributes come from the type's entry of EntityAttributeCreationEvent. */
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        this.attributes = new AttributeMap(supplier != null ? supplier : createLivingAttributes().build());
        this.health = getMaxHealth();
    }

    private final java.util.EnumMap<EquipmentSlot, ItemStack> equipment = new java.util.EnumMap<>(EquipmentSlot.class);

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED).add(Attributes.SCALE)
                .add(Attributes.KNOCKBACK_RESISTANCE);
    }

    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    public float getScale() { return (float) getAttributeValue(Attributes.SCALE); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0f, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    @Override public float getYHeadRot() { return yHeadRot; }
    public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }
    public void heal(float amount) { if (!dead) setHealth(health + amount); }
    public boolean isDeadOrDying() { return health <= 0f; }
    /** A living entity can be aimed at while it is in the world. */
    @Override public boolean isPickable() { return !isRemoved(); }
    /** The stand-in has no beds: nothing ever lies down to sleep. */
    public boolean isSleeping() { return false; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    /**
     * Pushed away from the direction (x, z), as by a hit from that side, less its knockback resistance; lifted only
     * from the ground, as the game does.
     */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-5) return;
        net.minecraft.world.phys.Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x / 2 - x / len * strength, onGround() ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - z / len * strength);
    }

    /**
     * Takes damage; at zero health the entity dies. As the game's: a hit that the events let through and that came
     * from an entity marks the motion for the clients and pushes the entity away from it (0.4) before any death.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (dead || amount <= 0f || isRemoved()) return false;
        if (source.getEntity() instanceof LivingEntity attacker) { lastHurtByMob = attacker; lastHurtByMobTimestamp = tickCount; }
        hurtTime = 10;
        // As NeoForge's patched game: incoming (cancellable), then Pre (amount may change), then Post.
        var container = new net.neoforged.neoforge.common.damagesource.DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre(this, container));
        float dealt = Math.max(0f, container.getNewDamage());
        float soaked = Math.min(absorptionAmount, dealt);
        absorptionAmount -= soaked;
        setHealth(health - (dealt - soaked));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post(this, container));
        Entity from = source.getDirectEntity();
        if (from != null) {
            hurtMarked = true;
            knockback(0.4, from.getX() - getX(), from.getZ() - getZ());
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    private final java.util.Map<net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>, net.minecraft.world.effect.MobEffectInstance> effects = new java.util.LinkedHashMap<>();
    public boolean addEffect(net.minecraft.world.effect.MobEffectInstance e) { effects.put(e.getEffect(), e); return true; }
    public boolean removeEffect(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) { return effects.remove(effect) != null; }
    public boolean removeAllEffects() { boolean any = !effects.isEmpty(); effects.clear(); return any; }
    public net.minecraft.world.effect.MobEffectInstance getEffect(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) { return effects.get(effect); }

    /** /kill: a hit of generic_kill that nothing stops. */
    @Override public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    private float absorptionAmount;
    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float v) { absorptionAmount = Math.max(0f, v); }

    /** The arm swing's progress (0 to 1) this tick and last tick. */
    public float attackAnim, oAttackAnim;
    public float getAttackAnim(float partialTick) {
        float d = attackAnim - oAttackAnim;
        if (d < 0) d++;
        return oAttackAnim + d * partialTick;
    }
    /** A swing lasts 6 ticks; swingTime counts them while swinging. */
    public boolean swinging;
    public int swingTime;
    /** The hand of the swing under way (its arm swings), or null before the first. */
    public net.minecraft.world.InteractionHand swingingArm;
    /** Starts a swing of that hand, or restarts one past its middle. */
    public void swing(net.minecraft.world.InteractionHand hand) {
        if (swinging && swingTime >= 0 && swingTime < 3) return;
        swingTime = -1;
        swinging = true;
        swingingArm = hand;
    }

    /** The arm of the main hand: the right one (no mob is left-handed here). */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(net.minecraft.world.InteractionHand hand) {
        return hand == net.minecraft.world.InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }
    public void setItemInHand(net.minecraft.world.InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == net.minecraft.world.InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Dies unless a LivingDeathEvent handler cancels it, as NeoForge's patched game does. */
    public void die(DamageSource source) {
        if (dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        health = 0f;
        if (level() instanceof net.minecraft.server.level.ServerLevel server) dropAllDeathLoot(server, source);
    }

    /** What the dead entity leaves: its equipment and experience, through NeoForge's drop events before they reach the level. */
    protected void dropAllDeathLoot(net.minecraft.server.level.ServerLevel level, DamageSource source) {
        java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
        dropEquipment(drops);
        int xp = getExperienceReward();
        if (xp > 0) {
            var event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent(this, xp));
            if (!event.isCanceled()) ExperienceOrb.award(level, position(), event.getDroppedExperience());
        }
        if (!NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDropsEvent(this, source, drops)).isCanceled())
            drops.forEach(level::addFreshEntity);
    }

    /** The equipment dropped at death, gathered into {@code drops}; a plain living entity drops none. */
    protected void dropEquipment(java.util.List<net.minecraft.world.entity.item.ItemEntity> drops) {}

    /** The experience dropped at death. */
    protected int getExperienceReward() { return 0; }

    /** The living entity's own step of its tick; the stand-in moves nothing here. */
    protected void aiStep() {}

    /** A client's copy moves by what the server says; on the server the entity travels (a player: on its client, LocalPlayer). */
    @Override
    protected void moveByMotion() {
        if (level().isClientSide()) super.moveByMotion();
        else travel();
    }

    /**
     * The entity's own motion, as the game's travel moves it: through the blocks it collides with (their collision shape for
     * it), and falling by gravity (0.08 a tick, 2% drag) unless a block holds it up, it flies (a player: then its motion up and
     * down slows x0.6 a tick) or it rides. Its sideways motion slows as the game's does: x0.91 a tick in the air, x0.546 on
     * the ground (a plain block's friction 0.6).
     */
    protected void travel() {
        if (getVehicle() != null || noPhysics) {
            super.moveByMotion();
            return;
        }
        net.minecraft.world.phys.Vec3 v = getDeltaMovement();
        move(MoverType.SELF, v);
        double drag = onGround() ? 0.546 : 0.91;
        setDeltaMovement(v.x * drag, verticalMotion(), v.z * drag);
    }

    /** The motion up and down after a move: none on the ground, else gravity with its drag. */
    protected double verticalMotion() { return onGround() ? 0 : (getDeltaMovement().y - 0.08) * 0.98; }

    @Override
    public void tick() {
        super.tick();
        aiStep();
        if (hurtTime > 0) hurtTime--;
        oAttackAnim = attackAnim;
        if (swinging && ++swingTime >= 6) { swingTime = 0; swinging = false; }
        attackAnim = swinging ? swingTime / 6f : 0f;
        effects.values().removeIf(e -> !e.tick());
        if (health > getMaxHealth()) health = getMaxHealth();
        if (isDeadOrDying()) tickDeath();
    }

    /** A dead entity's body stays through its death animation (20 ticks), then the server removes it. */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) remove(RemovalReason.KILLED);
    }
}

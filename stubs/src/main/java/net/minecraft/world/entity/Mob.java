// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity;

import java.util.EnumMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

/** A living entity driven by goals: each server tick it picks targets, runs goals and moves. */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected MoveControl moveControl = new MoveControl(this);
    protected LookControl lookControl = new LookControl(this);
    protected PathNavigation navigation = new PathNavigation(this);
    private LivingEntity target;
    private boolean noAi, persistenceRequired;
    private final EnumMap<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0F;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    protected void registerGoals() {}

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public MoveControl getMoveControl() { return moveControl; }
    public LookControl getLookControl() { return lookControl; }
    public PathNavigation getNavigation() { return navigation; }
    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    /** Sets the mob up for its spawn; nothing to set here unless a mob overrides it. */
    public SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.world.DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnData) { return spawnData; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }
    /**
     * Always true here; the game's check also requires the mob to be alive, not a spectator and
     * not on a climbable block.
     */
    public boolean isPushable() { return true; }
    /** A player's right-click on the mob; PASS unless the mob acts. */
    protected net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player,
                                                                net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return mobInteract(player, hand);
    }
    /**
     * Only stored: this stub drops no equipment at death, so unlike the game's the chances never
     * take effect.
     */
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    public void restrictTo(BlockPos center, int radius) { restrictCenter = center; restrictRadius = radius; }
    public boolean hasRestriction() { return restrictRadius != -1.0F; }
    public BlockPos getRestrictCenter() { return restrictCenter; }
    public boolean isWithinRestriction() { return isWithinRestriction(blockPosition()); }
    public boolean isWithinRestriction(BlockPos pos) {
        return restrictRadius == -1.0F || restrictCenter.distSqr(pos) < (double) (restrictRadius * restrictRadius);
    }

    /** A melee hit on the target with this mob's attack damage. */
    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // A bare hit of the attribute's damage, where the game's also adds enchantment bonuses and
        // the ATTACK_KNOCKBACK push.
        return target instanceof LivingEntity living && living.hurt(new net.minecraft.world.damagesource.DamageSource("mob", this, this), damage);
    }

    @Override
    public void tick() {
        super.tick();
        if (level() != null && !level().isClientSide() && !noAi && isAlive()) {
            if (target != null && !target.isAlive()) target = null;
            // Goals are reselected every tick, where the game's reselects on alternate ticks and
            // only runs active goals between.
            targetSelector.tick();
            goalSelector.tick();
            navigation.tick();
            moveControl.tick();
            lookControl.tick();
        }
    }

    /** A mob with no AI stays where it is put, as the game's: it neither falls nor is pushed by its motion. */
    @Override
    protected void moveByMotion() {
        if (!noAi) super.moveByMotion();
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only these two flags are saved, where the game's also saves equipment, drop chances and
        // the leash.
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        if (noAi) tag.putBoolean("NoAI", true);
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        noAi = tag.getBoolean("NoAI");
    }
}

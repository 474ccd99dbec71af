package com.beltatix.zenkai.content.entity.otherworld;

import com.beltatix.zenkai.content.entity.ZenkaiDefaultMob;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * A grumbling Ogre: tough and a little slow. Once {@link #guard} has set its
 * restriction, a {@link MoveTowardsRestrictionGoal} keeps drawing it back to its post.
 * Ogres are allied to each other, and when one is hurt it alerts the others to the
 * attacker.
 */
public class OgreEntity extends ZenkaiDefaultMob {
    /** How far from its guard post the ogre may stray before turning back. */
    public static final int GUARD_RADIUS = 10;

    private static final String GUARD_TAG = "GuardPos";

    public OgreEntity(EntityType<? extends ZenkaiDefaultMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        this.registerCombatGoals(1.1);
        // This goal stays idle until guard() sets a restriction, because an unrestricted mob
        // always counts as inside its range.
        this.goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 0.8));
        // When hit, this ogre targets the attacker and also turns nearby ogres on it.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
    }

    /** Posts the ogre at {@code center}, free to roam but never far from it. */
    public void guard(BlockPos center) {
        this.restrictTo(center, GUARD_RADIUS);
    }

    @Override
    public boolean isAlliedTo(@NotNull Entity entity) {
        // Every ogre counts as an ally of every other ogre, in addition to the usual team rules.
        return super.isAlliedTo(entity) || entity instanceof OgreEntity;
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the centre is saved. Loading calls guard() again, so the radius always comes from
        // the current GUARD_RADIUS.
        if (this.hasRestriction()) {
            tag.put(GUARD_TAG, NbtUtils.writeBlockPos(this.getRestrictCenter()));
        }
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        NbtUtils.readBlockPos(tag, GUARD_TAG).ifPresent(this::guard);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.FOLLOW_RANGE, 20.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4)
                .add(Attributes.SCALE, 1.2);
    }
}

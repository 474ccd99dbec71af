package com.beltatix.zenkai.content.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Base de los mobs de combate del mod: goals de combate comunes, animación GeckoLib de reposo y
 * marcha, y el estado de combate que leen los sistemas (transformación, parry, acción bloqueada).
 */
public abstract class ZenkaiDefaultMob extends PathfinderMob implements GeoEntity {
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private boolean transforming;
    /** Tick de juego desde el que puede volver a intentar un parry. */
    private long parryReadyAt;
    /** Tick de juego hasta el que no puede empezar otra acción (aturdido tras un parry, etc.). */
    private long actionLockedUntil;

    protected ZenkaiDefaultMob(EntityType<? extends ZenkaiDefaultMob> type, Level level) {
        super(type, level);
    }

    /** Goals comunes: persigue y golpea a su objetivo a {@code speed}, pasea y mira alrededor. */
    protected void registerCombatGoals(double speed) {
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, speed, true) {
            @Override
            public boolean canUse() { return !transforming && !isActionLocked() && super.canUse(); }
        });
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, speed * 0.8));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    public boolean isTransforming() { return transforming; }

    public void setTransforming(boolean transforming) { this.transforming = transforming; }

    public long parryReadyAt() { return parryReadyAt; }

    public void setParryReadyAt(long tick) { this.parryReadyAt = tick; }

    /** Bloquea su siguiente acción durante {@code ticks}. */
    public void markActionUsed(int ticks) {
        actionLockedUntil = Math.max(actionLockedUntil, level().getGameTime() + ticks);
    }

    public boolean isActionLocked() { return level().getGameTime() < actionLockedUntil; }

    /** Ficha de stats del datapack que define a este mob; null sin ficha. */
    @org.jetbrains.annotations.Nullable private com.beltatix.zenkai.feature.combat.entity.EntityStatDef statDef;

    @org.jetbrains.annotations.Nullable public com.beltatix.zenkai.feature.combat.entity.EntityStatDef statDef() { return statDef; }

    /** Pone su ficha; la primera que trae transformaciones le añade el goal que las hace. */
    public void setStatDef(@org.jetbrains.annotations.Nullable com.beltatix.zenkai.feature.combat.entity.EntityStatDef def) {
        if (statDef == null && def != null && def.hasTransformation())
            this.goalSelector.addGoal(1, new com.beltatix.zenkai.content.entity.ai.TransformationGoal(this, def.transformations()));
        statDef = def;
    }

    /** Si puede usar goals de combate de ese tipo: "physical" pide golpes en su ficha; sin ficha, todos. */
    public boolean combatGoalAllowed(String goal) {
        if (statDef == null) return true;
        return switch (goal) {
            case "physical" -> statDef.movesetMelee() || statDef.hasPhysicalAttacks();
            case "ki" -> statDef.hasKiAttacks();
            default -> true;
        };
    }

    /** Conoce el Kiai si su ficha lo trae entre sus ataques físicos. */
    public boolean knowsKiai() {
        return statDef != null && statDef.hasPhysicalAttacks() && statDef.physicalAttacks().stream()
                .anyMatch(a -> a.type() == com.beltatix.zenkai.feature.technique.PhysicalTechnique.KIAI);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "Base", 5,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}

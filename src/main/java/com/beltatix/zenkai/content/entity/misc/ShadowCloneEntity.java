package com.beltatix.zenkai.content.entity.misc;

import com.beltatix.zenkai.content.entity.ai.BlockingMob;
import com.beltatix.zenkai.content.entity.ai.PosedAttacker;
import com.beltatix.zenkai.content.entity.ai.ShadowScriptGoal;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * La sombra de un jugador: un rival de entrenamiento que pelea contra su dueño o, como muñeco de
 * depuración, sigue un guion ({@link ShadowDebugMode}) con guardia, huida o ráfagas de ki.
 */
public class ShadowCloneEntity extends PathfinderMob implements BlockingMob, PosedAttacker {

    private UUID ownerId;
    private boolean flightAllowed = true;
    private boolean blocking;
    private int attackPose = POSE_NONE;
    @Nullable private ShadowDebugMode debugMode;
    @Nullable private KiTechniqueType debugKiType;
    private int debugKiSize = 1;
    private int debugKiInterval;
    @Nullable private String lastAnim;

    public ShadowCloneEntity(EntityType<? extends ShadowCloneEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new ShadowScriptGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
    }

    public void setOwner(LivingEntity owner) {
        this.ownerId = owner == null ? null : owner.getUUID();
        if (debugMode == null) setTarget(owner);
    }

    public void setFlightAllowed(boolean allowed) { this.flightAllowed = allowed; }

    /**
     * Pone al muñeco en un guion. Con {@code mode == null} vuelve a pelear libre. El tipo de ki solo
     * se usa en {@link ShadowDebugMode#SPAM_KI}; {@code interval <= 0} usa la carga + enfriamiento.
     */
    public void setDebugScript(@Nullable ShadowDebugMode mode, @Nullable KiTechniqueType type, int size, int interval) {
        this.debugMode = mode;
        this.debugKiType = type;
        this.debugKiSize = Math.max(1, size);
        this.debugKiInterval = interval;
        // Con guion es un muñeco de depuración: "/zenkai debug dummy set|join|clear" lo busca por esta etiqueta.
        if (mode != null) addTag("zenkai_debug_dummy");
        // Con guion no persigue a nadie: el guion mira a su dueño.
        setTarget(mode == null ? debugTarget() : null);
    }

    @Nullable public ShadowDebugMode debugMode() { return debugMode; }
    public KiTechniqueType debugKiType() { return debugKiType == null ? KiTechniqueType.BLAST : debugKiType; }
    public int debugKiSize() { return debugKiSize; }
    public int debugKiInterval() { return debugKiInterval; }

    /** El dueño, al que mira y contra el que actúa el guion. */
    @Nullable
    public LivingEntity debugTarget() {
        if (ownerId == null || !(level() instanceof ServerLevel sl)) return null;
        return sl.getEntity(ownerId) instanceof LivingEntity le && le.isAlive() ? le : null;
    }

    /** Dispara una animación (sin cliente que la pinte aquí, solo se recuerda la última). */
    public void triggerAnim(String controller, String anim) { this.lastAnim = controller + "/" + anim; }

    @Override public boolean isBlockingNow() { return blocking; }
    @Override public void setBlocking(boolean blocking) { this.blocking = blocking; }
    @Override public double blockDamageMultiplier() { return 0.5; }
    @Override public void setAttackPose(int pose) { this.attackPose = pose; }
    @Override public int getAttackPose() { return attackPose; }

    /** Las sombras no se guardan: son de una sesión. */
    @Override
    public boolean shouldBeSaved() { return false; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerId != null) tag.putUUID("Owner", ownerId);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}

/*
 * An NPC that stays in place and looks at nearby players. A main-hand use on the server marks its
 * master id as met in the player's stats, syncs those stats, then sends a packet that opens that
 * master's menu on the client. The id is saved in NBT under "Master" and read back when present.
 */
package com.beltatix.zenkai.content.entity.misc;

import com.beltatix.zenkai.content.entity.ZenkaiDefaultNPC;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.network.OpenMasterPayload;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Un maestro (kami, korin, kaio, toribot: su id va en el NBT {@code Master}). Hablarle lo da por
 * conocido y abre su menú ({@link OpenMasterPayload}). No se mueve, no se empuja ni desaparece.
 */
public class MasterEntity extends ZenkaiDefaultNPC implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * This id is used when the entity's NBT carries no "Master" key.
     */
    private String masterId = "kami";

    public MasterEntity(EntityType<? extends ZenkaiDefaultNPC> type, Level level) {
        super(type, level);
        // Marks the entity persistent so the natural despawn rules skip it.
        this.setPersistenceRequired();
    }

    @Override
    protected void registerGoals() {
        // Looking at players is its only goal: with no movement goals, it never walks.
        this.goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 5f));
    }

    /**
     * Refuses despawning by distance as well.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

    @Override
    public boolean isPushable() { return false; }

    @Override
    @NotNull
    protected InteractionResult mobInteract(@NotNull Player player, @NotNull InteractionHand hand) {
        // The game offers the interaction once per hand. Passing on the off hand keeps one click
        // from marking and opening the menu twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (!this.level().isClientSide && player instanceof ServerPlayer sp) {
            PlayerStatsAttachment.get(sp).markMasterMet(masterId);
            // The stats sync goes out before the open packet, so the client has the updated met
            // list by the time it handles the menu.
            PlayerLifeCycle.sync(sp);
            // getId is the entity's network id, which lets the client tie the opened menu to this
            // master.
            PacketDistributor.sendToPlayer(sp, OpenMasterPayload.of(sp, masterId, getId()));
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Master", masterId);
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // With no saved key, the field keeps its current value rather than being cleared.
        if (tag.contains("Master")) masterId = tag.getString("Master");
    }

    /**
     * No controllers are registered, so GeckoLib plays no animation for a master.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}

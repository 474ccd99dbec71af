/*
 * Builds a fortune-teller NPC's dialogue on each main-hand click and reacts to the one choice that
 * dialogue can offer. mobInteract asks EarthVisit for the player's status, turns it into pages of
 * translated lines plus a list of choices, and hands both to DialogueService together with this
 * entity as speaker. When the player picks a choice, DialogueService calls back into
 * onDialogueChoice, which acts only on the "visit" id. That callback re-checks distance and
 * eligibility, since the world may have changed while the dialogue was open.
 */
package com.beltatix.zenkai.content.entity.otherworld;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.ZenkaiDefaultNPC;
import com.beltatix.zenkai.feature.dialogue.DialogueService;
import com.beltatix.zenkai.feature.dialogue.DialogueSpeaker;
import com.beltatix.zenkai.feature.dialogue.OpenDialoguePayload;
import com.beltatix.zenkai.feature.player.EarthVisit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Uranai Baba: an old fortune-teller who opens a {@link DialogueService dialogue} with
 * one choice, "visit Earth", when {@link EarthVisit} allows it. She is not a combatant:
 * she can't be pushed and never despawns.
 * <p>
 * The dialogue is built here: each line is a translation key with a randomly picked variant.
 */
public class UranaiBabaEntity extends ZenkaiDefaultNPC implements DialogueSpeaker {
    private static final float LOOK_RANGE = 5f;
    /** How close the player must be for the visit choice to take effect. */
    private static final double TALK_RANGE = 8.0;

    public UranaiBabaEntity(EntityType<? extends ZenkaiDefaultNPC> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
    }

    @Override
    protected void registerGoals() {
        // This is her only goal, and with zero movement speed she stays in place and just turns
        // toward players within LOOK_RANGE.
        this.goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, LOOK_RANGE));
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    @NotNull
    protected InteractionResult mobInteract(@NotNull Player player, @NotNull InteractionHand hand) {
        // Interaction fires once per hand, so passing on the off hand keeps the dialogue from
        // opening twice per click.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // The dialogue is built only on the server; the client just falls through to the success
        // result below.
        if (!this.level().isClientSide && player instanceof ServerPlayer sp) {
            Component name = sp.getDisplayName();
            List<OpenDialoguePayload.Choice> choices = new ArrayList<>();
            List<Component> pages = new ArrayList<>();
            // The cost is read once and shared by every branch; a cost of 0 picks the terms key
            // without a soul price, and the soul hint pages are skipped.
            int cost = EarthVisit.soulCost();
            switch (EarthVisit.checkWithSouls(sp)) {
                // Only this case adds the "visit" choice, so the player can't pick it in any other
                // state.
                case OK -> {
                    pages.add(this.line("offer", 2, name));
                    pages.add(Component.translatable(
                            cost > 0 ? "dialogue.zenkai.baba.terms_soul" : "dialogue.zenkai.baba.terms",
                            ServerConfig.PERMADEATH_VISIT_DAYS.get(),
                            ServerConfig.PERMADEATH_VISIT_COOLDOWN_DAYS.get(),
                            cost));
                    choices.add(new OpenDialoguePayload.Choice(
                            "visit", Component.translatable("dialogue.zenkai.baba.choice.visit")));
                }
                case NEEDS_SOUL -> {
                    pages.add(this.line("nosoul", 2, name, cost));
                    pages.add(Component.translatable("dialogue.zenkai.baba.nosoul.hint", cost));
                }
                case COOLDOWN -> pages.add(this.line("cooldown", 2, name, EarthVisit.remainingLabel(
                        EarthVisit.cooldownLeft(sp))));
                case HARDCORE -> pages.add(this.line("hardcore", 2, name));
                case DISABLED -> pages.add(this.line("disabled", 2, name));
                // A living or already visiting player holding souls gets one of two variants;
                // otherwise one of three, plus the soul hint if souls cost anything.
                case NOT_DEAD, ALREADY_ON_VISIT -> {
                    if (EarthVisit.soulsHeld(sp) > 0) {
                        pages.add(this.line("alive_souls", 2, name));
                    } else {
                        pages.add(this.line("alive", 3, name));
                        if (cost > 0) {
                            pages.add(Component.translatable("dialogue.zenkai.baba.nosoul.hint", cost));
                        }
                    }
                }
            }
            // Appended in every case, so each dialogue has at least one choice that closes it.
            choices.add(DialogueService.leave());
            DialogueService.open(sp, this, pages, choices);
            this.talkSound();
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    /** Picks one of the situation's variants, e.g. {@code dialogue.zenkai.baba.alive.2}. */
    private Component line(String situation, int variants, Object... args) {
        // For variants = 3, nextInt gives 0..2, so n is 1..3 and the key ends in .1, .2 or .3.
        int n = 1 + this.random.nextInt(variants);
        return Component.translatable("dialogue.zenkai.baba." + situation + "." + n, args);
    }

    /** A villager hum, pitched up a little. */
    private void talkSound() {
        this.level().playSound(null, this.getX(), this.getEyeY(), this.getZ(),
                SoundEvents.VILLAGER_AMBIENT, SoundSource.NEUTRAL, 0.9f, 1.35f);
    }

    @Override
    public void onDialogueChoice(ServerPlayer sp, String choiceId) {
        // The id must match the one added to the choices in mobInteract.
        if (!"visit".equals(choiceId)) {
            return;
        }
        // Checked again here because the player may have walked off after the dialogue opened;
        // beyond 8 blocks the choice is dropped silently.
        if (sp.distanceTo(this) > TALK_RANGE) {
            return;
        }
        // Only an OK result plays the chime; any other Check value ends without feedback.
        if (EarthVisit.tryStart(sp) != EarthVisit.Check.OK) {
            return;
        }
        this.level().playSound(null, this.getX(), this.getEyeY(), this.getZ(),
                SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.NEUTRAL, 1.0f, 0.8f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // A movement speed of 0 keeps her from walking anywhere.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0);
    }
}

package com.beltatix.zenkai.feature.player;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.ZenkaiAttributes;
import com.beltatix.zenkai.feature.race.hair.CustomHairLibrary;
import com.beltatix.zenkai.feature.teleport.InstantTransmissionAttachment;
import com.beltatix.zenkai.feature.training.TrainingData;
import com.beltatix.zenkai.network.OpenRaceSelectionPayload;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Resets a player to a fresh character.
 *
 * Kept: a configured percentage of the character's invested attribute points, of technique mastery and of
 * alignment (same sign, scaled); the unlocked techniques; the met-master set; the custom-hair library.
 * Replaced: the stats, visual, form and instant-transmission attachments. {@link #perform} also clears
 * status effects, every Zenkai attribute modifier, the inventory and experience, retires the player's
 * bodies and moves them to the world spawn.
 */
public final class CharacterReset {

    private CharacterReset() {}

    /** Attachment keys the reset replaces with fresh instances. */
    public static final Set<String> RESET = Set.of("player_stats", "player_visual", "player_form",
            "instant_transmission");
    /** Attachment keys this reset does not replace. */
    public static final Set<String> KEPT = Set.of("carried_body", "ki_shot", "entity_stats", "training",
            "rage_chronicle");

    /** Replaces the Zenkai attachments with fresh ones while carrying over what survives a reincarnation:
     *  a percentage of invested attributes, the unlocked techniques, a percentage of their mastery and of
     *  alignment, the met masters and the custom-hair library. */
    public static void resetData(ServerPlayer sp) {
        // Read before anything is replaced: every carry-over below comes from this old instance,
        // which stays attached until setData(PLAYER_STATS, fresh) stores the fresh one.
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        PlayerStatsAttachment fresh = new PlayerStatsAttachment();

        // Keep a percentage of the attribute *investment*, not the absolute attributes. The invested pool is
        // the main record; attribute-above-base is used when it is larger.
        int attrPct = ServerConfig.PERMADEATH_REINC_ATTRIBUTE_PERCENT.get();
        java.util.EnumMap<ZenkaiAttributes, Integer> kept = new java.util.EnumMap<>(ZenkaiAttributes.class);
        // Base values come from the old race, so "above base" is measured against the race the
        // character actually had.
        int[] oldBase = com.beltatix.zenkai.feature.RaceStatTable.baseAttributes(old.getRace());
        for (ZenkaiAttributes a : ZenkaiAttributes.values()) {
            // Whichever is larger, invested or above-base, is kept. Example: base 10, attribute
            // 25, invested 12 gives 15 points; at 50 % that keeps 7, truncated.
            int above = Math.max(0, old.getAttribute(a) - oldBase[a.ordinal()]);
            int points = Math.max(old.raceStats().investedIn(a), above);
            // The long multiply keeps points times percent from overflowing int before the
            // division.
            kept.put(a, (int) ((long) points * attrPct / 100L));
        }
        fresh.raceStats().carryOverInvested(kept);

        // Unlocked techniques carry over.
        // Goes through a saved tag into the fresh instance's own technique set rather than handing
        // over the old object.
        fresh.techniques().load(old.techniques().save());
        // Technique mastery carries over, scaled to a configured percentage of the prior value.
        fresh.carryOverTechniqueMastery(old,
                ServerConfig.PERMADEATH_REINC_MASTERY_PERCENT.get() / 100.0f);
        // A configured percentage of alignment carries over, same sign, scaled.
        fresh.setAlignment(old.getAlignment()
                * ServerConfig.PERMADEATH_REINC_ALIGNMENT_PERCENT.get() / 100);
        // Met masters stay met.
        for (String m : old.getMetMasters()) fresh.markMasterMet(m);
        // Runs after all carry-overs are set and before the attachment is stored, so the stored
        // instance is complete.
        fresh.applyRaceBaseAttributes();
        fresh.refillOnRespawn();
        fresh.setReincarnating(true);
        // From here the player holds the fresh stats; later reads see the reset values.
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), fresh);

        // The custom-hair library is carried into the fresh visual attachment.
        List<CustomHairLibrary.Entry> library =
                sp.getData(ZenkaiDataAttachments.PLAYER_VISUAL.get()).getCustomHairs();
        PlayerVisualAttachment visual = new PlayerVisualAttachment();
        visual.setCustomHairs(library);
        sp.setData(ZenkaiDataAttachments.PLAYER_VISUAL.get(), visual);
        sp.setData(ZenkaiDataAttachments.PLAYER_FORM.get(), new PlayerFormAttachment());
        sp.setData(ZenkaiDataAttachments.INSTANT_TRANSMISSION.get(), new InstantTransmissionAttachment());
        // Training data is kept, but any running shadow session start is cleared.
        TrainingData training = sp.getData(ZenkaiDataAttachments.TRAINING.get());
        // Zero clears the session start; the rest of the training data is untouched.
        training.setShadowSessionStartTp(0);
    }

    /** Removes every attribute modifier in the "zenkai" namespace from all of the player's attributes, since
     *  resetting the attachments alone would leave them in place. */
    static void clearZenkaiModifiers(ServerPlayer sp) {
        // Covers every registered attribute, including those from other mods, since the filter is
        // by namespace only.
        for (Holder.Reference<Attribute> holder : BuiltInRegistries.ATTRIBUTE.holders().toList()) {
            AttributeInstance inst = sp.getAttribute(holder);
            // The player has no instance for attributes it doesn't carry.
            if (inst == null) continue;
            // Iterates a copy because removeModifier changes the live collection during the loop.
            for (var mod : List.copyOf(inst.getModifiers())) {
                if ("zenkai".equals(mod.id().getNamespace())) inst.removeModifier(mod.id());
            }
        }
    }

    /** Resets the character, clears effects, inventory and experience, moves the player to the world
     *  spawn and opens race selection. */
    public static void perform(ServerPlayer sp) {
        resetData(sp);
        sp.removeAllEffects();
        // Must precede setHealth below, so max health no longer includes Zenkai modifiers.
        clearZenkaiModifiers(sp);
        com.beltatix.zenkai.feature.player.death.PlayerBodyManager.retireAllOf(sp.server, sp.getUUID());

        // The inventory and experience go with the old life.
        sp.getInventory().clearContent();
        sp.setExperienceLevels(0);
        sp.setExperiencePoints(0);

        // Starting conditions: fed, not burning or falling, killable, full health, out of spectator.
        sp.getFoodData().setFoodLevel(20);
        sp.setRemainingFireTicks(0);
        sp.fallDistance = 0;
        sp.setInvulnerable(false);
        sp.setHealth(sp.getMaxHealth());
        if (sp.isSpectator()) {
            sp.setGameMode(GameType.SURVIVAL);
        }

        // Clear the respawn point so respawns go to the world spawn.
        sp.setRespawnPosition(Level.OVERWORLD, null, 0.0f, false, false);
        net.minecraft.server.level.ServerLevel overworld = sp.server.overworld();
        net.minecraft.core.BlockPos spawn = overworld.getSharedSpawnPos();
        // Zeroing motion keeps carried momentum from moving the player after the teleport.
        sp.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        // The 0.5 offsets centre the player on the spawn block.
        sp.teleportTo(overworld,
                spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, sp.getYRot(), sp.getXRot());
        // Syncs run last so clients get the fully reset state in one pass.
        PlayerLifeCycle.sync(sp);
        PlayerLifeCycle.syncVisualToTrackersAndSelf(sp);
        PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
        // Open the race selection screen on the client.
        PacketDistributor.sendToPlayer(sp, new OpenRaceSelectionPayload());
    }
}

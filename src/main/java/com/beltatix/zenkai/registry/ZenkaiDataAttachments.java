/*
 * Registers the data attachments carried by players and by the mod's mobs, all in one NeoForge
 * attachment register. Most go through kept(), which stores each value as a CompoundTag using the
 * object's own save and load methods and copies it to the new player on death. The carried body is
 * built separately with a codec and a NONE default, and without copyOnDeath, so a respawned player
 * starts with NONE. Values are created lazily from each type's supplier the first time a holder
 * asks for them.
 */
package com.beltatix.zenkai.registry;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.rage.RageChronicle;
import com.beltatix.zenkai.feature.teleport.InstantTransmissionAttachment;
import com.beltatix.zenkai.feature.training.TrainingData;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Los attachments del jugador. Todos se guardan con el jugador y sobreviven a la muerte:
 * morir lleva al Otro Mundo con el mismo personaje; solo {@code CharacterReset} los renueva.
 */
public final class ZenkaiDataAttachments {

    private ZenkaiDataAttachments() {}

    /**
     * Holders resolve only after this register's registry event has run; calling get() earlier
     * fails.
     */
    public static final DeferredRegister<AttachmentType<?>> REGISTER =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, Zenkai.MODID);

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<PlayerStatsAttachment>> PLAYER_STATS =
            REGISTER.register("player_stats", () -> kept(PlayerStatsAttachment::new,
                    PlayerStatsAttachment::save, PlayerStatsAttachment::load));

    /**
     * The visual attachment is written with saveFull rather than a method named save, unlike the
     * other kept types.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<PlayerVisualAttachment>> PLAYER_VISUAL =
            REGISTER.register("player_visual", () -> kept(PlayerVisualAttachment::new,
                    PlayerVisualAttachment::saveFull, PlayerVisualAttachment::load));

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<PlayerFormAttachment>> PLAYER_FORM =
            REGISTER.register("player_form", () -> kept(PlayerFormAttachment::new,
                    PlayerFormAttachment::save, PlayerFormAttachment::load));

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<InstantTransmissionAttachment>> INSTANT_TRANSMISSION =
            REGISTER.register("instant_transmission", () -> kept(InstantTransmissionAttachment::new,
                    InstantTransmissionAttachment::save, InstantTransmissionAttachment::load));

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<TrainingData>> TRAINING =
            REGISTER.register("training", () -> kept(TrainingData::new, TrainingData::save, TrainingData::load));

    /** La crónica es historia: sobrevive a la muerte y a la reencarnación. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<RageChronicle>> RAGE_CHRONICLE =
            REGISTER.register("rage_chronicle", () -> kept(RageChronicle::new, RageChronicle::save, RageChronicle::load));

    /** Stats de combate de los mobs del mod; se guardan con la entidad. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<com.beltatix.zenkai.feature.combat.entity.EntityStats>> ENTITY_STATS =
            REGISTER.register("entity_stats", () -> kept(com.beltatix.zenkai.feature.combat.entity.EntityStats::new,
                    com.beltatix.zenkai.feature.combat.entity.EntityStats::save, com.beltatix.zenkai.feature.combat.entity.EntityStats::load));

    /** El cuerpo que el jugador lleva a cuestas; se guarda con él y no pasa la muerte. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<com.beltatix.zenkai.feature.player.death.CarriedBody>> CARRIED_BODY =
            REGISTER.register("carried_body", () -> AttachmentType.builder(() -> com.beltatix.zenkai.feature.player.death.CarriedBody.NONE)
                    .serialize(com.beltatix.zenkai.feature.player.death.CarriedBody.CODEC).build());

    /** Tipo guardado como CompoundTag (save/load del propio objeto) y copiado al morir. */
    private static <T> AttachmentType<T> kept(Supplier<T> fresh, Function<T, CompoundTag> save,
                                              BiConsumer<T, CompoundTag> load) {
        // Wraps the save and load pair in an IAttachmentSerializer keyed on CompoundTag;
        // copyOnDeath then copies the value when a player is cloned after dying.
        return AttachmentType.builder(fresh).serialize(new IAttachmentSerializer<CompoundTag, T>() {
            @Override
            public T read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
                // load receives a freshly constructed instance, so anything load does not set
                // keeps the value from the type's constructor.
                T value = fresh.get();
                load.accept(value, tag);
                return value;
            }

            @Override
            public CompoundTag write(T attachment, HolderLookup.Provider provider) {
                // Whatever save returns is stored as is; read later feeds the same tag back into
                // load.
                return save.apply(attachment);
            }
        }).copyOnDeath().build();
    }
}

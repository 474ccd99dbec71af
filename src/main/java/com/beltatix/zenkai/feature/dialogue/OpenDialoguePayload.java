/*
 * Server-to-client packet that opens the dialogue window. It carries the NPC's entity id, a
 * speaker name, the text pages and the buttons. DialogueService.open fills it from the NPC's id
 * and display name. Each Choice id is what the client later returns in DialogueChoicePayload. It
 * uses RegistryFriendlyByteBuf because the ComponentSerialization codecs need registry access.
 */
package com.beltatix.zenkai.feature.dialogue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenDialoguePayload(int entityId, Component speaker, List<Component> pages, List<OpenDialoguePayload.Choice> choices) implements CustomPacketPayload {


    public static final Type<OpenDialoguePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "dialogue_open"));

    /** Un bouton : id action (renvoyé au serveur) et libellé. */
    public record Choice(String id, Component label) {
        /**
         * The 32-character id limit matches DialogueChoicePayload's choiceId codec, so both
         * directions accept the same ids.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Choice> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(32), Choice::id,
                ComponentSerialization.STREAM_CODEC, Choice::label,
                Choice::new);
    }

    /**
     * Fields are written and read in this order. Each list is sent as a count followed by its
     * elements and decodes into a new ArrayList.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenDialoguePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, OpenDialoguePayload::entityId,
            ComponentSerialization.STREAM_CODEC, OpenDialoguePayload::speaker,
            ByteBufCodecs.collection(ArrayList::new, ComponentSerialization.STREAM_CODEC), OpenDialoguePayload::pages,
            ByteBufCodecs.collection(ArrayList::new, Choice.STREAM_CODEC), OpenDialoguePayload::choices,
            OpenDialoguePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

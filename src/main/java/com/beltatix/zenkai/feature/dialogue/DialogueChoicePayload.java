/*
 * Carries a player's dialogue button choice from client to server as an NPC entity id plus a short
 * choice id. The server runs it on its own thread. It drops the choice unless the entity, looked
 * up in the player's level, implements DialogueSpeaker and stands within 8 blocks. "leave" is
 * ignored, and any other id goes to the speaker's onDialogueChoice.
 */
package com.beltatix.zenkai.feature.dialogue;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server : effectue une action de dialogue : "leave" ou l'id d'un bouton spécifique du PNJ. */
public record DialogueChoicePayload(int entityId, String choiceId) implements CustomPacketPayload {

    public static final Type<DialogueChoicePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "dialogue_choice"));

    /**
     * The choice id is limited to 32 characters, the same limit as OpenDialoguePayload.Choice, so
     * any id the server sends can come back.
     */
    public static final StreamCodec<FriendlyByteBuf, DialogueChoicePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DialogueChoicePayload::entityId,
            ByteBufCodecs.stringUtf8(32), DialogueChoicePayload::choiceId,
            DialogueChoicePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(DialogueChoicePayload p, IPayloadContext ctx) {
        // Network handlers run off the main thread, so the world lookup and the callback are
        // queued onto the server thread.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;
            // An unknown or unloaded id gives null, which fails the DialogueSpeaker check below.
            // The 64.0 limit is 8 squared, DialogueService.RANGE compared as a squared distance.
            Entity e = sp.level().getEntity(p.entityId());
            // On ne reconnaît que les PNJ opt-in (DialogueSpeaker) à moins de 8 blocs.
            if (!(e instanceof DialogueSpeaker speaker) || e.distanceToSqr(sp) > 64.0) return;
            if ("leave".equals(p.choiceId())) return; // rien à faire côté serveur
            speaker.onDialogueChoice(sp, p.choiceId());
        });
    }
}

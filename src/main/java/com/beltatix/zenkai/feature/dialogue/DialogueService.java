package com.beltatix.zenkai.feature.dialogue;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Service serveur : ouvre la fenêtre de dialogue graphique pour n'importe quel PNJ. Le PNJ fournit les pages et les boutons ; le titre est son nom.
 */
public final class DialogueService {

    /**
     * Static helpers only; never instantiated.
     */
    private DialogueService() {}

    /** Distance d'interaction avec un PNJ. */
    public static final double RANGE = 8.0;

    /** Bouton de fermeture standard. */
    public static OpenDialoguePayload.Choice leave() {
        // The id "leave" is the one DialogueChoicePayload drops, so this button never reaches
        // onDialogueChoice.
        return new OpenDialoguePayload.Choice("leave", Component.translatable("dialogue.zenkai.choice.leave"));
    }

    /** Envoie au joueur la fenêtre de dialogue de npc, avec ses pages et ses boutons. */
    public static void open(ServerPlayer sp, Entity npc, List<Component> pages, List<OpenDialoguePayload.Choice> choices) {
        // The entity id lets the client send its choice back against this same NPC.
        PacketDistributor.sendToPlayer(sp, new OpenDialoguePayload(npc.getId(), npc.getDisplayName(), pages, choices));
    }
}

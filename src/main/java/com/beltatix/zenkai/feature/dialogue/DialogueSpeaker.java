package com.beltatix.zenkai.feature.dialogue;

import net.minecraft.server.level.ServerPlayer;

/**
 * An NPC whose dialogue buttons call back here.
 */
public interface DialogueSpeaker {
    /**
     * Called on the server thread, only within 8 blocks, never with "leave".
     */
    void onDialogueChoice(ServerPlayer player, String choiceId);
}

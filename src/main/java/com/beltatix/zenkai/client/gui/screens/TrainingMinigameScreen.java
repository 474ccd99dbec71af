package com.beltatix.zenkai.client.gui.screens;

/**
 * Optional callbacks implemented by training-minigame screens.
 */
public interface TrainingMinigameScreen {
    /**
     * Server response to a redeem, with the training points granted and the
     * record. Default no-op.
     */
    default void onRewardReceived(int tpGranted, int record) {}

    /**
     * Server response to the training info query, with the record and the
     * potential training points. Default no-op.
     */
    default void onTrainingInfoReceived(int record, int potentialTp) {}
}

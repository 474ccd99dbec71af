package com.beltatix.zenkai.content.entity.ai;

/**
 * Contract for a mob that exposes an attack pose id for its model to render.
 */
public interface PosedAttacker {
    /**
     * Pose ids are plain ints; POSE_NONE (0) means no attack pose.
     */
    int POSE_NONE = 0;
    int POSE_KI_LEFT = 1;
    int POSE_KI_RIGHT = 2;

    void setAttackPose(int pose);

    int getAttackPose();
}

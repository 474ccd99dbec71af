package com.beltatix.zenkai.content.entity.ai;

/**
 * Mobs whose attack can be telegraphed before it lands implement this.
 * {@link #isWindingUp()} exposes the wind-up state that the mob's own logic sets.
 */
public interface AttackTelegraph {
    /**
     * The mob's own logic calls this; other code only reads the state.
     */
    void setWindingUp(boolean windingUp);

    boolean isWindingUp();
}

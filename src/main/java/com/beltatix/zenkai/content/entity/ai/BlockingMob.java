package com.beltatix.zenkai.content.entity.ai;

/**
 * Contract for a mob that can raise a block.
 */
public interface BlockingMob {
    /** True while the block is currently up. */
    boolean isBlockingNow();

    /** Start/stop blocking. */
    void setBlocking(boolean blocking);

    /**
     * Fraction of incoming damage a live block still lets through when struck.
     * Lower = tankier. {@code 0.5} halves it.
     */
    double blockDamageMultiplier();
}

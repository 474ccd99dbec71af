package com.beltatix.zenkai.feature.action;

/**
 * Why an action cannot start. {@link #OK} means all gates passed.
 */
public enum ActionReject {
    OK,
    NO_RACE, NOT_COMBAT_MODE, DOWNED, BLOCKING, HANDS_BUSY, DISABLED,
    LOCKED,
    ON_COOLDOWN, NO_RESOURCE, BUSY,
    NO_CHARGE, WRONG_SLOT, UNDERCHARGED, IN_CLASH, STUNNED, NO_TARGET;

    /**
     * Only OK passes. Every other constant is a rejection reason.
     */
    public boolean ok() { return this == OK; }
}

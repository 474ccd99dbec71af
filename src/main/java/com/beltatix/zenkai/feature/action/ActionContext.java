package com.beltatix.zenkai.feature.action;

/**
 * Snapshot of the player state an action is gated against, kept separate from the action so the
 * gating conditions can be checked without re-reading live state.
 */
public record ActionContext(
        boolean raceChosen,        // a race has been chosen
        boolean combatMode,        // combat mode is on
        boolean blocking,          // in block stance
        boolean downed,            // knocked down
        boolean handsFree,         // hands are free
        boolean kiHandsFree,       // hands are free for ki use
        boolean swordHeld,         // a sword is held
        boolean physBusy,          // a physical attack is in progress
        int     chargingSlot,      // slot being charged, or negative when none
        long    chargeElapsedTicks,// ticks spent charging
        boolean clash,             // in a clash
        boolean stunned,           // a stun is in effect
        boolean carryingBody) {    // carrying a body
    /**
     * Any negative slot means nothing is charging, and slot 0 counts as charging.
     */
    public boolean chargingTechnique() { return chargingSlot >= 0; }

    /** Returns a copy with {@code stunned} overridden. */
    public ActionContext withStunned(boolean stunned) {
        // The arguments must follow the component order. Adding a record component means updating
        // this call.
        return new ActionContext(raceChosen, combatMode, blocking, downed, handsFree, kiHandsFree,
                swordHeld, physBusy, chargingSlot, chargeElapsedTicks, clash, stunned, carryingBody);
    }
}

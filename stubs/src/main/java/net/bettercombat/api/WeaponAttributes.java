// Stand-in of Better Combat: only the members this mod calls, with plain bodies.
package net.bettercombat.api;

/** How a weapon swings; the mod only asks whether it takes both hands. */
public record WeaponAttributes(boolean twoHanded) {
    public boolean isTwoHanded() { return twoHanded; }
}

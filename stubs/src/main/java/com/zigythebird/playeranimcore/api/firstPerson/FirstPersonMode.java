// Stand-in of PlayerAnimationLib (core): only the members this mod calls, with plain bodies.
package com.zigythebird.playeranimcore.api.firstPerson;

public final class FirstPersonMode {
    private FirstPersonMode() {}

    private static boolean firstPersonPass;

    /** True while the first-person arms are being posed; the stand-in renders no pass. */
    public static boolean isFirstPersonPass() { return firstPersonPass; }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world;

/** What came of using something. */
public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;

    /** Whether the click was taken: nothing else acts on it. */
    public boolean consumesAction() { return this == SUCCESS || this == CONSUME; }

    /** SUCCESS on the client (it swings the arm), CONSUME on the server. */
    public static InteractionResult sidedSuccess(boolean clientSide) { return clientSide ? SUCCESS : CONSUME; }
}

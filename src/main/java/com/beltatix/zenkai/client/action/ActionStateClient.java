package com.beltatix.zenkai.client.action;

import com.beltatix.zenkai.feature.action.ActionState;

/** El estado de acción del jugador local, tal como lo avisa el servidor. */
public final class ActionStateClient {
    private ActionStateClient() {}

    private static volatile ActionState local = ActionState.NONE;

    public static ActionState local() { return local; }

    public static void set(ActionState st) { local = st == null ? ActionState.NONE : st; }
}

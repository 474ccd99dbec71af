package com.beltatix.zenkai.client.input;

import com.beltatix.zenkai.client.CombatModeClientState;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

/** Contextos de conflicto para teclas: evita que acciones compartan tecla activa a la vez. */
public final class ZenkaiKeyContexts {

    private ZenkaiKeyContexts() {}

    /** Activo mientras el modo combate esté encendido y no haya screen abierta. */
    public static final IKeyConflictContext COMBAT_MODE = new IKeyConflictContext() {
        @Override public boolean isActive() {
            return CombatModeClientState.isActive()
                    && Minecraft.getInstance().screen == null;
        }
        // Conflicts only with itself. Keys in this context may share a binding with keys in any
        // other context.
        @Override public boolean conflicts(IKeyConflictContext other) { return this == other; }
    };
}

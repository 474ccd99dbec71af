package com.beltatix.zenkai.feature.forms;

/** El bono de la forma Potential Unlock. Sus miembros llegan con sus llamadores. */
public final class PotentialUnlock {
    private PotentialUnlock() {}
}

package com.beltatix.zenkai.client.render_and_model_entities.kivfx;

/** Emitter geometry family. */
public enum KiVfxShape {
    /** Roughly spherical. */
    SPHERE,
    /** Along a line. */
    BEAM,
    /** A spiral around an axis. */
    HELIX,
    /** A thin flat disk. */
    DISK
}

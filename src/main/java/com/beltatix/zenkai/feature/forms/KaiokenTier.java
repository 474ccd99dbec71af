package com.beltatix.zenkai.feature.forms;

/** Grados del Kaioken, de apagado al máximo. */
public enum KaiokenTier {
    OFF, X2, X3, X4, X10;

    public boolean isOn() { return this != OFF; }
}

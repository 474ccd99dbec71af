package com.beltatix.zenkai.feature.forms;

/** Grados del Kaioken, de apagado al máximo, cada uno con el factor por el que multiplica el poder. */
public enum KaiokenTier {
    OFF(1), X2(2), X3(3), X4(4), X10(10);

    private final int multiplier;

    KaiokenTier(int multiplier) { this.multiplier = multiplier; }

    public boolean isOn() { return this != OFF; }
    public int multiplier() { return multiplier; }
}

package com.beltatix.zenkai.feature.combat;

/** Modo del sentido del ki: apagado o encendido. */
public enum SenseKiMode { OFF, ON }

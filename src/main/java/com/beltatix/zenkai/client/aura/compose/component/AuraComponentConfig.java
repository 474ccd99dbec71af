package com.beltatix.zenkai.client.aura.compose.component;

/**
 * Parámetros inmutables de un componente, parseados desde JSON.
 */
public interface AuraComponentConfig {

    /** id (sin {@code zenkai:}) del tipo. */
    String type();

    /**
     * Builds the live component that runs with these parameters.
     */
    AuraComponent create();
}

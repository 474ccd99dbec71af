package com.beltatix.zenkai.client.aura.compose.component;

import com.beltatix.zenkai.client.aura.compose.AuraFrame;
import com.mojang.blaze3d.vertex.PoseStack;

/**
 * Un nodo de pintado del aura de composición, instanciado desde un
 * {@link AuraComponentConfig}: estado vivo mutable, una llamada de
 * {@link #update} por frame y una de {@link #submit} para pintar;
 * devolver {@code false} de {@link #alive()} indica que ya no tiene nada vivo.
 */
public interface AuraComponent {

    /** Avanza el estado del componente un frame. */
    void update(AuraFrame frame);

    /** Encola la geometría del componente para el frame actual. */
    void submit(AuraFrame frame, PoseStack pose);

    /** {@code false} cuando el componente no tiene nada vivo que pintar. */
    boolean alive();

    /** id (sin {@code zenkai:}) del tipo — logging/diagnóstico. */
    String type();

    /** Ráfaga puntual; cada componente decide cómo reaccionar a ella. */
    default void onBurst(AuraFrame frame, float strength) {}
}

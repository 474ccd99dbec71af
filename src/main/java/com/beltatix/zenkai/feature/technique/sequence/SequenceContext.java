package com.beltatix.zenkai.feature.technique.sequence;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Contexto de ejecución de una secuencia; se propaga por todos los pasos.
 *
 * @param level     nivel donde se ejecuta la secuencia.
 * @param origin    posición (centro) donde se instancian los efectos.
 * @param rgb       color de la técnica, para teñir las partículas.
 * @param executor  jugador que lanzó la técnica (puede ser {@code null}).
 */
public record SequenceContext(
        ServerLevel level,
        Vec3 origin,
        int rgb,
        @Nullable ServerPlayer executor) {}

package com.beltatix.zenkai.feature.advancement;

import com.beltatix.zenkai.Zenkai;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Criterios de advancement del mod. Cada uno se dispara con un id (el deseo concedido, el hito
 * alcanzado); una advancement puede pedir un {@code "id"} concreto o aceptar cualquiera.
 */
public final class ZenkaiTriggers {

    private ZenkaiTriggers() {}

    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, Zenkai.MODID);

    public static final DeferredHolder<CriterionTrigger<?>, IdTrigger> WISH_GRANTED =
            TRIGGERS.register("wish_granted", () -> new IdTrigger());
    public static final DeferredHolder<CriterionTrigger<?>, IdTrigger> MILESTONE =
            TRIGGERS.register("milestone", () -> new IdTrigger());

    /** Un criterio que se cumple con el id pedido (o con cualquiera si no pide ninguno). */
    public static final class IdTrigger extends SimpleCriterionTrigger<IdTrigger.Instance> {

        public void trigger(ServerPlayer player, String id) {
            trigger(player, instance -> instance.id().map(id::equals).orElse(true));
        }

        @Override
        public Codec<Instance> codec() { return Instance.CODEC; }

        public record Instance(Optional<String> id) implements SimpleCriterionTrigger.SimpleInstance {
            public static final Codec<Instance> CODEC =
                    Codec.STRING.optionalFieldOf("id").xmap(Instance::new, Instance::id).codec();

            @Override
            public Optional<ContextAwarePredicate> player() { return Optional.empty(); }
        }
    }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/** A trigger whose criteria are read with {@link #codec()} and tested when the game fires it. */
public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {

    public abstract Codec<T> codec();

    /** Tests the player's listening criteria; the stand-in loads no advancements, so none listens. */
    protected void trigger(ServerPlayer player, Predicate<T> test) {}

    public interface SimpleInstance {
        Optional<ContextAwarePredicate> player();
    }
}

// Stand-in of PlayerAnimationLib: only the members this mod calls, with plain bodies.
package com.zigythebird.playeranim.api;

import com.zigythebird.playeranimcore.animation.AnimationController;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/** The registered animation layers: each makes one controller per player. */
public final class PlayerAnimationFactory {
    public static final PlayerAnimationFactory ANIMATION_DATA_FACTORY = new PlayerAnimationFactory();

    record Entry(int priority, Function<AbstractClientPlayer, AnimationController> factory) {}

    final Map<ResourceLocation, Entry> layers = new TreeMap<>();

    private PlayerAnimationFactory() {}

    public void registerFactory(ResourceLocation id, int priority, Function<AbstractClientPlayer, AnimationController> factory) {
        layers.put(id, new Entry(priority, factory));
    }
}

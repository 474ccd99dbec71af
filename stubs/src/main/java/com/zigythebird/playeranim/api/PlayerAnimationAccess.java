// Stand-in of PlayerAnimationLib: only the members this mod calls, with plain bodies.
package com.zigythebird.playeranim.api;

import com.zigythebird.playeranimcore.animation.AnimationController;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Each player's layers, made on first use from the registered factories. */
public final class PlayerAnimationAccess {
    private PlayerAnimationAccess() {}

    private static final Map<AbstractClientPlayer, Map<ResourceLocation, AnimationController>> LAYERS = new WeakHashMap<>();

    /** The player's layer {@code id}, or null if no such layer is registered. */
    @Nullable
    public static AnimationController getPlayerAnimationLayer(AbstractClientPlayer player, ResourceLocation id) {
        PlayerAnimationFactory.Entry entry = PlayerAnimationFactory.ANIMATION_DATA_FACTORY.layers.get(id);
        if (entry == null) return null;
        return LAYERS.computeIfAbsent(player, p -> new HashMap<>()).computeIfAbsent(id, k -> entry.factory().apply(player));
    }
}

// Stand-in of PlayerAnimationLib: only the members this mod calls, with plain bodies.
package com.zigythebird.playeranim.animation;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zigythebird.playeranimcore.animation.AnimationController;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** A player's animation layer: the clip it plays (by id) and the fade of the last change. */
public class PlayerAnimationController extends AnimationController {
    private final AbstractClientPlayer player;
    @Nullable private ResourceLocation current;
    private int fadeTicks;

    public PlayerAnimationController(AbstractClientPlayer player, AnimationStateHandler handler) {
        super(handler);
        this.player = player;
    }

    public AbstractClientPlayer getPlayer() { return player; }

    /** Starts {@code id}, blending from the current pose over {@code fadeTicks}; a clip no resource holds plays nothing. */
    public void triggerAnimation(ResourceLocation id, int fadeTicks) {
        if (!hasAnimation(id)) return;
        this.current = id;
        this.fadeTicks = fadeTicks;
    }

    /** Stops the triggered clip, blending back over {@code fadeTicks}. */
    public void stopTriggeredAnimation(int fadeTicks) {
        this.current = null;
        this.fadeTicks = fadeTicks;
    }

    @Nullable
    public ResourceLocation getCurrentAnimationId() { return current; }

    /** Whether an {@code assets/<namespace>/player_animations/} file of the clip's namespace lists it under {@code animations}. */
    private static boolean hasAnimation(ResourceLocation id) {
        return Minecraft.getInstance().getResourceManager()
                .listResources("player_animations", f -> f.getNamespace().equals(id.getNamespace()) && f.getPath().endsWith(".json"))
                .values().stream().anyMatch(r -> {
                    try (Reader reader = r.openAsReader()) {
                        JsonObject animations = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("animations");
                        return animations != null && animations.has(id.getPath());
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
    }
}

package com.beltatix.zenkai.client.rage;

import com.beltatix.zenkai.client.aura.compose.AuraComposer;
import com.beltatix.zenkai.client.aura.compose.TransformCameraFx;
import com.beltatix.zenkai.feature.rage.LongTransformState;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Cancels a player's long transformation on the client: pending info, held form
 * change, scene, aura transform and (for the local player) the camera effect.
 */
public final class LongTransformCancel {

    private LongTransformCancel() {}

    /** Tears down everything the long transformation started for this player. */
    public static void apply(UUID player) {
        // UUID-keyed state is cleared first, even when the player isn't loaded or there is no
        // level.
        LongTransformState.consumeInfo(player);
        ClientFormDelay.cancel(player); // apply any held form change now
        Minecraft mc = Minecraft.getInstance();
        // The scene, aura and camera teardown need the loaded player entity, so they stop here
        // without one.
        if (mc.level == null || !(mc.level.getPlayerByUUID(player) instanceof AbstractClientPlayer p)) {
            return;
        }
        AwakeningScene.cancel(p);
        AuraComposer.cancelTransform(p.getId());
        if (p == mc.player) {
            TransformCameraFx.cancel(); // the camera effect only plays for the local player
        }
    }
}

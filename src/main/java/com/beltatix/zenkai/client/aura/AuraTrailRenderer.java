package com.beltatix.zenkai.client.aura;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Punto de la estela de vuelo: los pies del cuerpo, siguiendo la inclinación del aura. */
public final class AuraTrailRenderer {
    private AuraTrailRenderer() {}

    /** Los pies del jugador en mundo; con el cuerpo inclinado, girados sobre el pivote del aura. */
    public static Vec3 bodyFeet(Player player, Vec3 pos) {
        Quaternionf tilt = AuraTiltController.currentRotation(player.getId());
        if (tilt == null) return pos;
        Vector3f feet = new Vector3f();
        AuraTiltController.rotateAboutPivot(tilt, feet);
        return pos.add(feet.x, feet.y, feet.z);
    }
}

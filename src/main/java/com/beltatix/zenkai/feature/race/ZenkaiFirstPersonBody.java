package com.beltatix.zenkai.feature.race;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * Pase del cuerpo en primera persona: el jugador local dibujado entero con la cámara en su cabeza
 * (vanilla no lo dibuja en primera persona, así que cualquier dibujo suyo ahí es este pase).
 */
public final class ZenkaiFirstPersonBody {
    private ZenkaiFirstPersonBody() {}

    public static boolean isBodyPass(Player player) {
        Minecraft mc = Minecraft.getInstance();
        // Con una pantalla abierta (inventario) el jugador se dibuja como miniatura, no como cuerpo.
        return mc != null && player == mc.player && mc.screen == null
                && mc.options.getCameraType() == net.minecraft.client.CameraType.FIRST_PERSON;
    }
}

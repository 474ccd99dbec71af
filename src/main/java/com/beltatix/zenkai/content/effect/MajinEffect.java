package com.beltatix.zenkai.content.effect;

import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** La marca Majin: el jugador está bajo control Majin (se ve en su aspecto y lo comprueban los deseos). */
public final class MajinEffect {

    private MajinEffect() {}

    public static boolean isActive(Player player) {
        return PlayerVisualAttachment.get(player).isMajinControlled();
    }

    /** Pone o quita la marca y la muestra a quien ve al jugador. */
    public static void setControlled(ServerPlayer player, boolean controlled) {
        PlayerVisualAttachment.get(player).setMajinControlled(controlled);
        PlayerLifeCycle.syncVisualToTrackersAndSelf(player);
    }
}

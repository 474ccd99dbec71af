package com.beltatix.zenkai.feature.skills;

import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Interruptores de skills (armas de ki, Gigante, Instinto/Ego...). El servidor manda: el estado vive
 * en los datos del jugador y llega al cliente con su sincronización.
 */
public final class SkillToggles {
    private SkillToggles() {}

    /** Armas de ki de mano principal; el orden decide cuál sale si hay varias encendidas. */
    public static final List<String> KI_MAIN_WEAPONS = List.of("ki_sword", "ki_axe", "ki_mace", "ki_hammer", "ki_scythe");

    /** Encendida y aprendida: una skill olvidada no sigue encendida. */
    public static boolean isOn(@Nullable Player p, String id) {
        return SkillEffects.level(p, id) > 0 && PlayerStatsAttachment.get(p).toggles().contains(id);
    }

    /** Enciende o apaga; solo se enciende una skill aprendida (una no aprendida queda apagada). Sincroniza si
     *  cambia. */
    public static void set(ServerPlayer sp, String id, boolean on) {
        Set<String> toggles = PlayerStatsAttachment.get(sp).toggles();
        boolean changed = on && SkillEffects.level(sp, id) > 0 ? toggles.add(id) : toggles.remove(id);
        if (changed) PlayerLifeCycle.syncIfServer(sp);
    }

    public static void flip(ServerPlayer sp, String id) {
        set(sp, id, !isOn(sp, id));
    }
}

package com.beltatix.zenkai.feature.alignment;

import com.beltatix.zenkai.api.event.AlignmentChangeEvent;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

/** Cambios de alineamiento: pasan por {@link AlignmentChangeEvent}, que puede cambiarlos o vetarlos. */
public final class AlignmentManager {

    private AlignmentManager() {}

    /** Aplica {@code delta} (o lo que dejen los oyentes) y sincroniza; nada si se cancela. */
    public static void change(ServerPlayer sp, int delta, String reason) {
        AlignmentChangeEvent e = NeoForge.EVENT_BUS.post(new AlignmentChangeEvent(sp, delta, reason));
        if (e.isCanceled()) return;
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.setAlignment(att.getAlignment() + e.delta());
        PlayerLifeCycle.sync(sp);
    }
}

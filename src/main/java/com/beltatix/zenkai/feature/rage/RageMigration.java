package com.beltatix.zenkai.feature.rage;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.forms.FormRegistry;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SuperForms;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Migración de saves existentes.
 * <p>
 * Al loguearse, si el jugador no está migrado, toda forma que ya tenía
 * desbloqueada (y la activa) se marca con la cinemática larga "ya vista",
 * para que no le salte la cinemática de una forma conquistada en el pasado.
 * <p>
 * Idempotente: tras la primera vez queda marcado {@code rageMigrated} y los
 * logins posteriores no hacen nada.
 */
@EventBusSubscriber(modid = "zenkai")
public final class RageMigration {
    private RageMigration() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // Runs on every login. The flag check in migrate() makes repeat logins no-ops.
        if (e.getEntity() instanceof ServerPlayer sp) migrate(sp);
    }

    /** @return {@code true} si esta llamada realizó la migración (la primera vez). */
    public static boolean migrate(Player p) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(p);
        if (att.flags().isRageMigrated()) return false;

        // Marca como "ya vista" toda forma que el jugador ya tenía conquistada.
        if (att.isRaceChosen()) {
            Race race = att.getRace();
            for (FormDef d : FormDef.all()) {
                // The base form is never marked.
                if (FormIds.BASE.equals(d.id())) continue;
                // A form is marked only if it is both allowed for the race and already unlocked.
                if (FormRegistry.isAllowed(race, d.id()) && SuperForms.unlocked(p, d.id())) {
                    att.flags().markLongCinematicSeen(d.id().toString());
                }
            }
            // También la forma activa, si no es la base.
            PlayerFormAttachment forms = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
            // The active form is marked even if the loop above skipped it.
            if (!FormIds.BASE.equals(forms.getFormId())) {
                att.flags().markLongCinematicSeen(forms.getFormId().toString());
            }
        }
        // Set after all marking in the same call, so later logins skip the whole migration.
        att.flags().setRageMigrated(true);
        return true;
    }
}

package com.beltatix.zenkai.feature.player;

import com.beltatix.zenkai.event.tick.DownedSystem;
import com.beltatix.zenkai.feature.ki.FlyTogglePacket;
import com.beltatix.zenkai.feature.technique.InnateTechniques;
import com.beltatix.zenkai.network.OpenRaceSelectionPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Lleva los attachments del jugador a los clientes: los stats solo a él; la forma y el
 * aspecto también a quienes lo ven. Al entrar y al renacer manda todo. Quien entra sin raza elegida
 * recibe la elección de raza, como tras un reset.
 */
@EventBusSubscriber(modid = "zenkai")
public final class PlayerLifeCycle {

    private PlayerLifeCycle() {}

    /** Sync completo al propio jugador: stats y forma. */
    public static void sync(ServerPlayer sp) {
        PacketDistributor.sendToPlayer(sp, PlayerStatsSyncPacket.of(sp), PlayerFormSyncPacket.of(sp));
    }

    /** {@link #sync} si el jugador es del servidor; en el cliente no hace nada. */
    public static void syncIfServer(Player p) {
        if (p instanceof ServerPlayer sp) sync(sp);
    }

    public static void syncForm(ServerPlayer sp) {
        PacketDistributor.sendToPlayer(sp, PlayerFormSyncPacket.of(sp));
    }

    public static void syncFormIfServer(Player p) {
        if (p instanceof ServerPlayer sp) syncForm(sp);
    }

    /** La forma se ve: va a quienes siguen al jugador y a él mismo. */
    public static void syncFormToTrackersAndSelf(ServerPlayer sp) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, PlayerFormSyncPacket.of(sp));
    }

    public static void syncVisual(ServerPlayer sp) {
        PacketDistributor.sendToPlayer(sp, PlayerVisualSyncPacket.of(sp));
    }

    public static void syncVisualToTrackersAndSelf(ServerPlayer sp) {
        PacketDistributor.sendToPlayer(sp, PlayerVisualSyncPacket.of(sp));
        // Los demás no tienen su biblioteca: les va el pelo propio puesto.
        PacketDistributor.sendToPlayersTrackingEntity(sp, PlayerVisualSyncPacket.forTracker(sp));
    }

    /** Todo, a él y a quienes lo ven. */
    private static void syncAll(ServerPlayer sp) {
        PacketDistributor.sendToPlayer(sp, PlayerStatsSyncPacket.of(sp));
        syncFormToTrackersAndSelf(sp);
        syncVisualToTrackersAndSelf(sp);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        InnateTechniques.ensure(sp, att);
        com.beltatix.zenkai.feature.skilltree.SkillTree.ensureDivineGodKi(sp);
        // Sin raza, el gate del cliente mantiene abierta la elección hasta el estilo.
        if (!att.isRaceChosen()) att.setReincarnating(true);
        FlyTogglePacket.applyAbilities(sp, att.isFlyEnabled());
        syncAll(sp);
        if (!att.isRaceChosen()) PacketDistributor.sendToPlayer(sp, new OpenRaceSelectionPayload());
    }

    /** Quien muere renace con las barras llenas y en pie; con permadeath, en el Otromundo. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        if (!e.isEndConquered()) { att.refillOnRespawn(); DownedSystem.standUp(sp, att); }
        if (!e.isEndConquered() && com.beltatix.zenkai.config.ServerConfig.PERMADEATH_ENABLED.get())
            OtherworldManager.anchorInOtherworld(sp);
        FlyTogglePacket.applyAbilities(sp, att.isFlyEnabled());
        syncAll(sp);
    }
}

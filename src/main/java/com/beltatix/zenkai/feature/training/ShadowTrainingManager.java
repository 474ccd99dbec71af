package com.beltatix.zenkai.feature.training;

import com.beltatix.zenkai.content.entity.misc.ShadowCloneEntity;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skilltree.GodKi;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Entrenamiento contra la sombra: una copia del jugador a una fracción de su fuerza. Vencerla da
 * TP (categoría {@code "shadow"}, por {@link TrainingHooks}); caer ante ella o alejarse la termina
 * sin premio.
 */
@EventBusSubscriber(modid = "zenkai")
public final class ShadowTrainingManager {

    private ShadowTrainingManager() {}

    /** TP por victoria, por cada 10 % de fuerza de la sombra. */
    private static final double TP_PER_TENTH = 10.0;
    private static final double LEASH = 48.0;

    private record Session(ShadowCloneEntity shadow, float fraction) {}

    private static final Map<UUID, Session> ACTIVE = new ConcurrentHashMap<>();

    /** TP que da vencer a una sombra con esa fracción de fuerza. */
    public static double rewardFor(float fraction) { return TP_PER_TENTH * fraction * 10.0; }

    public static boolean hasActive(ServerPlayer sp) {
        return ACTIVE.containsKey(sp.getUUID());
    }

    /**
     * Invoca la sombra delante del jugador con {@code fraction} de su cuerpo y fuerza; {@code peak}
     * es la forma o nodo que representa. Null si ya hay una sesión o no se pudo crear.
     */
    public static ShadowCloneEntity start(ServerPlayer sp, float fraction, ResourceLocation peak) {
        if (hasActive(sp)) return null;
        ServerLevel sl = sp.serverLevel();
        ShadowCloneEntity shadow = ModEntities.SHADOW_CLONE.get().create(sl);
        if (shadow == null) return null;
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        AttributeInstance hp = shadow.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) hp.setBaseValue(Math.max(1.0, att.getBodyMax() * fraction));
        shadow.setHealth(shadow.getMaxHealth());
        AttributeInstance dmg = shadow.getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg != null) dmg.setBaseValue(Math.max(1.0, att.computeKiPowerFinal() * fraction));
        Vec3 look = sp.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        flat = flat.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : flat.normalize();
        Vec3 pos = sp.position().add(flat.scale(4.0));
        shadow.moveTo(pos.x, pos.y, pos.z, sp.getYRot() + 180.0F, 0.0F);
        shadow.setOwner(sp);
        if (!sl.addFreshEntity(shadow)) return null;
        ACTIVE.put(sp.getUUID(), new Session(shadow, fraction));
        sp.getData(ZenkaiDataAttachments.TRAINING.get()).setShadowSessionStartTp(att.getTP());
        return shadow;
    }

    /** Si el jugador cayó durante la sesión, la sombra gana: se va y la sesión acaba sin premio. */
    public static void checkTrialDowned(ServerPlayer sp) {
        Session s = ACTIVE.get(sp.getUUID());
        if (s == null || !PlayerStatsAttachment.get(sp).flags().isDowned()) return;
        end(sp, s, false);
    }

    private static void end(ServerPlayer sp, Session s, boolean won) {
        ACTIVE.remove(sp.getUUID());
        if (s.shadow().isAlive()) s.shadow().discard();
        TrainingData data = sp.getData(ZenkaiDataAttachments.TRAINING.get());
        data.setShadowSessionStartTp(0);
        int tp = 0;
        if (won) {
            tp = TrainingHooks.grant(sp, "shadow", rewardFor(s.fraction()));
            sp.displayClientMessage(Component.translatable("message.zenkai.shadow.won", tp), false);
        } else {
            sp.displayClientMessage(Component.translatable("message.zenkai.shadow.lost"), false);
        }
        // El cliente enseña el resultado con el récord del modo.
        PacketDistributor.sendToPlayer(sp, new TrainingResultPacket(TrainingPacket.SHADOW, false, tp, data.offerRecord(TrainingPacket.SHADOW, tp)));
        // La sombra de la prueba de God Ki lleva su etiqueta: su final es el de la prueba.
        if (s.shadow().getTags().contains(GodKi.TRIAL_TAG)) {
            if (won) GodKi.onTrialWon(sp);
            else GodKi.onTrialLost(sp);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        Session s = ACTIVE.get(sp.getUUID());
        if (s == null) return;
        ShadowCloneEntity shadow = s.shadow();
        // Vencida = sin vida; quitada de otro modo o muy lejos = sesión perdida.
        if (shadow.isDeadOrDying()) end(sp, s, true);
        else if (shadow.isRemoved() || shadow.level() != sp.level() || shadow.distanceToSqr(sp) > LEASH * LEASH) end(sp, s, false);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            Session s = ACTIVE.get(sp.getUUID());
            if (s != null) end(sp, s, false);
        }
    }
}

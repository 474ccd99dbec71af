package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.race.MajinAbsorption;
import com.beltatix.zenkai.feature.sense.LockOnAlertPacket;
import com.beltatix.zenkai.feature.sense.LockOnPacket;
import com.beltatix.zenkai.feature.sense.SenseKiDataPacket;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * El objetivo que cada jugador tiene fijado con el sentido del ki, por id de entidad, y lo que el
 * sentido le deja percibir: con Sentir el Ki recibe un escaneo cada medio segundo y otro al cambiar
 * de objetivo; el jugador fijado recibe la alerta.
 */
@EventBusSubscriber(modid = "zenkai")
public final class SenseServerState {
    private SenseServerState() {}

    private static final Map<UUID, Integer> LOCKED = new ConcurrentHashMap<>();

    /** Un escaneo cada 10 ticks: el periodo con el que el cliente suaviza las presencias. */
    private static final int SCAN_TICKS = 10;

    public static void lock(ServerPlayer sp, LivingEntity target) {
        if (relock(sp, target == sp ? null : target) && SkillEffects.senseLevel(sp) > 0)
            PacketDistributor.sendToPlayer(sp, scan(sp));
    }

    /** Cambia el fijado; avisa al jugador que deja de estar fijado y al que pasa a estarlo. False si no cambió. */
    private static boolean relock(ServerPlayer sp, LivingEntity target) {
        Integer before = target == null ? LOCKED.remove(sp.getUUID()) : LOCKED.put(sp.getUUID(), target.getId());
        if (before != null && target != null && before == target.getId()) return false;
        if (before != null && sp.level().getEntity(before) instanceof ServerPlayer old)
            PacketDistributor.sendToPlayer(old, new LockOnAlertPacket(sp.getId(), false));
        if (target instanceof ServerPlayer locked) PacketDistributor.sendToPlayer(locked, new LockOnAlertPacket(sp.getId(), true));
        return before != null || target != null;
    }

    /** El objetivo fijado si sigue vivo en el mismo nivel; si no, se suelta. */
    public static LivingEntity lockedTarget(ServerPlayer sp) {
        Integer id = LOCKED.get(sp.getUUID());
        if (id == null) return null;
        Entity e = sp.level().getEntity(id);
        if (e instanceof LivingEntity le && le.isAlive()) return le;
        LOCKED.remove(sp.getUUID());
        for (ServerPlayer p : sp.server.getPlayerList().getPlayers())
            if (p.getId() == id) PacketDistributor.sendToPlayer(p, new LockOnAlertPacket(sp.getId(), false));
        return null;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        if (e.getEntity() instanceof ServerPlayer sp && sp.tickCount % SCAN_TICKS == 0 && SkillEffects.senseLevel(sp) > 0)
            PacketDistributor.sendToPlayer(sp, scan(sp));
    }

    /** Lo que {@code sp} percibe ahora: los seres vivos a su alcance y la lectura de su objetivo. */
    public static SenseKiDataPacket scan(ServerPlayer sp) {
        double r = LockOnPacket.RANGE;
        long mine = MajinAbsorption.powerLevelOf(sp);
        List<SenseKiDataPacket.Entry> entries = new ArrayList<>();
        for (LivingEntity e : sp.level().getEntitiesOfClass(LivingEntity.class, sp.getBoundingBox().inflate(r),
                x -> x != sp && x.isAlive() && x.distanceToSqr(sp) <= r * r)) {
            ZenkaiCombatStats st = ZenkaiStats.of(e);
            int flags = CombatModeServerState.isActive(e.getUUID()) ? 8 : 0;
            if (e instanceof Mob m && m.getTarget() == sp) flags |= 32;
            if (e instanceof Player p) {
                PlayerFormAttachment form = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
                flags |= (PlayerStatsAttachment.get(p).isChargingKi() ? 1 : 0)
                        | (FormIds.BASE.equals(form.getFormId()) ? 0 : 2) | (form.isTransforming() ? 0x40 : 0);
            }
            entries.add(new SenseKiDataPacket.Entry(e.getId(), e.getX(), e.getY(), e.getZ(), e.getBbHeight(),
                    strength(MajinAbsorption.powerLevelOf(e) / (double) Math.max(1, mine)),
                    st == null ? -1 : permille(st.getEnergy(), st.getEnergyMax()),
                    st == null ? -1 : permille(st.getStamina(), st.getStaminaMax()),
                    e.getHealth() / Math.max(1f, e.getMaxHealth()),
                    e instanceof Player p ? PlayerStatsAttachment.get(p).getAlignment() : Integer.MIN_VALUE,
                    e instanceof Player, flags));
        }
        LivingEntity t = lockedTarget(sp);
        ZenkaiCombatStats ts = t == null ? null : ZenkaiStats.of(t);
        SenseKiDataPacket.TargetReading reading = t == null ? null : ts == null
                ? new SenseKiDataPacket.TargetReading(t.getId(), Math.round(t.getHealth()), Math.round(t.getMaxHealth()), -1, -1)
                : new SenseKiDataPacket.TargetReading(t.getId(), ts.getBody(), ts.getBodyMax(),
                        tier(ts.getEnergy(), ts.getEnergyMax()), tier(ts.getStamina(), ts.getStaminaMax()));
        return new SenseKiDataPacket(entries, reading);
    }

    /** 0 muy inferior, 1 inferior, 2 comparable, 3 superior, 4 abrumador, por la razón de poder. */
    private static int strength(double ratio) {
        return ratio < 0.25 ? 0 : ratio < 0.8 ? 1 : ratio <= 1.25 ? 2 : ratio <= 4 ? 3 : 4;
    }

    /** En milésimas del máximo; -1 sin máximo (no se percibe). */
    private static int permille(int cur, int max) {
        return max <= 0 ? -1 : (int) Math.max(0, Math.min(1000, 1000L * cur / max));
    }

    /** Nivel 0..4 de la lectura; -1 sin máximo. */
    private static int tier(int cur, int max) {
        return max <= 0 ? -1 : permille(cur, max) * 4 / 1000;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) relock(sp, null);
    }
}

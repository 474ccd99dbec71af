/*
 * Builds a per-player bonus while that player charges a Spirit Bomb technique. Every player tick
 * checks the charging slot. Once per PULSE_TICKS of world time it counts qualifying nearby
 * creatures and party members who are charging ki, draws particle streaks from them to a point
 * above the caster, and adds a capped gain to the BONUS map that bonus() reads. Stopping the
 * charge or logging out clears both the bonus and the announcement flag, so the next charge starts
 * from zero and alerts the party again.
 */
package com.beltatix.zenkai.feature.technique;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.action.ActionState;
import com.beltatix.zenkai.feature.action.ActionStateServer;
import com.beltatix.zenkai.feature.alignment.AlignmentTier;
import com.beltatix.zenkai.feature.party.PartyManager;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ModParticles;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "zenkai")
public final class SpiritBombGatherer {

    private SpiritBombGatherer() {}

    private static final int PULSE_TICKS = 20;

    private static final int MAX_COUNTED = 64;

    private static final int MAX_STREAKS = 24;

    public static final int EVIL_STREAK_RGB = 0xFF1A1A;

    /**
     * Bonus fraction per player UUID, shown to the player multiplied by 100; an entry exists only
     * while that player is charging.
     */
    private static final Map<UUID, Double> BONUS = new ConcurrentHashMap<>();

    /**
     * ANNOUNCED.add returns true only on the first charging tick, which triggers the single party
     * call.
     */
    private static final Set<UUID> ANNOUNCED = ConcurrentHashMap.newKeySet();

    public static double bonus(ServerPlayer sp) {
        return BONUS.getOrDefault(sp.getUUID(), 0.0);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (!(sp.level() instanceof ServerLevel lvl)) return;
        if (!isChargingSpiritBomb(sp)) {
            // The isEmpty checks skip the remove calls when no player has gathered anything.
            if (!BONUS.isEmpty()) BONUS.remove(sp.getUUID());
            if (!ANNOUNCED.isEmpty()) ANNOUNCED.remove(sp.getUUID());
            return;
        }
        if (ANNOUNCED.add(sp.getUUID())) announceToParty(sp);

        // The pulse uses world game time, so every charger gathers on the same tick; for example,
        // time 1000 is a pulse and 1001 to 1019 are not.
        if (lvl.getGameTime() % PULSE_TICKS != 0) return;

        // Streaks end 0.6 blocks above the top of the caster's bounding box.
        Vec3 target = sp.position().add(0, sp.getBbHeight() + 0.6, 0);
        double gain = 0;
        boolean evil = AlignmentTier.of(PlayerStatsAttachment.get(sp).getAlignment()) == AlignmentTier.EVIL;

        double radius = ServerConfig.spiritBombGatherRadius();
        int count = 0;
        int streaks = 0;
        for (LivingEntity le : lvl.getEntitiesOfClass(LivingEntity.class,
                sp.getBoundingBox().inflate(radius), e2 -> counts(e2, evil))) {
            // The box query covers a cube around the player, and this squared-distance test trims
            // it to a sphere of the configured radius.
            if (le.distanceToSqr(sp) > radius * radius) continue;
            count++;
            // The loop stops once count passes MAX_COUNTED, which limits both the work per pulse
            // and the gain.
            if (count > MAX_COUNTED) break;
            // Only the first MAX_STREAKS counted creatures get a streak; evil casters draw red
            // energy motes instead of end rod particles.
            if (streaks++ < MAX_STREAKS) {
                streak(lvl, evil ? ModParticles.energyMote(EVIL_STREAK_RGB, 1.0f) : ParticleTypes.END_ROD,
                        le.position().add(0, le.getBbHeight() * 0.5, 0), target, 2, 6);
            }
        }
        // Gain grows with the square root of the count: 4 creatures give twice the per-pulse gain
        // and 16 give four times.
        if (count > 0) gain += ServerConfig.spiritBombGainPerPulse() * Math.sqrt(count);

        int donors = 0;
        PartyManager.Party party = PartyManager.get(lvl.getServer()).partyOf(sp.getUUID());
        if (party != null) {
            double pr = ServerConfig.spiritBombPartyRadius();
            for (UUID id : party.members) {
                if (id.equals(sp.getUUID())) continue;
                ServerPlayer m = lvl.getServer().getPlayerList().getPlayer(id);
                if (m == null || !m.isAlive() || m.level() != lvl) continue;
                // A party radius of zero or less lifts the distance limit, but the member must
                // still be alive and in the same level.
                if (pr > 0 && m.distanceToSqr(sp) > pr * pr) continue;
                if (!PlayerStatsAttachment.get(m).isChargingKi()) continue;
                donors++;
                streak(lvl, ParticleTypes.END_ROD, m.position().add(0, m.getBbHeight() * 0.6, 0),
                        target, 4, 40);
                m.displayClientMessage(
                        Component.translatable("message.zenkai.spirit_bomb_send", sp.getGameProfile().getName()),
                        true);
            }
            // Each donor adds a flat amount, unlike the square-root gain from creatures.
            gain += ServerConfig.spiritBombPartyGainPerPulse() * donors;
        }

        // With no creatures and no donors the stored bonus stays as it was.
        if (gain <= 0) return;
        double cap = ServerConfig.spiritBombBonusCap();
        double now = BONUS.getOrDefault(sp.getUUID(), 0.0);
        // For example, with cap 1.0, stored 0.95 and gain 0.1 the new value is 1.0, shown as 100;
        // once at the cap, next equals now and no message is sent.
        double next = Math.min(cap, now + gain);
        BONUS.put(sp.getUUID(), next);
        if (next > now) {
            sp.displayClientMessage(Component.translatable("message.zenkai.spirit_bomb_gather",
                    (int) Math.round(next * 100.0)), true);
        }
    }

    private static void announceToParty(ServerPlayer sp) {
        MinecraftServer server = sp.getServer();
        if (server == null) return;
        PartyManager.Party party = PartyManager.get(server).partyOf(sp.getUUID());
        if (party == null) return;
        Component line = Component.literal("[Party] ").withStyle(ChatFormatting.AQUA)
                .append(Component.translatable("message.zenkai.spirit_bomb_call",
                        sp.getGameProfile().getName()).withStyle(ChatFormatting.WHITE));
        for (UUID id : party.members) {
            if (id.equals(sp.getUUID())) continue;
            ServerPlayer m = server.getPlayerList().getPlayer(id);
            if (m != null) m.sendSystemMessage(line);
        }
    }

    /**
     * Spaces particles evenly from one point toward the other, about one per 1.5 blocks and
     * clamped to minPoints to maxPoints. With a count of 0, sendParticles reads the three offsets
     * as a direction and speed as its scale. For example, a 9-block run with limits 2 and 6 gives
     * 6 points 1.5 apart at speed 0.18. Runs shorter than 0.5 blocks draw nothing.
     */
    public static void streak(ServerLevel lvl, ParticleOptions particle, Vec3 from, Vec3 to,
                              int minPoints, int maxPoints) {
        Vec3 d = to.subtract(from);
        double len = d.length();
        if (len < 0.5) return;
        int points = (int) Math.max(minPoints, Math.min(maxPoints, len / 1.5));
        Vec3 dir = d.scale(1.0 / len);
        double seg = len / points;
        double speed = seg * 0.12;
        for (int i = 0; i < points; i++) {
            Vec3 p = from.add(dir.scale(seg * i));
            lvl.sendParticles(particle, p.x, p.y, p.z, 0, dir.x, dir.y, dir.z, speed);
        }
    }

    private static boolean isChargingSpiritBomb(ServerPlayer sp) {
        ActionState st = ActionStateServer.get(sp);
        int slot = st.chargingSlot();
        // A negative slot means no technique is being charged.
        if (slot < 0) return false;
        KiTechnique tech = PlayerStatsAttachment.get(sp).techniques().slot(slot);
        return tech != null && tech.type() == KiTechniqueType.SPIRIT_BOMB;
    }

    private static boolean counts(LivingEntity e, boolean evil) {
        if (!e.isAlive()) return false;
        // Evil casters draw only from hostile mobs; others draw only from the listed passive
        // kinds, and never from a hostile one.
        if (evil) return e instanceof Enemy;
        if (e instanceof Enemy) return false;
        return e instanceof AbstractVillager
                || e instanceof IronGolem
                || e instanceof Animal
                || e instanceof WaterAnimal
                || e instanceof AmbientCreature;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        BONUS.remove(e.getEntity().getUUID());
        ANNOUNCED.remove(e.getEntity().getUUID());
    }
}

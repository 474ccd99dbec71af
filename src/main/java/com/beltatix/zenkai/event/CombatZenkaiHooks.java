package com.beltatix.zenkai.event;

import com.beltatix.zenkai.api.event.PlayerRescuedEvent;
import com.beltatix.zenkai.content.entity.ZenkaiDefaultMob;
import com.beltatix.zenkai.content.entity.ai.BlockingMob;
import com.beltatix.zenkai.event.tick.ArcosianPowerSystem;
import com.beltatix.zenkai.event.tick.DownedSystem;
import com.beltatix.zenkai.event.tick.OverlayMetersSystem;
import com.beltatix.zenkai.feature.action.ActionStateServer;
import com.beltatix.zenkai.feature.action.ActionType;
import com.beltatix.zenkai.feature.combat.ComboTracker;
import com.beltatix.zenkai.feature.combat.CombatModeServerState;
import com.beltatix.zenkai.feature.combat.DashServer;
import com.beltatix.zenkai.feature.combat.DeathCauseTracker;
import com.beltatix.zenkai.feature.combat.GuardBreak;
import com.beltatix.zenkai.feature.combat.GuardHands;
import com.beltatix.zenkai.feature.combat.GuardStamina;
import com.beltatix.zenkai.feature.combat.ParryServer;
import com.beltatix.zenkai.feature.combat.UnracedBaseline;
import com.beltatix.zenkai.feature.combat.VanillaMitigation;
import com.beltatix.zenkai.feature.combat.ZenkaiCombatStats;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.rage.AwakeningProtection;
import com.beltatix.zenkai.feature.sense.DamageNumberPacket;
import com.beltatix.zenkai.registry.ModDamageTypes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * El daño pasa por aquí: protección del despertar, parry, esquiva del Ultra Instinto, guardia, combos y el paso del
 * daño vanilla al cuerpo de quien tiene stats de combate, con los PP arcosianos y la carga del Ultra Ego que da el
 * golpe. También el rescate de un aliado derribado.
 */
@EventBusSubscriber(modid = "zenkai")
public final class CombatZenkaiHooks {
    private CombatZenkaiHooks() {}

    /** En guardia ahora mismo: el jugador con acción BLOCK y la guardia entera, o el mob que bloquea. */
    public static boolean isBlockingNow(LivingEntity le) {
        if (le instanceof ServerPlayer sp)
            return ActionStateServer.get(sp).type() == ActionType.BLOCK && !GuardBreak.isBroken(sp);
        return le instanceof BlockingMob bm && bm.isBlockingNow() && !GuardBreak.isBroken(le);
    }

    private static boolean protectedFrom(LivingEntity target, DamageSource src) {
        return AwakeningProtection.isProtected(target) && !src.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    /** Antes del golpe: la protección lo anula entero y un parry a tiempo (o el del mob, por azar) lo desvía. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent e) {
        LivingEntity target = e.getEntity();
        if (target.level().isClientSide()) return;
        if (protectedFrom(target, e.getSource())) { e.setCanceled(true); return; }
        // Las i-frames del Quick Step anulan el golpe mientras duran; lo que atraviesa la invulnerabilidad no.
        if (target instanceof ServerPlayer sp && DashServer.hasIFrames(sp)
                && !e.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) { e.setCanceled(true); return; }
        if (target instanceof ServerPlayer sp && ParryServer.tryParry(sp, e.getSource())) {
            ParryServer.cancelPendingBlock(sp);
            e.setCanceled(true);
        }
        if (target instanceof ZenkaiDefaultMob mob && ParryServer.tryMobParry(mob, e.getSource())) e.setCanceled(true);
        // El Ultra Instinto esquiva el golpe que no se desvió; lo que atraviesa la invulnerabilidad no se esquiva.
        if (target instanceof ServerPlayer sp && !e.isCanceled() && !e.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && OverlayMetersSystem.tryDodge(sp, e.getSource())) e.setCanceled(true);
    }

    /** El daño que llega: en stats de combate se cobra al cuerpo y la vida vanilla lo refleja. */
    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre e) {
        LivingEntity target = e.getEntity();
        if (target.level().isClientSide()) return;
        DamageSource src = e.getSource();
        if (protectedFrom(target, src)) { e.setNewDamage(0.0F); return; }
        ZenkaiCombatStats st = UnracedBaseline.combatStatsOf(target);
        if (st == null || UnracedBaseline.is(st) || !st.isCombatActive() || st.getBodyMax() <= 0) return;
        float maxHp = target.getMaxHealth();
        if (maxHp <= 0f) return;

        double dmg = VanillaMitigation.originalDamage(e) * VanillaMitigation.armorMultiplier(e) * st.getBodyMax() / maxHp;
        // El contragolpe de un parry es para el siguiente golpe cuerpo a cuerpo del jugador, no el reflejo del parry.
        if (src.is(DamageTypes.PLAYER_ATTACK)) dmg *= ParryServer.consumeCounterMult(src.getEntity());
        if (src.getEntity() instanceof ServerPlayer attacker && src.getDirectEntity() == attacker
                && CombatModeServerState.isActive(attacker.getUUID())) {
            dmg *= ComboTracker.registerHit(attacker);
            if (ComboTracker.isFinisher(attacker)) ComboTracker.queueFinisher(attacker, target);
        }
        boolean blocked = isBlockingNow(target);
        if (blocked) {
            double mult = target instanceof ServerPlayer sp ? GuardHands.consumeBlockMultiplier(sp)
                    : ((BlockingMob) target).blockDamageMultiplier();
            GuardStamina.onBlockedHit(target, dmg * (1.0 - mult), st.getBodyMax());
            dmg *= mult;
        }
        if (target instanceof ServerPlayer sp) dmg = VanillaMitigation.consumeAbsorption(sp, st, dmg);

        int bodyBefore = st.getBody();
        st.addBody(-(int) Math.min(Integer.MAX_VALUE, Math.round(dmg)));
        DamageNumberPacket.sendToAttacker(src.getEntity(), target, dmg, (blocked ? DamageNumberPacket.FLAG_BLOCKED : 0)
                | (src.is(ModDamageTypes.KI_DAMAGE_TAG) ? DamageNumberPacket.FLAG_KI : 0));
        // Los PP arcosianos suben con el golpe dado y con el recibido; el cuerpo perdido carga el Ultra Ego.
        if (src.getEntity() instanceof ServerPlayer attacker && attacker != target) {
            double pp = PlayerStatsAttachment.get(attacker).getArcosianPp();
            ArcosianPowerSystem.onCombatHit(attacker, true);
            if (PlayerStatsAttachment.get(attacker).getArcosianPp() != pp) PlayerLifeCycle.sync(attacker);
        }
        if (target instanceof ServerPlayer sp) {
            if (src.getEntity() != null) ArcosianPowerSystem.onCombatHit(sp, false);
            OverlayMetersSystem.onDamaged(sp, bodyBefore - st.getBody(), st.getBodyMax());
            // El golpe que deja el cuerpo a 0 es del que muere si nadie lo levanta.
            if (bodyBefore > 0 && st.getBody() == 0) DeathCauseTracker.record(sp, src);
            // El jugador no muere por la vida vanilla: con el cuerpo a 0 lo derriba DownedSystem.
            // Lo que atraviesa la invulnerabilidad (/kill, el vacío, el fin del derribo) sí mata.
            if (!src.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) e.setNewDamage(0.0F);
            st.mirrorToVanilla(sp);
            PlayerLifeCycle.sync(sp);
        } else {
            float after = maxHp * st.getBody() / (float) st.getBodyMax();
            e.setNewDamage(Math.max(0.0F, target.getHealth() - after));
        }
    }

    /** Con la mano vacía se levanta a un aliado derribado dentro de su ventana. */
    @SubscribeEvent
    public static void onDownedAllyInteract(PlayerInteractEvent.EntityInteract e) {
        if (!(e.getEntity() instanceof ServerPlayer healer) || !(e.getTarget() instanceof ServerPlayer downed)) return;
        if (e.getHand() != InteractionHand.MAIN_HAND || !healer.getMainHandItem().isEmpty()) return;
        PlayerStatsAttachment att = PlayerStatsAttachment.get(downed);
        if (!att.flags().isDowned()) return;
        if (PlayerRescuedEvent.fire(healer, downed, PlayerRescuedEvent.Method.REVIVE)) {
            DownedSystem.standUp(downed, att);
            e.setCanceled(true);
        }
    }
}

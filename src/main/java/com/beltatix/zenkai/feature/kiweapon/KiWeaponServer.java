package com.beltatix.zenkai.feature.kiweapon;

import com.beltatix.zenkai.feature.aura.AuraColors;
import com.beltatix.zenkai.feature.combat.CombatModeServerState;
import com.beltatix.zenkai.feature.skills.SkillToggles;
import com.beltatix.zenkai.registry.ModParticles;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server authority for ki weapons: applies the active variant's reach / attack speed / attack
 * damage modifiers when it changes, syncs the variants to trackers, and adds the hit effects.
 */
@EventBusSubscriber(modid = "zenkai")
public final class KiWeaponServer {
    /**
     * Static event holder; never instantiated.
     */
    private KiWeaponServer() {}

    private static final ResourceLocation REACH_ID  = ResourceLocation.fromNamespaceAndPath("zenkai", "ki_weapon_reach");
    private static final ResourceLocation SPEED_ID  = ResourceLocation.fromNamespaceAndPath("zenkai", "ki_weapon_speed");
    private static final ResourceLocation DAMAGE_ID = ResourceLocation.fromNamespaceAndPath("zenkai", "ki_weapon_damage");

    /** UUID → last applied mainhand variant (absent = none), for change detection. */
    private static final Map<UUID, String> APPLIED = new ConcurrentHashMap<>();

    /** UUID → last applied offhand variant (absent = none). */
    private static final Map<UUID, String> APPLIED_OFF = new ConcurrentHashMap<>();

    /**
     * Does {@code p} want this ki weapon out right now? Not banned and toggled on; on the server
     * the player must also be in combat mode.
     */
    public static boolean wants(Player p, String variant) {
        // A banned variant is refused before its toggle is even checked.
        if (KiWeaponRegistry.isBanned(variant)) return false;
        if (!SkillToggles.isOn(p, variant)) return false;
        // Clients skip the combat-mode check, so client callers get true once the variant is
        // unbanned and toggled on.
        if (!(p instanceof ServerPlayer sp)) return true;
        return CombatModeServerState.isActive(sp.getUUID());
    }

    /** The first wanted mainhand weapon in {@code KI_MAIN_WEAPONS} order, or null. */
    public static String wantedVariant(Player p) {
        // When several weapons are toggled on, the list order decides which one wins.
        for (String w : SkillToggles.KI_MAIN_WEAPONS) {
            if (wants(p, w)) return w;
        }
        return null;
    }

    /**
     * The mainhand ki weapon that should be active: the wanted variant, unless the player is a
     * spectator, dead, or holding an item in the mainhand.
     */
    public static String activeVariant(Player p) {
        if (p.isSpectator() || !p.isAlive()) return null;
        // Any item in the mainhand hides the ki weapon.
        if (!p.getMainHandItem().isEmpty()) return null;
        return wantedVariant(p);
    }

    /**
     * The offhand ki weapon that should be active: {@code ki_shield} when wanted, unless the player
     * is a spectator, dead, or holding an item in the offhand.
     */
    public static String activeOffhand(Player p) {
        if (p.isSpectator() || !p.isAlive()) return null;
        if (!p.getOffhandItem().isEmpty()) return null;
        // ki_shield is the only offhand variant.
        if (!wants(p, "ki_shield")) return null;
        return "ki_shield";
    }

    /** Stats of the active offhand ki weapon, or null. */
    public static KiWeaponDef heldShield(Player p) {
        String v = activeOffhand(p);
        return v == null ? null : KiWeaponRegistry.get(v);
    }

    /** Stats of the active mainhand ki weapon, or null. */
    public static KiWeaponDef heldWeapon(Player p) {
        String v = activeVariant(p);
        return v == null ? null : KiWeaponRegistry.get(v);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        // Runs every tick per server player. The early return below limits modifier and packet
        // work to actual changes.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        String now = activeVariant(sp);
        String nowOff = activeOffhand(sp);
        String before = APPLIED.get(sp.getUUID());
        String beforeOff = APPLIED_OFF.get(sp.getUUID());
        // Both hands are compared. A change in either one re-applies the modifiers and re-syncs
        // both hands.
        if (Objects.equals(now, before) && Objects.equals(nowOff, beforeOff)) return;
        // An absent entry means none, so a null from activeVariant matches a removed key.
        if (now == null) APPLIED.remove(sp.getUUID());
        else APPLIED.put(sp.getUUID(), now);
        if (nowOff == null) APPLIED_OFF.remove(sp.getUUID());
        else APPLIED_OFF.put(sp.getUUID(), nowOff);

        // Only the mainhand variant drives the attribute modifiers. The offhand is only synced.
        applyModifiers(sp, now);
        // Called after the modifiers are replaced.
        CombatModeServerState.refreshAttackSpeed(sp);
        // Empty strings stand for none on the wire. clientSet treats them as a clear.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp,
                new KiWeaponSyncPacket(
                        sp.getId(), now == null ? "" : now, nowOff == null ? "" : nowOff));
    }

    /** Replace the variant's three modifiers (existing ones are removed first); {@code null} removes only. */
    private static void applyModifiers(ServerPlayer sp, String variant) {
        // With no variant, def stays null and all three values become 0, which removes the
        // modifiers.
        KiWeaponDef def = variant == null ? null : KiWeaponRegistry.get(variant);
        apply(sp.getAttribute(Attributes.ENTITY_INTERACTION_RANGE), REACH_ID, def == null ? 0 : def.reach());
        apply(sp.getAttribute(Attributes.ATTACK_SPEED), SPEED_ID, def == null ? 0 : def.attackSpeed());
        apply(sp.getAttribute(Attributes.ATTACK_DAMAGE), DAMAGE_ID, def == null ? 0 : def.attackDamage());
    }

    private static void apply(AttributeInstance attr,
                              ResourceLocation id, double value) {
        if (attr == null) return;
        // Removing by id first keeps a re-apply from stacking a second modifier with the same id.
        attr.removeModifier(id);
        // A zero bonus leaves no modifier at all rather than a +0 one.
        if (value == 0) return;
        // Transient modifiers are not saved with the player, so they must be re-applied after
        // login or respawn.
        attr.addTransientModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
    }

    /** Catch-up for trackers joining mid-hold (sync packets are edge-only). */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking e) {
        // Both sides must be server players. Otherwise nothing is sent.
        if (!(e.getTarget() instanceof ServerPlayer target)) return;
        if (!(e.getEntity() instanceof ServerPlayer tracker)) return;
        String v = APPLIED.get(target.getUUID());
        String off = APPLIED_OFF.get(target.getUUID());
        // Nothing is sent when neither hand has a weapon. A tracker with no entry already shows
        // none.
        if (v != null || off != null)
            PacketDistributor.sendToPlayer(tracker, new KiWeaponSyncPacket(
                    target.getId(), v == null ? "" : v, off == null ? "" : off));
    }

    /** Forget the applied state so the next tick re-applies the modifiers and re-syncs. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) { forget(e.getEntity()); }
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent e) { forget(e.getEntity()); }
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) { forget(e.getEntity()); }
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) { forget(e.getEntity()); }

    /**
     * After this, the next tick sees a change only if a weapon is active. With none active,
     * nothing is re-sent or re-applied.
     */
    private static void forget(Player p) { APPLIED.remove(p.getUUID()); APPLIED_OFF.remove(p.getUUID()); }

    /**
     * Melee hit by a player wielding a ki weapon: impact and spark particles scaled by the weapon's
     * damage multiplier, plus the variant's knockback.
     */
    @SubscribeEvent
    public static void onMeleeHit(LivingDamageEvent.Post e) {
        // Only direct player melee damage counts. Other damage types held by the attacker are
        // ignored.
        if (!e.getSource().is(DamageTypes.PLAYER_ATTACK)) return;
        if (!(e.getSource().getEntity() instanceof ServerPlayer attacker)) return;
        // Hits reduced to zero damage get no particles and no knockback.
        if (e.getNewDamage() <= 0f) return;
        KiWeaponDef w = heldWeapon(attacker);
        if (w == null) return;

        LivingEntity victim = e.getEntity();
        if (attacker.level() instanceof ServerLevel sl) {
            // Impact burst, colored by the attacker's aura.
            int rgb = AuraColors.resolve(attacker);
            // Spawns at 60% of the victim's height, around the torso.
            Vec3 at = victim.position().add(0, victim.getBbHeight() * 0.6, 0);
            // damageMult is clamped to the range 0.5–2. For example, 3.0 gives an impact scale of
            // 1.6 and 12 sparks, while 1.0 gives 1.2 and 8 sparks.
            float power = (float) Math.min(2.0, Math.max(0.5, w.damageMult()));
            sl.sendParticles(ModParticles.impact(rgb, 0.8f + 0.4f * power),
                    at.x, at.y, at.z, 1, 0, 0, 0, 0);
            sl.sendParticles(ModParticles.spark(rgb, 1.0f),
                    at.x, at.y, at.z, 4 + Math.round(4 * power), 0.2, 0.2, 0.2, 0.12);
        }
        // Knockback: push the victim along the attacker's facing.
        if (w.knockback() <= 0.0) return;
        double yaw = Math.toRadians(attacker.getYRot());
        // These are the sin/−cos arguments vanilla melee uses. knockback pushes opposite to (x,
        // z), so the victim moves along the attacker's facing.
        victim.knockback(w.knockback(), Math.sin(yaw), -Math.cos(yaw));
    }

}

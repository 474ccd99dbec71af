package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.kiweapon.KiWeaponState;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.neoforged.neoforge.common.ItemAbilities;

/**
 * Sorts what an entity holds into a guard Kind and turns that into block numbers. Forged gear
 * tracked by KiWeaponState counts the same as held items.
 */
public final class GuardHands {

    private GuardHands() {}

    /**
     * EMPTY means no main-hand item and no forged weapon. WEAPON means a sword, an axe or a forged
     * weapon. SHIELD means an offhand shield or a forged guard. INVALID means any other item in
     * either hand.
     */
    public enum Kind { EMPTY, WEAPON, SHIELD, INVALID }

    public static boolean isShield(ItemStack s) {
        // Both vanilla ShieldItem and any item that reports the SHIELD_BLOCK ability count, so
        // shields that don't extend ShieldItem still qualify.
        return !s.isEmpty() && (s.getItem() instanceof ShieldItem || s.canPerformAction(ItemAbilities.SHIELD_BLOCK));
    }

    public static boolean isWeapon(ItemStack s) {
        // Only the sword and axe tags count. Any other main-hand item makes kind() return INVALID.
        return !s.isEmpty() && (s.is(ItemTags.SWORDS) || s.is(ItemTags.AXES));
    }

    // -- Ki-forged weapons --------------------------------------------
    // Forged gear is tracked by KiWeaponState rather than held as an item; these predicates let
    // the guard classification below count it like a held weapon / shield.

    /** {@code true} while {@code e} currently channels a Ki-forged weapon. */
    public static boolean hasKiWeapon(LivingEntity e) {
        return KiWeaponState.isActive(e);
    }

    /** {@code true} while {@code e} currently wears a forged guard. */
    public static boolean hasKiShield(LivingEntity e) {
        return KiWeaponState.offhandOf(e) != null;
    }

    /** {@code true} while {@code e} has a forged sword materialised (same as {@link #hasKiWeapon}). */
    public static boolean hasKiSword(LivingEntity e) {
        return hasKiWeapon(e);
    }

    /** Hands empty (no held item and no forged gear on EITHER hand). */
    public static boolean handsFree(LivingEntity e) {
        return e.getMainHandItem().isEmpty() && e.getOffhandItem().isEmpty()
                && !hasKiWeapon(e) && !hasKiShield(e);
    }

    /** Both hands hold no item; forged gear is not checked. */
    public static boolean kiHandsFree(LivingEntity e) {
        // Unlike handsFree, this ignores forged gear.
        return e.getMainHandItem().isEmpty() && e.getOffhandItem().isEmpty();
    }

    /**
     * Treat {@code e} as holding a sword. A forged sword counts when the offhand is empty or holds
     * a weapon or shield; otherwise a real sword in the main hand with a valid guard combo.
     */
    public static boolean isHoldingSword(LivingEntity e) {
        ItemStack main = e.getMainHandItem();
        // With a forged sword the main-hand item is never looked at; only the offhand can rule it
        // out.
        if (hasKiSword(e)) {
            ItemStack off = e.getOffhandItem();
            return off.isEmpty() || isWeapon(off) || isShield(off);
        }
        // A real sword still fails when the offhand holds a non-shield, because sword plus sword
        // is INVALID.
        return !main.isEmpty() && main.is(ItemTags.SWORDS) && kind(e) != Kind.INVALID;
    }

    public static Kind kind(LivingEntity e) {
        ItemStack main = e.getMainHandItem();
        ItemStack off  = e.getOffhandItem();
        boolean mainOk = main.isEmpty() || isWeapon(main);
        boolean offOk  = off.isEmpty()  || isShield(off);
        // Validity is checked before forged gear, so a forged guard cannot rescue a bad combo such
        // as a block in the offhand.
        if (!(mainOk && offOk)) return Kind.INVALID;
        // A forged guard classifies as SHIELD even when the offhand item is empty.
        if (isShield(off) || hasKiShield(e)) return Kind.SHIELD;
        // A forged weapon counts as a weapon even with an empty main hand.
        return (main.isEmpty() && !hasKiWeapon(e)) ? Kind.EMPTY : Kind.WEAPON;
    }

    /** False only for invalid combos (e.g. sword+sword, shield main). Gate guard/block on this. */
    public static boolean canGuard(LivingEntity e) {
        return kind(e) != Kind.INVALID;
    }

    /**
     * Damage multiplier for a blocked hit (1 minus the negated fraction). Base reduction comes from
     * {@code SkillEffects.blockReduction}, scaled by a weapon factor or replaced by the shield
     * reduction; the reduction is clamped to at most 0.95.
     */
    public static double consumeBlockMultiplier(net.minecraft.server.level.ServerPlayer sp) {
        // Example: base 0.5 with weapon factor 0.6 gives 0.3, so the multiplier is 0.7. A
        // reduction of 1.2 clamps to 0.95, so the multiplier is 0.05.
        double r = com.beltatix.zenkai.feature.skills.SkillEffects.blockReduction(sp);
        switch (kind(sp)) {
            case WEAPON -> r *= ServerConfig.blockWeaponFactor();
            case SHIELD -> r = shieldReduction(sp, r);
            default -> { /* EMPTY or INVALID: base reduction only */ }
        }
        // Clamp the reduction into [0, 0.95] and convert it to the damage taken.
        return Math.max(0.0, 1.0 - Math.min(0.95, Math.max(0.0, r)));
    }

    /** Shield reduction: bonus, optional Ki infusion, durability wear and the configured cap. */
    private static double shieldReduction(net.minecraft.server.level.ServerPlayer sp, double base) {
        // Forged guard: handled separately with its own Ki cost and bonus.
        if (hasKiShield(sp)) return kiShieldReduction(sp, base);

        // The bonus scales the base: base 0.4 with bonus 0.25 gives 0.5.
        double r = base * (1.0 + ServerConfig.blockShieldBonus());

        // Fires on every plain-shield block, whether or not the Ki infusion is paid.
        com.beltatix.zenkai.feature.advancement.ZenkaiTriggers.MILESTONE.get().trigger(sp, "shield_blocked");
        // Ki-infused shield: extra reduction for a share of max Ki, if the player can pay it.
        double kiBonus = com.beltatix.zenkai.feature.skills.SkillEffects.kiInfuseShieldBonus(sp);
        if (kiBonus > 0.0) {
            com.beltatix.zenkai.feature.player.PlayerStatsAttachment att = com.beltatix.zenkai.feature.player.PlayerStatsAttachment.get(sp);
            // The cost rounds up: max 250 at 0.03 is 7.5, which costs 8. Any positive share costs
            // at least 1.
            int cost = (int) Math.ceil(att.getEnergyMax() * ServerConfig.blockShieldKiPct());
            // Short on Ki means no bonus and no energy taken; the block still counts.
            if (att.getEnergy() >= cost) {
                att.consumeEnergy(cost);
                r += kiBonus;
                com.beltatix.zenkai.feature.advancement.ZenkaiTriggers.MILESTONE.get().trigger(sp, "ki_shield");
            }
        }

        // Durability wear on the held shield.
        int wear = ServerConfig.blockShieldDurability();
        // Wear hits only the offhand item. The forged-guard path returns earlier and never wears
        // anything.
        ItemStack shield = sp.getOffhandItem();
        if (wear > 0 && !shield.isEmpty() && shield.isDamageableItem()) {
            shield.hurtAndBreak(wear, sp, EquipmentSlot.OFFHAND);
        }
        // The cap applies after the Ki bonus. consumeBlockMultiplier still clamps to 0.95
        // afterwards.
        return Math.min(r, ServerConfig.blockShieldCap());
    }

    /**
     * Reduction from a held FORGED guard: the def's blockBonus plus a Ki cost of blockKiPct of max
     * Ki per blocked hit. Falls back to plain {@code base} if there is no def or Ki is short.
     */
    private static double kiShieldReduction(net.minecraft.server.level.ServerPlayer sp, double base) {
        com.beltatix.zenkai.feature.kiweapon.KiWeaponDef def =
                com.beltatix.zenkai.feature.kiweapon.KiWeaponServer.heldShield(sp);
        if (def == null) return base;
        com.beltatix.zenkai.feature.player.PlayerStatsAttachment att = com.beltatix.zenkai.feature.player.PlayerStatsAttachment.get(sp);
        int cost = (int) Math.ceil(att.getEnergyMax() * def.blockKiPct());
        // Short Ki falls back to the bare base, with no shield bonus and no milestone.
        if (att.getEnergy() < cost) return base;
        att.consumeEnergy(cost);
        com.beltatix.zenkai.feature.advancement.ZenkaiTriggers.MILESTONE.get().trigger(sp, "shield_blocked");
        // Infusion adds half weight here with no extra Ki cost. Example: base 0.4, bonus 0.25, def
        // 0.1, infusion 0.2 gives 0.5 + 0.1 + 0.1 = 0.7 before the cap.
        double r = base * (1.0 + ServerConfig.blockShieldBonus()) + def.blockBonus()
                + com.beltatix.zenkai.feature.skills.SkillEffects.kiInfuseShieldBonus(sp) * 0.5;
        return Math.min(r, ServerConfig.blockShieldCap());
    }

    /** Block slowdown: shields use their configured slowdown, everything else the default. */
    public static double slowdown(net.minecraft.server.level.ServerPlayer sp, double defaultSlow) {
        // A forged guard also counts as SHIELD here.
        return kind(sp) == Kind.SHIELD ? ServerConfig.blockShieldSlow() : defaultSlow;
    }
}

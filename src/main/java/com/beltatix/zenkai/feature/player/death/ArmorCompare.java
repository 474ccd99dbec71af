package com.beltatix.zenkai.feature.player.death;

import com.beltatix.zenkai.registry.ModTags;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Decides whether a looted armour piece is <em>better</em> than the one the
 * player is already wearing, so {@link PlayerBodyLoot#takeAll(net.minecraft.server.level.ServerPlayer,
 * com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity)} only swaps for an
 * upgrade. Side-effect-free; it takes two explicit {@link ItemStack}s.
 *
 * <p>The stat score is the armour + weighted toughness + weighted knockback
 * resistance contributions of the item's own ADD_VALUE modifiers, read via
 * {@link ItemStack#forEachModifier}. Durability left and then enchantment count
 * only break ties.
 */
public final class ArmorCompare {

    /** Toughness is worth half of raw armour. */
    private static final double TOUGHNESS_WEIGHT = 0.5;
    /** Knockback resistance is worth 5x raw armour. */
    private static final double KNOCKBACK_WEIGHT = 5.0;
    /**
     * Score differences at or below this count as equal, so rounding noise from the weighted sums
     * never decides; ties fall through to durability.
     */
    private static final double EPS = 1e-6;

    private ArmorCompare() {
    }

    /** Sum of ADD_VALUE modifier amounts for the stack's attributes that match a
     *  known defensive stat, weighted per TOUGHNESS_WEIGHT/KNOCKBACK_WEIGHT. */
    public static double score(ItemStack stack, EquipmentSlot slot) {
        // A one-element array lets the lambda add to the total, since a lambda can only capture
        // effectively final locals.
        double[] sum = new double[1];
        stack.forEachModifier(slot, (attr, mod) -> {
            // Only flat additions count; multiplying modifiers add nothing. Example: armour 8,
            // toughness 2, knockback 0.1 gives 8 + 1 + 0.5 = 9.5.
            if (mod.operation() != AttributeModifier.Operation.ADD_VALUE) return;
            if (attr.equals(Attributes.ARMOR)) {
                sum[0] += mod.amount();
            } else if (attr.equals(Attributes.ARMOR_TOUGHNESS)) {
                sum[0] += mod.amount() * TOUGHNESS_WEIGHT;
            } else if (attr.equals(Attributes.KNOCKBACK_RESISTANCE)) {
                sum[0] += mod.amount() * KNOCKBACK_WEIGHT;
            }
        });
        return sum[0];
    }

    private static double durabilityLeft(ItemStack s) {
        // Items that can't be damaged count as fully intact. Example: 100 damage of 400 max leaves
        // 0.75.
        return s.isDamageableItem()
                ? 1.0 - s.getDamageValue() / (double) s.getMaxDamage()
                : 1.0;
    }

    /** A worn item is only replaceable if it is armour and not tagged
     *  {@link ModTags.Items#NO_ARMOR_SWAP}. */
    public static boolean replaceable(ItemStack worn) {
        return worn.getItem() instanceof ArmorItem && !worn.is(ModTags.Items.NO_ARMOR_SWAP);
    }

    /**
     * In: candidate (the looted body stack), worn (the player's current stack in
     * the same slot), slot. Out: true iff the body piece should replace the worn
     * one. A candidate that isn't armour for this slot, or a worn item that isn't
     * {@link #replaceable}, gives false. A score difference beyond {@link #EPS}
     * decides; otherwise durability fraction, then enchantment count break the tie.
     */
    public static boolean better(ItemStack candidate, ItemStack worn, EquipmentSlot slot) {
        // The candidate's own equipment slot must match, so a piece is never compared against a
        // different slot.
        if (!(candidate.getItem() instanceof ArmorItem a)
                || a.getEquipmentSlot() != slot
                || !replaceable(worn)) {
            return false;
        }
        double ds = score(candidate, slot) - score(worn, slot);
        if (Math.abs(ds) > EPS) return ds > 0;

        double dd = durabilityLeft(candidate) - durabilityLeft(worn);
        // Durability gaps of 0.001 or less are a tie. Enchantment count then decides, and an equal
        // count keeps the worn piece.
        if (Math.abs(dd) > 0.001) return dd > 0;

        return candidate.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).size()
                > worn.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).size();
    }
}

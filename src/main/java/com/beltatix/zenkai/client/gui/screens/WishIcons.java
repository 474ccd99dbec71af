package com.beltatix.zenkai.client.gui.screens;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Item icons shown in the Shenron wish panels' header, one per wish.
 */
public final class WishIcons {
    /**
     * Static holder, never instantiated. Each wish method builds a fresh stack per call, so a
     * caller may change it. FALLBACK is one shared instance, so changes to it would show
     * everywhere it is used.
     */
    private WishIcons() {}

    /** Fallback icon — Dragon Egg. */
    public static final ItemStack FALLBACK = new ItemStack(Items.DRAGON_EGG);

    // ─── Wish icons ─────────────────────────────────────────────────────────────

    /** Stack wish — Chest. */
    public static ItemStack stack() { return new ItemStack(Items.CHEST); }

    /** Revive Player — Totem of Undying. */
    public static ItemStack revivePlayer() { return new ItemStack(Items.TOTEM_OF_UNDYING); }

    /** Enchant Villager — Enchanted Book. */
    public static ItemStack enchantVillager() { return new ItemStack(Items.ENCHANTED_BOOK); }

    /** Immortality — Enchanted Golden Apple. */
    public static ItemStack immortal() { return new ItemStack(Items.ENCHANTED_GOLDEN_APPLE); }

    /** Legendary — Nether Star. */
    public static ItemStack legendary() { return new ItemStack(Items.NETHER_STAR); }

    /** Potential — Amethyst Shard. */
    public static ItemStack potential() { return new ItemStack(Items.AMETHYST_SHARD); }

    /** Training Points — Experience Bottle. */
    public static ItemStack trainingPoints() { return new ItemStack(Items.EXPERIENCE_BOTTLE); }

    /** Revive Pet — Poppy. */
    public static ItemStack revivePet() { return new ItemStack(Items.POPPY); }
}

package com.beltatix.zenkai.feature.sense;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;

/**
 * Lo que cuesta teñir un scouter en el banco: tintes del inventario y energía del banco. Cada
 * canal RGB que se aparta del gris medio pide un tinte más.
 */
public final class ScouterTintCost {
    private static final ScouterTintCost INSTANCE = new ScouterTintCost(1, 200);

    /** Tintes base y energía (FE) por teñido. */
    private final int baseDyes, energy;

    private ScouterTintCost(int baseDyes, int energy) {
        this.baseDyes = baseDyes;
        this.energy = energy;
    }

    public static ScouterTintCost get() {
        return INSTANCE;
    }

    public Quote quote(int rgb) {
        int dyes = baseDyes;
        for (int shift = 0; shift <= 16; shift += 8)
            if (Math.abs(((rgb >> shift) & 0xFF) - 0x80) > 0x40) dyes++;
        return new Quote(dyes, energy);
    }

    /** Presupuesto de un teñido: {@code dyes} tintes cualesquiera y {@code energy} FE del banco. */
    public record Quote(int dyes, int energy) {
        public boolean canAfford(Inventory inv) {
            int have = 0;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack s = inv.getItem(i);
                if (s.getItem() instanceof DyeItem) have += s.getCount();
            }
            return have >= dyes;
        }

        /** Quita los tintes del inventario; llamar solo tras {@link #canAfford}. */
        public void consume(Inventory inv) {
            int left = dyes;
            for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
                ItemStack s = inv.getItem(i);
                if (!(s.getItem() instanceof DyeItem)) continue;
                int n = Math.min(left, s.getCount());
                s.shrink(n);
                left -= n;
            }
            inv.setChanged();
        }
    }
}

package com.beltatix.zenkai.feature.player.death;

import com.beltatix.zenkai.compat.CuriosCompat;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * "Take all" for a body. The body's slot indices follow the player
 * inventory's layout (0..35 main and hotbar, 36..39 armour feet to helmet,
 * 40 offhand), followed by curio slots from 41 on. Anything that doesn't fit
 * into the player's inventory stays in the body.
 */
public final class PlayerBodyLoot {

    private PlayerBodyLoot() {
    }

    /**
     * Ordered like inv.armor, feet to head, matching body slots 36 to 39.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};

    /** Takes every item off the body, then its stored XP if
     *  {@link PlayerBodyAccess#canTakeXp} allows it. */
    public static void takeAll(ServerPlayer sp, PlayerBodyEntity entity) {
        Container body = entity.inventory();
        Inventory inv = sp.getInventory();
        // Slots 0 to 40 follow the player inventory; 41 to 88 are the 48 curio slots.
        for (int i = 0; i < PlayerBodyEntity.SLOTS; i++) {
            ItemStack stack = body.getItem(i);
            if (stack.isEmpty()) continue;
            // A copy is used, so the body stack changes only through the write-back below.
            ItemStack rest = stack.copy();
            if (i >= PlayerBodyEntity.ARMOR && i < PlayerBodyEntity.OFFHAND) {
                int armorIndex = i - PlayerBodyEntity.ARMOR;
                ItemStack worn = inv.armor.get(armorIndex);
                // Empty slot: the piece is equipped. Occupied slot: only an
                // upgrade is swapped on, and only if the worn piece fits into
                // the inventory.
                if (worn.isEmpty()) {
                    inv.armor.set(armorIndex, rest);
                    rest = ItemStack.EMPTY;
                } else if (ServerConfig.PERMADEATH_TAKE_ALL_SWAP_ARMOR.get()
                        && ArmorCompare.better(rest, worn, ARMOR_SLOTS[armorIndex])
                        && inv.add(worn.copy())) {
                    // Runs only after the worn piece has been moved into the inventory; if it
                    // doesn't fit, nothing is swapped.
                    inv.armor.set(armorIndex, rest);
                    rest = ItemStack.EMPTY;
                }
            } else if (i == PlayerBodyEntity.OFFHAND) {
                ItemStack current = inv.offhand.get(0);
                // An occupied off-hand is left alone; the item goes to the main inventory instead.
                if (current.isEmpty()) {
                    inv.offhand.set(0, rest);
                    rest = ItemStack.EMPTY;
                }
            } else if (i >= PlayerBodyEntity.CURIO_BASE) {
                rest = CuriosCompat.tryEquip(sp, entity.curioId(i - PlayerBodyEntity.CURIO_BASE), rest);
            }
            // Inventory.add shrinks the stack by what fit, so the rest is whatever stays in the
            // body.
            if (!rest.isEmpty()) inv.add(rest);
            body.setItem(i, rest.isEmpty() ? ItemStack.EMPTY : rest);
        }

        // XP is taken after all items, and only when canTakeXp allows it.
        if (entity.xp() > 0 && PlayerBodyAccess.canTakeXp(sp, entity)) {
            sp.giveExperiencePoints(entity.xp());
            entity.setXp(0);
        }
        // Marked changed once, after every slot has been written.
        body.setChanged();
    }
}

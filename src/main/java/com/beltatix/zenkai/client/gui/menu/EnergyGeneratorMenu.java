/*
 * Menu for the generator: one fuel slot that accepts only items GeneratorFuels.find recognises,
 * above the player inventory laid out by OneSlotMenu. On the server it wraps the block entity's
 * own fuel container and exposes energy and remaining burn ticks through data slots that read the
 * block entity live. On the client it uses a throwaway one-slot container and standalone data
 * slots that the menu sync fills in. As a result, energy() and burnLeft() give live values on the
 * server and the last synced ones on the client.
 */
package com.beltatix.zenkai.client.gui.menu;

import com.beltatix.zenkai.client.gui.ModMenuTypes;
import com.beltatix.zenkai.content.blockentity.EnergyGeneratorBlockEntity;
import com.beltatix.zenkai.feature.generator.GeneratorFuels;

import java.util.function.IntSupplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Menú del generador de energía: su ranura de combustible y el inventario del jugador, con los FE
 * guardados y los ticks de quema sincronizados al cliente.
 */
public class EnergyGeneratorMenu extends OneSlotMenu {

    /**
     * Null only on the client, which stillValid treats as always valid.
     */
    @Nullable private final EnergyGeneratorBlockEntity generator;
    private final DataSlot energy, burnLeft;

    /** Lado cliente, desde el paquete de apertura (la posición del generador). */
    public EnergyGeneratorMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv, null, new SimpleContainer(1));
        buf.readBlockPos();
    }

    public EnergyGeneratorMenu(int id, Inventory inv, EnergyGeneratorBlockEntity generator) {
        this(id, inv, generator, generator.fuelSlot());
    }

    private EnergyGeneratorMenu(int id, Inventory inv, @Nullable EnergyGeneratorBlockEntity generator, Container fuel) {
        // mayPlace is also checked by moveItemStackTo, so shift-clicking a non-fuel item is
        // refused as well as dropping it in by hand.
        super(ModMenuTypes.ENERGY_GENERATOR.get(), id, inv, new Slot(fuel, 0, 80, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) { return GeneratorFuels.find(stack) != null; }
        });
        this.generator = generator;
        // Data slots are matched by the order they are added, so both sides must add energy first
        // and burnLeft second.
        energy = addDataSlot(generator == null ? DataSlot.standalone() : live(generator::energy));
        burnLeft = addDataSlot(generator == null ? DataSlot.standalone() : live(generator::burnLeft));
    }

    /** En el servidor, el valor vivo del generador. */
    private static DataSlot live(IntSupplier value) {
        // get() polls the block entity on every change check, and set() does nothing because the
        // server-side value is owned by the block entity.
        return new DataSlot() {
            @Override public int get() { return value.getAsInt(); }
            @Override public void set(int v) {}
        };
    }

    public int energy() { return energy.get(); }

    public int burnLeft() { return burnLeft.get(); }

    @Override
    public boolean stillValid(Player player) {
        // && binds tighter than ||: with no generator the menu stays open. Otherwise the block
        // must still exist and the player must be within 8 blocks of its centre (64 is 8 squared).
        return generator == null || !generator.isRemoved()
                && player.distanceToSqr(generator.getBlockPos().getCenter()) <= 64.0;
    }
}

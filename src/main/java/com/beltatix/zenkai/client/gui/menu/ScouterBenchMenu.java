package com.beltatix.zenkai.client.gui.menu;

import com.beltatix.zenkai.client.gui.ModMenuTypes;
import com.beltatix.zenkai.content.blockentity.ScouterBenchBlockEntity;
import com.beltatix.zenkai.registry.ModItems;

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
 * Menú del banco del scouter: su ranura interna (solo scouters) y el inventario del jugador.
 * En el servidor va sobre el block entity; el cliente lleva una copia con el estado de trabajo
 * sincronizado.
 */
public class ScouterBenchMenu extends OneSlotMenu {

    @Nullable private final ScouterBenchBlockEntity bench;
    private final Container slot;
    private final DataSlot working = DataSlot.standalone();

    /** Lado cliente, desde el paquete de apertura (la posición del banco). */
    public ScouterBenchMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv, null, new SimpleContainer(1));
        buf.readBlockPos();
    }

    public ScouterBenchMenu(int id, Inventory inv, ScouterBenchBlockEntity bench) {
        this(id, inv, bench, bench.scouterSlot());
    }

    private ScouterBenchMenu(int id, Inventory inv, @Nullable ScouterBenchBlockEntity bench, Container slot) {
        super(ModMenuTypes.SCOUTER_BENCH.get(), id, inv, new Slot(slot, 0, 80, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) { return stack.is(ModItems.SCOUTER.get()); }
        });
        this.bench = bench;
        this.slot = slot;
        addDataSlot(working);
        syncData();
    }

    private void syncData() {
        if (bench == null) return;
        working.set(bench.isWorking() ? 1 : 0);
    }

    /** El scouter de la ranura del banco (la pila viva: cambiarla cambia el banco). */
    public ItemStack scouter() { return slot.getItem(0); }

    public boolean isWorking() { return bench != null ? bench.isWorking() : working.get() != 0; }

    /** Gasta energía del banco; en el cliente nunca. */
    public boolean spendEnergy(int fe) {
        boolean ok = bench != null && bench.spendEnergy(fe);
        syncData();
        return ok;
    }

    /** Avisa de que el scouter cambió (color) para guardarlo y sincronizarlo. */
    public void setScouterChanged() {
        slot.setChanged();
        syncData();
        broadcastChanges();
    }

    @Override
    public boolean stillValid(Player player) {
        return bench == null || !bench.isRemoved()
                && player.distanceToSqr(bench.getBlockPos().getCenter()) <= 64.0;
    }
}

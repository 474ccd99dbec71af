package com.beltatix.zenkai.content.blockentity;

import com.beltatix.zenkai.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Banco del scouter: guarda el scouter en su ranura interna y la energía (FE) con la que trabaja.
 * Tras teñir, el banco queda trabajando unos ticks y no acepta otro encargo.
 */
public class ScouterBenchBlockEntity extends BlockEntity {

    public static final int CAPACITY = 10_000;
    /** Ticks que tarda en pintar. */
    private static final int WORK_TICKS = 40;

    private final SimpleContainer scouter = new SimpleContainer(1);
    private int energy;
    /** Tick de juego en que termina el trabajo en curso. */
    private long workUntil;

    public ScouterBenchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SCOUTER_BENCH.get(), pos, state);
        scouter.addListener(c -> setChanged());
    }

    public SimpleContainer scouterSlot() { return scouter; }

    public boolean isWorking() {
        return level != null && level.getGameTime() < workUntil;
    }

    /** Entra energía de fuera (generador); devuelve la aceptada, sin pasar de la capacidad. */
    public int receiveEnergy(int fe) {
        int in = Math.max(0, Math.min(fe, CAPACITY - energy));
        energy += in;
        if (in > 0) setChanged();
        return in;
    }

    /** Gasta {@code fe} para un trabajo y lo arranca; false (sin gastar) si no llega. */
    public boolean spendEnergy(int fe) {
        if (fe < 0 || fe > energy) return false;
        energy -= fe;
        if (level != null) workUntil = level.getGameTime() + WORK_TICKS;
        setChanged();
        return true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ItemStack s = scouter.getItem(0);
        if (!s.isEmpty()) tag.put("scouter", s.save(registries));
        tag.putInt("energy", energy);
        tag.putLong("workUntil", workUntil);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        scouter.setItem(0, tag.contains("scouter") ? ItemStack.parse(registries, tag.get("scouter")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY);
        energy = Math.max(0, Math.min(CAPACITY, tag.getInt("energy")));
        workUntil = tag.getLong("workUntil");
    }
}

package com.beltatix.zenkai.content.blockentity;

import com.beltatix.zenkai.feature.generator.GeneratorFuel;
import com.beltatix.zenkai.feature.generator.GeneratorFuels;
import com.beltatix.zenkai.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Generador de energía: quema el combustible de su ranura según su fila de {@link GeneratorFuels}
 * (FE por tick durante sus ticks), guarda los FE y los pasa cada tick al banco del scouter de al lado.
 */
public class EnergyGeneratorBlockEntity extends BlockEntity {

    public static final int CAPACITY = 10_000;

    private final SimpleContainer fuel = new SimpleContainer(1);
    private int energy;
    /** Ticks que le quedan al combustible que arde, y lo que da en cada uno. */
    private int burnLeft, fePerTick;

    public EnergyGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENERGY_GENERATOR.get(), pos, state);
        fuel.addListener(c -> setChanged());
    }

    public SimpleContainer fuelSlot() { return fuel; }

    public int energy() { return energy; }

    public int burnLeft() { return burnLeft; }

    /** Un tick del servidor: enciende otra pieza si hace falta, suma lo que arde y alimenta al banco. */
    public void serverTick() {
        if (burnLeft <= 0 && energy < CAPACITY) {
            GeneratorFuel f = GeneratorFuels.find(fuel.getItem(0));
            if (f != null) {
                fuel.removeItem(0, 1);
                burnLeft = f.ticks();
                fePerTick = f.fePerTick();
            }
        }
        if (burnLeft > 0) {
            burnLeft--;
            energy = Math.min(CAPACITY, energy + fePerTick);
            setChanged();
        }
        for (Direction d : Direction.values()) {
            if (energy <= 0) break;
            if (level.getBlockEntity(worldPosition.relative(d)) instanceof ScouterBenchBlockEntity bench) {
                int sent = bench.receiveEnergy(energy);
                if (sent > 0) {
                    energy -= sent;
                    setChanged();
                }
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ItemStack s = fuel.getItem(0);
        if (!s.isEmpty()) tag.put("fuel", s.save(registries));
        tag.putInt("energy", energy);
        tag.putInt("burnLeft", burnLeft);
        tag.putInt("fePerTick", fePerTick);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        fuel.setItem(0, tag.contains("fuel") ? ItemStack.parse(registries, tag.get("fuel")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY);
        energy = Math.max(0, Math.min(CAPACITY, tag.getInt("energy")));
        burnLeft = tag.getInt("burnLeft");
        fePerTick = tag.getInt("fePerTick");
    }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A wolf; tamed, it belongs to a player. */
public class Wolf extends Animal implements OwnableEntity {
    @Nullable private UUID owner;

    public Wolf(EntityType<? extends Wolf> type, Level level) { super(type, level); }

    /**
     * Only the owner is stored in this stub; Minecraft's tame also marks the wolf as tamed.
     */
    public void tame(Player player) { owner = player.getUUID(); }

    @Override @Nullable public UUID getOwnerUUID() { return owner; }

    @Override
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) tag.putUUID("Owner", owner);
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}

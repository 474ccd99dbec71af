// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A stack lying in the world: it falls, and a player who touches it once its pick-up delay is over takes it. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    /** Ticks before a player can take the stack. */
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
    }

    /** On the server it falls (0.04 a tick, 2% drag) through the air onto the block that holds it up, and slides to a stop there. */
    @Override
    protected void moveByMotion() {
        if (level().isClientSide() || noPhysics) {
            super.moveByMotion();
            return;
        }
        Vec3 v = getDeltaMovement();
        move(MoverType.SELF, v);
        double drag = onGround() ? 0.588 : 0.98;
        setDeltaMovement(v.x * drag, onGround() ? 0 : (v.y - 0.04) * 0.98, v.z * drag);
    }

    /** The player takes what fits in its inventory; the rest stays, and an emptied stack's entity goes. */
    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide() || pickupDelay > 0 || item.isEmpty()) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
        tag.putInt("PickupDelay", pickupDelay);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        item = ItemStack.parse(registryAccess(), tag.getCompound("Item")).orElse(ItemStack.EMPTY);
        pickupDelay = tag.getInt("PickupDelay");
    }
}

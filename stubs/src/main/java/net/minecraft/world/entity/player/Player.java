// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    /** The hands are inventory slots: the selected hotbar slot and the off-hand slot. */
    private final Inventory inventory = new Inventory(this);
    public int experienceLevel, totalExperience;
    public float experienceProgress;
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(net.minecraft.world.entity.EntityType.PLAYER, level, createAttributes().build());
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.MOVEMENT_SPEED, 0.1F).add(Attributes.ATTACK_SPEED).add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    public String getScoreboardName() { return gameProfile.getName(); }

    public Inventory getInventory() { return inventory; }
    private final Abilities abilities = new Abilities();
    public Abilities getAbilities() { return abilities; }
    private final net.minecraft.world.food.FoodData foodData = new net.minecraft.world.food.FoodData();
    public net.minecraft.world.food.FoodData getFoodData() { return foodData; }
    /** How far blocks can be reached: the game's default reach. */
    public double blockInteractionRange() { return 4.5; }
    /** How far entities can be reached: the ENTITY_INTERACTION_RANGE attribute. */
    public double entityInteractionRange() { return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE); }
    /** Ticks since the last swing; the swing is full once it reaches the attack delay. */
    protected int attackStrengthTicker;
    public float getCurrentItemAttackStrengthDelay() {
        var speed = getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED);
        return (float) (20.0 / (speed == null ? 4.0 : Math.max(1.0E-3, speed.getValue())));
    }
    public float getAttackStrengthScale(float partialTick) {
        return Math.max(0f, Math.min(1f, (attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay()));
    }
    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    /**
     * The player's melee hit on {@code target}: NeoForge's AttackEntityEvent first (cancelling it stops the hit),
     * then the attack damage, scaled by how far the swing has recharged, as a player attack.
     */
    public void attack(net.minecraft.world.entity.Entity target) {
        if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.AttackEntityEvent(this, target)).isCanceled()) return;
        if (!target.isAttackable()) return;
        float charge = getAttackStrengthScale(0.5F);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + charge * charge * 0.8F);
        resetAttackStrengthTicker();
        if (damage > 0F) target.hurt(damageSources().playerAttack(this), damage);
    }

    /**
     * The player's right-click on {@code target}: NeoForge's EntityInteract first (cancelling it ends the click),
     * then the entity's own {@code interact}, then the held item's {@code interactLivingEntity}.
     */
    public net.minecraft.world.InteractionResult interactOn(net.minecraft.world.entity.Entity target, net.minecraft.world.InteractionHand hand) {
        if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, target)).isCanceled())
            return net.minecraft.world.InteractionResult.PASS;
        net.minecraft.world.InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) return result;
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            result = stack.getItem().interactLivingEntity(stack, this, living, hand);
            if (result.consumesAction()) {
                if (stack.isEmpty()) setItemInHand(hand, ItemStack.EMPTY);
                return result;
            }
        }
        return net.minecraft.world.InteractionResult.PASS;
    }

    public ItemStack getMainHandItem() { return inventory.getSelected(); }
    public ItemStack getOffhandItem() { return inventory.offhand.get(0); }
    public void setMainHandItem(ItemStack stack) { inventory.items.set(inventory.selected, stack); }
    public void setOffhandItem(ItemStack stack) { inventory.offhand.set(0, stack); }

    public void closeContainer() { containerMenu = null; }

    /** The game's removal of a player (a respawn discards the dead one) closes its open menu: the menu's {@code removed} runs. */
    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        net.minecraft.world.inventory.AbstractContainerMenu menu = containerMenu;
        containerMenu = null;
        if (menu != null) menu.removed(this);
    }

    /** The inventory and the selected hotbar slot are saved with the player's data. */
    @Override
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new net.minecraft.nbt.ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", net.minecraft.nbt.Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
    }

    /** Points needed to go from the current level to the next, as vanilla counts them. */
    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }
    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, totalExperience + points);
        while (experienceProgress >= 1f) {
            experienceProgress = (experienceProgress - 1f) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    /** Throws the stack into the world in front of the player; no one can take it for 40 ticks. */
    public net.minecraft.world.entity.item.ItemEntity drop(ItemStack stack, boolean randomly, boolean thrower) {
        if (stack.isEmpty()) return null;
        var e = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getY() + 1.3, getZ(), stack);
        e.setPickUpDelay(40);
        level().addFreshEntity(e);
        return e;
    }
    private boolean keepsInventory() {
        return level() instanceof net.minecraft.server.level.ServerLevel server
                && server.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY);
    }
    /** Unless keepInventory is on, the whole inventory falls where the player died. */
    @Override protected void dropEquipment(java.util.List<net.minecraft.world.entity.item.ItemEntity> drops) {
        if (keepsInventory()) return;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.removeItemNoUpdate(slot);
            if (!stack.isEmpty()) drops.add(new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getY() + 1.3, getZ(), stack));
        }
    }
    /** Seven points a level, up to 100, unless the inventory is kept. */
    @Override protected int getExperienceReward() { return keepsInventory() || isSpectator() ? 0 : Math.min(experienceLevel * 7, 100); }
    @Override public void setItemInHand(net.minecraft.world.InteractionHand hand, ItemStack stack) {
        if (hand == net.minecraft.world.InteractionHand.MAIN_HAND) setMainHandItem(stack); else setOffhandItem(stack);
    }

    /** A player's tick, wrapped in NeoForge's player tick events as the patched game does. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        attackStrengthTicker++;
        // Sneaking gets a rider off its vehicle (the server decides).
        if (!level().isClientSide() && isShiftKeyDown() && getVehicle() != null) {
            stopRiding();
            setShiftKeyDown(false);
        }
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** On the server a living player touches the entities within reach of its box (an item's stack is taken). */
    @Override
    protected void aiStep() {
        super.aiStep();
        if (level().isClientSide() || !isAlive() || isSpectator()) return;
        for (net.minecraft.world.entity.Entity e : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> true)) e.playerTouch(this);
    }

    /** A flying player has no gravity: its motion up and down slows to 0.6 a tick. */
    @Override
    protected double verticalMotion() { return abilities.flying ? getDeltaMovement().y * 0.6 : super.verticalMotion(); }

    /** Hands the abilities on to where they are seen (ServerPlayer: to its client). */
    public void onUpdateAbilities() {}

    /** How fast the player mines the block: 1 (no tool speeds it here), as NeoForge's BreakSpeed leaves it; cancelled, none. */
    public float getDestroySpeed(net.minecraft.world.level.block.state.BlockState state) {
        var event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.BreakSpeed(this, 1f));
        return event.isCanceled() ? -1f : event.getNewSpeed();
    }

    /** A dead player stays in its level until it respawns. */
    @Override protected void tickDeath() { deathTime++; }

    public boolean isCreative() { return false; }
    public boolean isSpectator() { return false; }

    /** Shows a message in chat, or above the hotbar when {@code actionBar} is set. */
    public void displayClientMessage(Component message, boolean actionBar) {}
}

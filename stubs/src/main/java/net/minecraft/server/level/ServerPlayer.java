// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** Where what the player sees goes: the host prints it. */
    public static java.util.function.Consumer<String> screenOut = System.out::println;

    public final MinecraftServer server;

    /** A source that runs commands as this player (the single-player owner: level 4). */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(this, server, 4);
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);

    public MinecraftServer getServer() { return server; }
    /** Single player with cheats on: the player is an operator (commands run at level 4). */
    @Override protected int getPermissionLevel() { return 4; }

    /** Puts the player at the position in the level, leaving its vehicle; another level is a change of dimension. */
    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        stopRiding();
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> from = level().dimension();
        if (level() != newLevel) {
            level().removeEntity(this);
            newLevel.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
        changedDimension(from);
    }

    @Override
    public net.minecraft.world.entity.Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition transition) {
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> from = level().dimension();
        super.changeDimension(transition);
        changedDimension(from);
        return this;
    }

    /** NeoForge's event once the player stands in another level. */
    private void changedDimension(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> from) {
        if (!from.equals(level().dimension()))
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this, from, level().dimension()));
    }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    private net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> respawnDimension = net.minecraft.world.level.Level.OVERWORLD;
    @org.jetbrains.annotations.Nullable private net.minecraft.core.BlockPos respawnPosition;
    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> getRespawnDimension() { return respawnDimension; }
    /** The bed or anchor the player respawns at; null for the world spawn. */
    @org.jetbrains.annotations.Nullable public net.minecraft.core.BlockPos getRespawnPosition() { return respawnPosition; }
    public void setRespawnPosition(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension,
                                   @org.jetbrains.annotations.Nullable net.minecraft.core.BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        respawnDimension = pos == null ? net.minecraft.world.level.Level.OVERWORLD : dimension;
        respawnPosition = pos;
    }
    private net.minecraft.world.level.GameType gameMode = net.minecraft.world.level.GameType.SURVIVAL;
    /** Changes the game mode; false if it already was that one. */
    public boolean setGameMode(net.minecraft.world.level.GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }
    @Override public boolean isCreative() { return gameMode == net.minecraft.world.level.GameType.CREATIVE; }
    private int containerCounter;
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) { return openMenu(provider, buf -> {}); }
    /**
     * Opens the provider's menu on the server side, once the open one is closed (its {@code removed} runs); the client's copy
     * is built from {@code extraData} by its menu type.
     */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider,
                                          java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        if (containerMenu == null) return java.util.OptionalInt.empty();
        // The open-screen packet: a connected client builds its copy of the menu from the extra data.
        if (net.neoforged.neoforge.network.registration.NetworkRegistry.clientPlayerOf.apply(this) != null) {
            net.minecraft.network.RegistryFriendlyByteBuf buf = new net.minecraft.network.RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(), registryAccess());
            extraData.accept(buf);
            net.minecraft.client.gui.screens.MenuScreens.create(containerMenu.getType(), net.minecraft.client.Minecraft.getInstance(),
                    containerCounter, provider.getDisplayName(), buf);
            // The container-slot and container-data packets: the client's copy of this menu takes each changed slot,
            // the carried stack and each changed int.
            containerMenu.setSynchronizer(new net.minecraft.world.inventory.ContainerSynchronizer() {
                @Override public void sendSlotChange(net.minecraft.world.inventory.AbstractContainerMenu menu, int slot, net.minecraft.world.item.ItemStack stack) {
                    var copy = clientCopy(menu);
                    if (copy != null) copy.setItem(slot, stack);
                }
                @Override public void sendCarriedChange(net.minecraft.world.inventory.AbstractContainerMenu menu, net.minecraft.world.item.ItemStack stack) {
                    var copy = clientCopy(menu);
                    if (copy != null) copy.setCarried(stack);
                }
                @Override public void sendDataChange(net.minecraft.world.inventory.AbstractContainerMenu menu, int id, int value) {
                    var copy = clientCopy(menu);
                    if (copy != null) copy.setData(id, value);
                }
            });
        }
        return java.util.OptionalInt.of(containerCounter);
    }
    /** Closing the menu on the server lets it go and, as the close-container packet does, shuts the client's screen of it. */
    @Override
    public void closeContainer() {
        net.minecraft.world.inventory.AbstractContainerMenu menu = containerMenu;
        super.closeContainer();
        if (menu == null) return;
        menu.removed(this);
        if (clientCopy(menu) != null) {
            net.neoforged.neoforge.network.registration.NetworkRegistry.clientPlayerOf.apply(this).containerMenu = null;
            net.minecraft.client.Minecraft.getInstance().setScreen(null);
        }
    }
    /** The connected client's copy of the menu, while it has that one open. */
    private net.minecraft.world.inventory.AbstractContainerMenu clientCopy(net.minecraft.world.inventory.AbstractContainerMenu menu) {
        net.minecraft.world.entity.player.Player client = net.neoforged.neoforge.network.registration.NetworkRegistry.clientPlayerOf.apply(this);
        return client != null && client.containerMenu != null && client.containerMenu.containerId == menu.containerId ? client.containerMenu : null;
    }
    /**
     * A respawned player takes over from the dead one, as the game's respawn does: the attachments that outlive death
     * and, with keepInventory, the inventory and experience.
     */
    public void restoreFrom(ServerPlayer that) {
        that.copyOnDeathTo(this, server.registryAccess());
        if (!server.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY)) return;
        getInventory().replaceWith(that.getInventory());
        experienceLevel = that.experienceLevel;
        totalExperience = that.totalExperience;
        experienceProgress = that.experienceProgress;
    }
    public void setExperienceLevels(int level) { experienceLevel = Math.max(0, level); }
    public void setExperiencePoints(int points) { experienceProgress = points / (float) getXpNeededForNextLevel(); }

    /** A player with a client moves there, and the server takes its moves (the move packet: LocalPlayer); one with none travels here. */
    @Override
    protected void moveByMotion() {
        if (net.neoforged.neoforge.network.registration.NetworkRegistry.clientPlayerOf.apply(this) == null) super.moveByMotion();
    }

    /** The abilities go to the player's client (the abilities packet). */
    @Override
    public void onUpdateAbilities() {
        Player client = net.neoforged.neoforge.network.registration.NetworkRegistry.clientPlayerOf.apply(this);
        if (client == null) return;
        client.getAbilities().flying = getAbilities().flying;
        client.getAbilities().mayfly = getAbilities().mayfly;
    }

    /** The level's entity loop does not run a server player's own tick: its connection does ({@link #doTick}). */
    @Override public void tick() {}

    /** The player's tick, run once per server tick by its connection. */
    public void doTick() {
        super.tick();
        if (containerMenu != null) containerMenu.broadcastChanges();
    }

    /** A death that goes through tells every player, as the game's death message in chat: its source's message. */
    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        if (dead) return;
        super.die(source);
        if (dead && server != null) for (ServerPlayer p : server.getPlayerList().getPlayers()) p.sendSystemMessage(source.getLocalizedDeathMessage(this));
    }

    public void sendSystemMessage(Component message) { show("[chat] " + message.getString()); }

    public void sendSystemMessage(Component message, boolean actionBar) { displayClientMessage(message, actionBar); }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        show((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    /** What the player is told; a player with no client here (another joined player) has it tagged with its name. */
    private void show(String line) {
        boolean client = net.neoforged.neoforge.network.registration.NetworkRegistry.clientPlayerOf.apply(this) != null;
        screenOut.accept(client ? line : "[" + getGameProfile().getName() + "] " + line);
    }
}

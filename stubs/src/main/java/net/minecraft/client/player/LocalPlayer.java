// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** The player on the client side. */
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    public Input input = new Input();

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    /** The shift state last sent to the server. */
    private boolean shiftSent;

    /**
     * Reads the held jump and sneak keys into {@link #input} (NeoForge's MovementInputUpdateEvent may change it), then
     * ticks, then tells the server when the sneak state changed, as the player command packet does.
     */
    @Override
    public void tick() {
        net.minecraft.client.Options options = net.minecraft.client.Minecraft.getInstance().options;
        input.jumping = options.keyJump.isDown();
        input.shiftKeyDown = options.keyShift.isDown();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.MovementInputUpdateEvent(this, input));
        setShiftKeyDown(input.shiftKeyDown);
        super.tick();
        if (input.shiftKeyDown != shiftSent) {
            shiftSent = input.shiftKeyDown;
            net.minecraft.server.level.ServerPlayer sp = net.neoforged.neoforge.network.registration.NetworkRegistry.serverPlayerOfClient.get();
            if (sp != null) sp.setShiftKeyDown(shiftSent);
        }
    }

    /** The client's own messages show as the server's do: on the action bar or in the chat. */
    @Override
    public void displayClientMessage(net.minecraft.network.chat.Component message, boolean actionBar) {
        net.minecraft.server.level.ServerPlayer.screenOut.accept((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    /** Asks the server to respawn this player after death. */
    public void respawn() { connection.requestRespawn(); }

    /** Closing the menu on the client closes the server's side too (the close packet). */
    @Override
    public void closeContainer() {
        net.minecraft.server.level.ServerPlayer sp = net.neoforged.neoforge.network.registration.NetworkRegistry.serverPlayerOfClient.get();
        if (sp != null && sp.containerMenu != null) {
            sp.containerMenu.removed(sp);
            sp.containerMenu = null;
        }
        super.closeContainer();
    }
}

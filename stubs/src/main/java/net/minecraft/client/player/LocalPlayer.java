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
     * Reads the held movement, jump and sneak keys into {@link #input} (NeoForge's MovementInputUpdateEvent may change it),
     * then ticks (the player moves here), then tells the server where the player is now, as the move packet does, and
     * when the sneak state changed, as the player command packet does.
     */
    @Override
    public void tick() {
        net.minecraft.client.Options options = net.minecraft.client.Minecraft.getInstance().options;
        input.up = options.keyUp.isDown();
        input.down = options.keyDown.isDown();
        input.left = options.keyLeft.isDown();
        input.right = options.keyRight.isDown();
        input.forwardImpulse = (input.up ? 1F : 0F) - (input.down ? 1F : 0F);
        input.leftImpulse = (input.left ? 1F : 0F) - (input.right ? 1F : 0F);
        input.jumping = options.keyJump.isDown();
        input.shiftKeyDown = options.keyShift.isDown();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.MovementInputUpdateEvent(this, input));
        setShiftKeyDown(input.shiftKeyDown);
        super.tick();
        net.minecraft.server.level.ServerPlayer sp = net.neoforged.neoforge.network.registration.NetworkRegistry.serverPlayerOfClient.get();
        if (sp == null) return;
        sp.setPos(getX(), getY(), getZ());
        sp.setOnGround(onGround());
        if (input.shiftKeyDown != shiftSent) {
            shiftSent = input.shiftKeyDown;
            sp.setShiftKeyDown(shiftSent);
        }
    }

    /**
     * The player's own motion is worked out here, as the game's client does: the movement keys push it along its facing
     * (by its movement speed on the ground, 0.02 in the air, its flying speed when it flies), the jump key lifts it off
     * the ground (0.42 a tick; flying, the jump and sneak keys lift and lower it by three times its flying speed), then it
     * travels (LivingEntity) by that motion and by what the mod's client code set as its motion.
     */
    @Override
    protected void moveByMotion() {
        double speed = onGround() ? getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED)
                : getAbilities().flying ? getAbilities().getFlyingSpeed() : 0.02;
        double yaw = Math.toRadians(getYRot());
        net.minecraft.world.phys.Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x + (input.leftImpulse * Math.cos(yaw) - input.forwardImpulse * Math.sin(yaw)) * speed,
                getAbilities().flying ? v.y + ((input.jumping ? 1 : 0) - (input.shiftKeyDown ? 1 : 0)) * getAbilities().getFlyingSpeed() * 3
                        : input.jumping && onGround() && getVehicle() == null ? 0.42 : v.y,
                v.z + (input.forwardImpulse * Math.cos(yaw) + input.leftImpulse * Math.sin(yaw)) * speed);
        travel();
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

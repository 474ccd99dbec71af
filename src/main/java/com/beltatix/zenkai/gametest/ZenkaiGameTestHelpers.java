package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.stats.ChooseRacePacket;

import java.util.function.Predicate;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Lo que comparten los GameTests: jugadores de prueba y el contexto de red de un handler. */
public final class ZenkaiGameTestHelpers {
    private ZenkaiGameTestHelpers() {}

    /** Dev, el jugador del cliente del proceso, en el servidor. */
    public static ServerPlayer dev(GameTestHelper helper) {
        return helper.getLevel().getServer().getPlayerList().getPlayer(Minecraft.getInstance().player.getUUID());
    }

    /** Un jugador de prueba en el nivel del test que ya eligió raza (HUMAN), por el mismo paquete que usa el cliente. */
    public static ServerPlayer raceChosenPlayer(GameTestHelper helper) {
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        ChooseRacePacket.handle(new ChooseRacePacket(Race.HUMAN), fakeCtx(sp));
        return sp;
    }

    /** El contexto de un paquete que {@code sp} envió al servidor; las respuestas van a su cliente. */
    public static IPayloadContext fakeCtx(ServerPlayer sp) {
        return new IPayloadContext() {
            @Override public Player player() { return sp; }
            @Override public PacketFlow flow() { return PacketFlow.SERVERBOUND; }
            @Override public void reply(CustomPacketPayload payload) { PacketDistributor.sendToPlayer(sp, payload); }
        };
    }

    /** Corre un handler del servidor como lo haría el hilo principal al recibir su evento o paquete. */
    public static void invokeHandler(Runnable handler) {
        handler.run();
    }

    /** Pulsa el primer botón visible y activo de la pantalla abierta que cumpla {@code which}. */
    public static void press(Predicate<AbstractButton> which) {
        Minecraft mc = Minecraft.getInstance();
        for (GuiEventListener w : mc.screen.children()) {
            if (w instanceof AbstractButton b && b.visible && b.active && which.test(b)) {
                b.onPress();
                return;
            }
        }
        throw new IllegalStateException("Sin ese botón en " + mc.screen);
    }

    public static Predicate<AbstractButton> labelled(String label) {
        return b -> b.getMessage().getString().equals(label);
    }

    /** Un tick del cliente del proceso, pulsando antes {@code key} una vez si no es null. */
    public static void clientTick(KeyMapping key) {
        if (key != null) key.click();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}

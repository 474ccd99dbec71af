package com.beltatix.zenkai;

import com.beltatix.zenkai.client.gui.screens.DialogueScreen;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.combat.GuardSyncPacket;
import com.beltatix.zenkai.feature.combat.ParryCooldownPacket;
import com.beltatix.zenkai.feature.dialogue.DialogueChoicePayload;
import com.beltatix.zenkai.feature.dialogue.OpenDialoguePayload;
import com.beltatix.zenkai.feature.rage.AlwaysLongPrefPacket;
import com.beltatix.zenkai.feature.skills.OverlayStateSyncPacket;
import com.beltatix.zenkai.feature.wishes.ClientCustomWishes;
import com.beltatix.zenkai.feature.wishes.CustomWishListPayload;
import com.beltatix.zenkai.network.vehicle.VehicleControlPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Punto de entrada del mod: registra las configs, los registros y los payloads. */
@Mod(Zenkai.MODID)
public final class Zenkai {
    public static final String MODID = "zenkai";
    public static final Logger LOGGER = LoggerFactory.getLogger("Zenkai");

    public Zenkai(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        modBus.addListener(Zenkai::registerPayloads);
        LOGGER.info("[Zenkai] Mod cargado.");
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar("1");
        // Servidor → cliente.
        r.playToClient(GuardSyncPacket.TYPE, GuardSyncPacket.STREAM_CODEC, GuardSyncPacket::handle);
        r.playToClient(ParryCooldownPacket.TYPE, ParryCooldownPacket.STREAM_CODEC, ParryCooldownPacket::handle);
        r.playToClient(OverlayStateSyncPacket.TYPE, OverlayStateSyncPacket.STREAM_CODEC, OverlayStateSyncPacket::handle);
        r.playToClient(CustomWishListPayload.TYPE, CustomWishListPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientCustomWishes.apply(p)));
        r.playToClient(OpenDialoguePayload.TYPE, OpenDialoguePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> Minecraft.getInstance().setScreen(new DialogueScreen(p))));
        // Cliente → servidor.
        r.playToServer(DialogueChoicePayload.TYPE, DialogueChoicePayload.STREAM_CODEC, DialogueChoicePayload::handle);
        r.playToServer(AlwaysLongPrefPacket.TYPE, AlwaysLongPrefPacket.STREAM_CODEC, AlwaysLongPrefPacket::handle);
        r.playToServer(VehicleControlPayload.TYPE, VehicleControlPayload.STREAM_CODEC, VehicleControlPayload::handle);
    }
}

package com.beltatix.zenkai;

import com.beltatix.zenkai.client.gui.screens.DialogueScreen;
import com.beltatix.zenkai.client.gui.screens.RaceSelectionScreen;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.combat.GuardSyncPacket;
import com.beltatix.zenkai.feature.combat.ParryCooldownPacket;
import com.beltatix.zenkai.feature.dialogue.DialogueChoicePayload;
import com.beltatix.zenkai.feature.dialogue.OpenDialoguePayload;
import com.beltatix.zenkai.feature.forms.FormDefSyncPacket;
import com.beltatix.zenkai.feature.ki.FlyThrustPacket;
import com.beltatix.zenkai.feature.ki.PowerPercentPacket;
import com.beltatix.zenkai.feature.ki.SetPowerPercentPacket;
import com.beltatix.zenkai.feature.party.PartySyncPacket;
import com.beltatix.zenkai.feature.player.PlayerFormSyncPacket;
import com.beltatix.zenkai.feature.player.PlayerStatsSyncPacket;
import com.beltatix.zenkai.feature.player.PlayerVisualSyncPacket;
import com.beltatix.zenkai.feature.race.body.BodyCatalogSyncPacket;
import com.beltatix.zenkai.feature.race.face.FaceCatalogSyncPacket;
import com.beltatix.zenkai.feature.rage.AlwaysLongPrefPacket;
import com.beltatix.zenkai.feature.rage.LongTransformPacket;
import com.beltatix.zenkai.feature.rage.RageChronicleRequestPacket;
import com.beltatix.zenkai.feature.rage.RageChronicleSyncPacket;
import com.beltatix.zenkai.feature.sense.DamageNumberPacket;
import com.beltatix.zenkai.feature.skills.ForgetSkillPacket;
import com.beltatix.zenkai.feature.skills.OverlayStateSyncPacket;
import com.beltatix.zenkai.feature.skills.SkillBuyPacket;
import com.beltatix.zenkai.feature.skills.SkillDefSyncPacket;
import com.beltatix.zenkai.feature.skills.SkillTogglePacket;
import com.beltatix.zenkai.feature.skilltree.SkillTreeBuyPacket;
import com.beltatix.zenkai.feature.skilltree.SkillTreeDataSyncPacket;
import com.beltatix.zenkai.feature.stats.ChooseRacePacket;
import com.beltatix.zenkai.feature.wishes.ClientCustomWishes;
import com.beltatix.zenkai.feature.wishes.CustomWishListPayload;
import com.beltatix.zenkai.network.ChooseStylePacket;
import com.beltatix.zenkai.network.OpenRaceSelectionPayload;
import com.beltatix.zenkai.network.vehicle.VehicleControlPayload;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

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
        ZenkaiDataAttachments.REGISTER.register(modBus);
        modBus.addListener(Zenkai::registerPayloads);
        LOGGER.info("[Zenkai] Mod cargado.");
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar("1");
        // Servidor → cliente.
        r.playToClient(GuardSyncPacket.TYPE, GuardSyncPacket.STREAM_CODEC, GuardSyncPacket::handle);
        r.playToClient(ParryCooldownPacket.TYPE, ParryCooldownPacket.STREAM_CODEC, ParryCooldownPacket::handle);
        r.playToClient(OverlayStateSyncPacket.TYPE, OverlayStateSyncPacket.STREAM_CODEC, OverlayStateSyncPacket::handle);
        r.playToClient(PlayerStatsSyncPacket.TYPE, PlayerStatsSyncPacket.STREAM_CODEC, PlayerStatsSyncPacket::handle);
        r.playToClient(PlayerFormSyncPacket.TYPE, PlayerFormSyncPacket.STREAM_CODEC, PlayerFormSyncPacket::handle);
        r.playToClient(PlayerVisualSyncPacket.TYPE, PlayerVisualSyncPacket.STREAM_CODEC, PlayerVisualSyncPacket::handle);
        r.playToClient(FormDefSyncPacket.TYPE, FormDefSyncPacket.STREAM_CODEC, FormDefSyncPacket::handle);
        r.playToClient(SkillDefSyncPacket.TYPE, SkillDefSyncPacket.STREAM_CODEC, SkillDefSyncPacket::handle);
        r.playToClient(BodyCatalogSyncPacket.TYPE, BodyCatalogSyncPacket.STREAM_CODEC, BodyCatalogSyncPacket::handle);
        r.playToClient(FaceCatalogSyncPacket.TYPE, FaceCatalogSyncPacket.STREAM_CODEC, FaceCatalogSyncPacket::handle);
        r.playToClient(SkillTreeDataSyncPacket.TYPE, SkillTreeDataSyncPacket.STREAM_CODEC, SkillTreeDataSyncPacket::handle);
        r.playToClient(RageChronicleSyncPacket.TYPE, RageChronicleSyncPacket.STREAM_CODEC, RageChronicleSyncPacket::handle);
        r.playToClient(LongTransformPacket.TYPE, LongTransformPacket.STREAM_CODEC, LongTransformPacket::handle);
        r.playToClient(DamageNumberPacket.TYPE, DamageNumberPacket.STREAM_CODEC, DamageNumberPacket::handle);
        r.playToClient(PartySyncPacket.TYPE, PartySyncPacket.STREAM_CODEC, PartySyncPacket::handle);
        r.playToClient(CustomWishListPayload.TYPE, CustomWishListPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientCustomWishes.apply(p)));
        r.playToClient(OpenRaceSelectionPayload.TYPE, OpenRaceSelectionPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> Minecraft.getInstance().setScreen(new RaceSelectionScreen())));
        r.playToClient(OpenDialoguePayload.TYPE, OpenDialoguePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> Minecraft.getInstance().setScreen(new DialogueScreen(p))));
        // Cliente → servidor.
        r.playToServer(DialogueChoicePayload.TYPE, DialogueChoicePayload.STREAM_CODEC, DialogueChoicePayload::handle);
        r.playToServer(AlwaysLongPrefPacket.TYPE, AlwaysLongPrefPacket.STREAM_CODEC, AlwaysLongPrefPacket::handle);
        r.playToServer(VehicleControlPayload.TYPE, VehicleControlPayload.STREAM_CODEC, VehicleControlPayload::handle);
        r.playToServer(ChooseRacePacket.TYPE, ChooseRacePacket.STREAM_CODEC, ChooseRacePacket::handle);
        r.playToServer(ChooseStylePacket.TYPE, ChooseStylePacket.STREAM_CODEC, ChooseStylePacket::handle);
        r.playToServer(SkillBuyPacket.TYPE, SkillBuyPacket.STREAM_CODEC, SkillBuyPacket::handle);
        r.playToServer(RageChronicleRequestPacket.TYPE, RageChronicleRequestPacket.STREAM_CODEC, RageChronicleRequestPacket::handle);
        r.playToServer(SkillTogglePacket.TYPE, SkillTogglePacket.STREAM_CODEC, SkillTogglePacket::handle);
        r.playToServer(ForgetSkillPacket.TYPE, ForgetSkillPacket.STREAM_CODEC, ForgetSkillPacket::handle);
        r.playToServer(SkillTreeBuyPacket.TYPE, SkillTreeBuyPacket.STREAM_CODEC, SkillTreeBuyPacket::handle);
        r.playToServer(FlyThrustPacket.TYPE, FlyThrustPacket.STREAM_CODEC, FlyThrustPacket::handle);
        r.playToServer(PowerPercentPacket.TYPE, PowerPercentPacket.STREAM_CODEC, PowerPercentPacket::handle);
        r.playToServer(SetPowerPercentPacket.TYPE, SetPowerPercentPacket.STREAM_CODEC, SetPowerPercentPacket::handle);
    }
}

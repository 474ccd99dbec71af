/*
 * Bootstraps the mod when the mod loader constructs it. The constructor registers the server and
 * client config specs and runs the game-rule setup. It then attaches the mod's deferred registers
 * to the mod event bus and subscribes registerPayloads for the later payload-registration event.
 * registerPayloads binds each network payload type to its stream codec and handler under one
 * protocol version: first the server-to-client payloads, then the client-to-server ones. Apart
 * from the two constants, nothing here keeps state past startup.
 */
package com.beltatix.zenkai;

import com.beltatix.zenkai.client.PayloadScreens;
import com.beltatix.zenkai.client.overlay.SenseKiClientState;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.blockentity.PieceConnectorBlockEntity;
import com.beltatix.zenkai.feature.advancement.ZenkaiTriggers;
import com.beltatix.zenkai.feature.combat.GuardSyncPacket;
import com.beltatix.zenkai.feature.combat.ParryCooldownPacket;
import com.beltatix.zenkai.feature.dialogue.DialogueChoicePayload;
import com.beltatix.zenkai.feature.dialogue.OpenDialoguePayload;
import com.beltatix.zenkai.feature.forms.FormDefSyncPacket;
import com.beltatix.zenkai.feature.ki.FlyAnimPacket;
import com.beltatix.zenkai.feature.ki.FlyThrustPacket;
import com.beltatix.zenkai.feature.ki.PowerPercentPacket;
import com.beltatix.zenkai.feature.ki.SetPowerPercentPacket;
import com.beltatix.zenkai.feature.party.PartyHudSelectionPacket;
import com.beltatix.zenkai.feature.party.PartySyncPacket;
import com.beltatix.zenkai.feature.party.PartyVitalsPacket;
import com.beltatix.zenkai.feature.player.PlayerFormSyncPacket;
import com.beltatix.zenkai.feature.player.PlayerStatsSyncPacket;
import com.beltatix.zenkai.feature.player.PlayerVisualSyncPacket;
import com.beltatix.zenkai.feature.race.body.BodyCatalogSyncPacket;
import com.beltatix.zenkai.feature.race.face.FaceCatalogSyncPacket;
import com.beltatix.zenkai.feature.race.hair.CustomHairLibraryPacket;
import com.beltatix.zenkai.feature.race.hair.CustomHairLibrarySyncPacket;
import com.beltatix.zenkai.feature.race.hair.HairCatalogSyncPacket;
import com.beltatix.zenkai.feature.rage.AlwaysLongPrefPacket;
import com.beltatix.zenkai.feature.rage.LongTransformPacket;
import com.beltatix.zenkai.feature.rage.RageChronicleRequestPacket;
import com.beltatix.zenkai.feature.rage.RageChronicleSyncPacket;
import com.beltatix.zenkai.feature.sense.DamageNumberPacket;
import com.beltatix.zenkai.feature.sense.SenseKiDataPacket;
import com.beltatix.zenkai.feature.skills.ForgetSkillPacket;
import com.beltatix.zenkai.feature.skills.OverlayStateSyncPacket;
import com.beltatix.zenkai.feature.skills.SkillBuyPacket;
import com.beltatix.zenkai.feature.skills.SkillDefSyncPacket;
import com.beltatix.zenkai.feature.skills.SkillTogglePacket;
import com.beltatix.zenkai.feature.skilltree.SkillTreeBuyPacket;
import com.beltatix.zenkai.feature.skilltree.SkillTreeDataSyncPacket;
import com.beltatix.zenkai.feature.spacepod.SpacePodLaunchPacket;
import com.beltatix.zenkai.feature.stats.ChooseRacePacket;
import com.beltatix.zenkai.feature.wishes.ClientCustomWishes;
import com.beltatix.zenkai.feature.wishes.CustomWishListPayload;
import com.beltatix.zenkai.feature.wishes.CustomWishPayload;
import com.beltatix.zenkai.feature.wishes.WishLegendaryPayload;
import com.beltatix.zenkai.feature.wishes.WishPotentialPayload;
import com.beltatix.zenkai.feature.wishes.WishScreenClosedPayload;
import com.beltatix.zenkai.network.ChooseStylePacket;
import com.beltatix.zenkai.network.OpenRaceSelectionPayload;
import com.beltatix.zenkai.network.SavePieceConnectorPayload;
import com.beltatix.zenkai.network.vehicle.VehicleControlPayload;
import com.beltatix.zenkai.registry.ModBlockEntities;
import com.beltatix.zenkai.registry.ModBlocks;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ModFluids;
import com.beltatix.zenkai.registry.ModItems;
import com.beltatix.zenkai.registry.ModParticles;
import com.beltatix.zenkai.registry.ModSounds;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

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
    /**
     * Named "Zenkai" rather than after the class, so log lines from anywhere in the mod share one
     * logger name and can be filtered together.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("Zenkai");

    /**
     * NeoForge injects both arguments: modBus is this mod's own event bus, and container is its
     * entry in the loader. The constructor runs on the client and on a dedicated server alike, so
     * every class it touches must load on both sides.
     */
    public Zenkai(IEventBus modBus, ModContainer container) {
        // A SERVER config belongs to the running server or world rather than to the installation,
        // so its values are only available once a server has started and loaded them.
        container.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        // A CLIENT config only exists on the physical client. Code reading ClientConfig values on
        // a dedicated server would get none.
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // Unlike the lines below, this is a direct call rather than a register attached to the
        // bus. Whatever it registers happens immediately during construction, not when registry
        // events fire later.
        com.beltatix.zenkai.registry.ModGameRules.register();
        // Attaching a deferred register only subscribes it to registry events. Its entries are
        // created when the event for their own registry fires, so the order of these attach calls
        // does not set the order in which different registries are filled.
        ZenkaiDataAttachments.REGISTER.register(modBus);
        com.beltatix.zenkai.registry.ModDataComponents.REGISTER.register(modBus);
        // Fluid types and fluids live in two separate registries, so each needs its own deferred
        // register attached to the bus.
        ModFluids.FLUID_TYPES.register(modBus);
        ModFluids.FLUIDS.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        // Runs during construction, before any registry event has fired, so anything it adds to
        // ITEMS is still accepted. Adding entries to a deferred register after its registry event
        // has fired is rejected.
        ModItems.registerBlockItems();
        // Attached after registerBlockItems so the block items created from the BLOCKS entries are
        // already queued in ITEMS when the item registry event arrives.
        ModItems.ITEMS.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        // Lives under the client.gui package but is attached on both sides. Menu types must exist
        // on the server too, because the server opens menus and tells the client which type to
        // show.
        com.beltatix.zenkai.client.gui.ModMenuTypes.MENUS.register(modBus);
        ModParticles.PARTICLES.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        // Block entity types reference blocks by their deferred holders, so they resolve correctly
        // as long as BLOCKS is attached to this same bus.
        ModBlockEntities.REGISTER.register(modBus);
        com.beltatix.zenkai.registry.ModConfiguredFeatures.FEATURES.register(modBus);
        // Structure types and structure piece types are separate registries, hence the two
        // separate attach calls here and on the next line.
        com.beltatix.zenkai.registry.ModStructures.STRUCTURE_TYPES.register(modBus);
        com.beltatix.zenkai.registry.ModStructures.PIECES.register(modBus);
        // Advancement criteria triggers must be registered before advancement data is loaded,
        // which this guarantees by attaching during construction.
        ZenkaiTriggers.TRIGGERS.register(modBus);
        // The payload event fires on the mod bus after construction. Registering payloads directly
        // here instead would find no registrar available.
        modBus.addListener(Zenkai::registerPayloads);
        // Logs only after every register and listener above has been attached without throwing.
        LOGGER.info("[Zenkai] Mod cargado.");
    }

    /**
     * Called once by the mod bus while the network is set up. Every payload that either side sends
     * must be registered here, or sending it fails because no codec is known for its type.
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The string is this mod's network protocol version. NeoForge compares it between client
        // and server when they connect and refuses the connection on mismatch. Change it whenever
        // any codec below changes its wire format, so old and new builds cannot pair up.
        PayloadRegistrar r = event.registrar("1");
        // Servidor → cliente.
        r.playToClient(GuardSyncPacket.TYPE, GuardSyncPacket.STREAM_CODEC, GuardSyncPacket::handle);
        // playToClient payloads travel only from server to client during play. The third argument
        // is the handler that runs on the receiving client when one arrives.
        r.playToClient(com.beltatix.zenkai.feature.combat.DashAnimPacket.TYPE, com.beltatix.zenkai.feature.combat.DashAnimPacket.STREAM_CODEC, com.beltatix.zenkai.feature.combat.DashAnimPacket::handle);
        r.playToClient(ParryCooldownPacket.TYPE, ParryCooldownPacket.STREAM_CODEC, ParryCooldownPacket::handle);
        // Each TYPE may be registered only once in this method. Registering the same id twice,
        // even in both directions, fails while the network is being set up.
        r.playToClient(OverlayStateSyncPacket.TYPE, OverlayStateSyncPacket.STREAM_CODEC, OverlayStateSyncPacket::handle);
        r.playToClient(PlayerStatsSyncPacket.TYPE, PlayerStatsSyncPacket.STREAM_CODEC, PlayerStatsSyncPacket::handle);
        r.playToClient(PlayerFormSyncPacket.TYPE, PlayerFormSyncPacket.STREAM_CODEC, PlayerFormSyncPacket::handle);
        r.playToClient(PlayerVisualSyncPacket.TYPE, PlayerVisualSyncPacket.STREAM_CODEC, PlayerVisualSyncPacket::handle);
        // The form, skill and catalog sync payloads on this and the following lines all carry data
        // the server holds and pushes to clients, which cannot load or decide it for themselves.
        r.playToClient(FormDefSyncPacket.TYPE, FormDefSyncPacket.STREAM_CODEC, FormDefSyncPacket::handle);
        r.playToClient(SkillDefSyncPacket.TYPE, SkillDefSyncPacket.STREAM_CODEC, SkillDefSyncPacket::handle);
        r.playToClient(com.beltatix.zenkai.feature.generator.GeneratorFuelsSyncPacket.TYPE, com.beltatix.zenkai.feature.generator.GeneratorFuelsSyncPacket.STREAM_CODEC, com.beltatix.zenkai.feature.generator.GeneratorFuelsSyncPacket::handle);
        r.playToClient(BodyCatalogSyncPacket.TYPE, BodyCatalogSyncPacket.STREAM_CODEC, BodyCatalogSyncPacket::handle);
        r.playToClient(FaceCatalogSyncPacket.TYPE, FaceCatalogSyncPacket.STREAM_CODEC, FaceCatalogSyncPacket::handle);
        r.playToClient(HairCatalogSyncPacket.TYPE, HairCatalogSyncPacket.STREAM_CODEC, HairCatalogSyncPacket::handle);
        r.playToClient(CustomHairLibrarySyncPacket.TYPE, CustomHairLibrarySyncPacket.STREAM_CODEC, CustomHairLibrarySyncPacket::handle);
        r.playToClient(SkillTreeDataSyncPacket.TYPE, SkillTreeDataSyncPacket.STREAM_CODEC, SkillTreeDataSyncPacket::handle);
        r.playToClient(RageChronicleSyncPacket.TYPE, RageChronicleSyncPacket.STREAM_CODEC, RageChronicleSyncPacket::handle);
        r.playToClient(LongTransformPacket.TYPE, LongTransformPacket.STREAM_CODEC, LongTransformPacket::handle);
        r.playToClient(com.beltatix.zenkai.feature.rage.LongTransformCancelPacket.TYPE, com.beltatix.zenkai.feature.rage.LongTransformCancelPacket.STREAM_CODEC, com.beltatix.zenkai.feature.rage.LongTransformCancelPacket::handle);
        r.playToClient(com.beltatix.zenkai.feature.technique.KiExplosionFxPacket.TYPE, com.beltatix.zenkai.feature.technique.KiExplosionFxPacket.STREAM_CODEC, com.beltatix.zenkai.feature.technique.KiExplosionFxPacket::handle);
        r.playToClient(com.beltatix.zenkai.feature.technique.SwordFxPacket.TYPE, com.beltatix.zenkai.feature.technique.SwordFxPacket.STREAM_CODEC, com.beltatix.zenkai.feature.technique.SwordFxPacket::handle);
        // The handler is the payload's own static handle method, taking the decoded payload and
        // its context. This same shape is used by most lines here.
        r.playToClient(DamageNumberPacket.TYPE, DamageNumberPacket.STREAM_CODEC, DamageNumberPacket::handle);
        r.playToClient(PartySyncPacket.TYPE, PartySyncPacket.STREAM_CODEC, PartySyncPacket::handle);
        r.playToClient(PartyVitalsPacket.TYPE, PartyVitalsPacket.STREAM_CODEC, PartyVitalsPacket::handle);
        // Rather than a handle method on the payload, this binds a lambda that passes the decoded
        // payload to SenseKiClientState. ctx.enqueueWork schedules the call on the client's main
        // thread, where client state and the level are touched.
        r.playToClient(SenseKiDataPacket.TYPE, SenseKiDataPacket.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> SenseKiClientState.onData(p)));
        r.playToClient(com.beltatix.zenkai.feature.technique.clash.ClashStartPacket.TYPE, com.beltatix.zenkai.feature.technique.clash.ClashStartPacket.STREAM_CODEC, com.beltatix.zenkai.feature.technique.clash.ClashStartPacket::handle);
        r.playToClient(com.beltatix.zenkai.feature.technique.clash.ClashRosterPacket.TYPE, com.beltatix.zenkai.feature.technique.clash.ClashRosterPacket.STREAM_CODEC, com.beltatix.zenkai.feature.technique.clash.ClashRosterPacket::handle);
        r.playToClient(com.beltatix.zenkai.feature.technique.clash.ClashResultPacket.TYPE, com.beltatix.zenkai.feature.technique.clash.ClashResultPacket.STREAM_CODEC, com.beltatix.zenkai.feature.technique.clash.ClashResultPacket::handle);
        r.playToClient(com.beltatix.zenkai.feature.kiweapon.KiWeaponSyncPacket.TYPE, com.beltatix.zenkai.feature.kiweapon.KiWeaponSyncPacket.STREAM_CODEC, com.beltatix.zenkai.feature.kiweapon.KiWeaponSyncPacket::handle);
        r.playToClient(com.beltatix.zenkai.feature.sense.LockOnAlertPacket.TYPE, com.beltatix.zenkai.feature.sense.LockOnAlertPacket.STREAM_CODEC, com.beltatix.zenkai.feature.sense.LockOnAlertPacket::handle);
        r.playToClient(com.beltatix.zenkai.feature.skills.UiDodgeAnimPacket.TYPE, com.beltatix.zenkai.feature.skills.UiDodgeAnimPacket.STREAM_CODEC, com.beltatix.zenkai.feature.skills.UiDodgeAnimPacket::handle);
        // Same wrapping as above: the wish list is applied through ClientCustomWishes on the main
        // thread instead of in a handle method of the payload.
        r.playToClient(CustomWishListPayload.TYPE, CustomWishListPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientCustomWishes.apply(p)));
        // The payload carries nothing the screen needs, so p is ignored. Because the screen call
        // sits inside the handler lambda, PayloadScreens is first loaded only when such a packet
        // is actually handled.
        r.playToClient(OpenRaceSelectionPayload.TYPE, OpenRaceSelectionPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(PayloadScreens::raceSelection));
        // Unlike the race screen, the dialogue screen receives the payload itself, so its contents
        // decide what is shown.
        r.playToClient(OpenDialoguePayload.TYPE, OpenDialoguePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> PayloadScreens.dialogue(p)));
        r.playToClient(com.beltatix.zenkai.feature.wishes.OpenWishScreenPayload.TYPE, com.beltatix.zenkai.feature.wishes.OpenWishScreenPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(PayloadScreens::wish));
        // Not a screen opener: the handler tells WishScreenWatcher, whose onDragonLeft is run on
        // the main thread like the screen calls around it.
        r.playToClient(com.beltatix.zenkai.feature.wishes.WishDragonLeftPayload.TYPE, com.beltatix.zenkai.feature.wishes.WishDragonLeftPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(com.beltatix.zenkai.client.WishScreenWatcher::onDragonLeft));
        r.playToClient(com.beltatix.zenkai.feature.spacepod.OpenGalacticMenuPayload.TYPE, com.beltatix.zenkai.feature.spacepod.OpenGalacticMenuPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(PayloadScreens::galacticMenu));
        // The piece connector screen gets the payload. The matching save travels back through
        // SavePieceConnectorPayload, registered among the client-to-server payloads below.
        r.playToClient(com.beltatix.zenkai.network.OpenPieceConnectorPayload.TYPE, com.beltatix.zenkai.network.OpenPieceConnectorPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> PayloadScreens.pieceConnector(p)));
        r.playToClient(com.beltatix.zenkai.feature.combat.ParryAnimPacket.TYPE, com.beltatix.zenkai.feature.combat.ParryAnimPacket.STREAM_CODEC, com.beltatix.zenkai.feature.combat.ParryAnimPacket::handle);
        // The payload type here is a nested Sync record inside a server-side state class, so
        // moving or renaming that outer class changes this reference too.
        r.playToClient(com.beltatix.zenkai.feature.ki.FlyAnimServerState.Sync.TYPE, com.beltatix.zenkai.feature.ki.FlyAnimServerState.Sync.STREAM_CODEC, com.beltatix.zenkai.feature.ki.FlyAnimServerState.Sync::handle);
        r.playToClient(com.beltatix.zenkai.feature.combat.BlockingSyncPacket.TYPE, com.beltatix.zenkai.feature.combat.BlockingSyncPacket.STREAM_CODEC, com.beltatix.zenkai.feature.combat.BlockingSyncPacket::handle);
        r.playToClient(com.beltatix.zenkai.feature.player.death.CarriedBodySyncPacket.TYPE, com.beltatix.zenkai.feature.player.death.CarriedBodySyncPacket.STREAM_CODEC, com.beltatix.zenkai.feature.player.death.CarriedBodySyncPacket::handle);
        r.playToClient(com.beltatix.zenkai.feature.combat.BasicStrikeAnimPacket.TYPE, com.beltatix.zenkai.feature.combat.BasicStrikeAnimPacket.STREAM_CODEC, com.beltatix.zenkai.feature.combat.BasicStrikeAnimPacket::handle);
        r.playToClient(com.beltatix.zenkai.feature.combat.GrabStatePacket.TYPE, com.beltatix.zenkai.feature.combat.GrabStatePacket.STREAM_CODEC, com.beltatix.zenkai.feature.combat.GrabStatePacket::handle);
        r.playToClient(com.beltatix.zenkai.feature.combat.StunSyncPacket.TYPE, com.beltatix.zenkai.feature.combat.StunSyncPacket.STREAM_CODEC, com.beltatix.zenkai.feature.combat.StunSyncPacket::handle);
        // Another nested Sync record, this one from the action state server class, bound the same
        // way as the fly animation sync above.
        r.playToClient(com.beltatix.zenkai.feature.action.ActionStateServer.Sync.TYPE, com.beltatix.zenkai.feature.action.ActionStateServer.Sync.STREAM_CODEC, com.beltatix.zenkai.feature.action.ActionStateServer.Sync::handle);
        r.playToClient(com.beltatix.zenkai.network.OpenMasterPayload.TYPE, com.beltatix.zenkai.network.OpenMasterPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> PayloadScreens.master(p)));
        // Last client-bound payload. Every line from here on runs the other way, with handlers on
        // the server.
        r.playToClient(com.beltatix.zenkai.feature.training.TrainingResultPacket.TYPE, com.beltatix.zenkai.feature.training.TrainingResultPacket.STREAM_CODEC, com.beltatix.zenkai.feature.training.TrainingResultPacket::handle);
        // Cliente → servidor.
        r.playToServer(com.beltatix.zenkai.feature.sense.LockOnPacket.TYPE, com.beltatix.zenkai.feature.sense.LockOnPacket.STREAM_CODEC, com.beltatix.zenkai.feature.sense.LockOnPacket::handle);
        // playToServer payloads are accepted only from a client, and their handlers run on the
        // server. Anything they carry comes from the client and has to be checked there before
        // use.
        r.playToServer(com.beltatix.zenkai.feature.forms.TransformPacket.TYPE, com.beltatix.zenkai.feature.forms.TransformPacket.STREAM_CODEC, com.beltatix.zenkai.feature.forms.TransformPacket::handle);
        // Pick is nested in TransformPacket but is a separate payload type with its own TYPE and
        // codec. It needs its own registration even though its outer class is registered on the
        // line above.
        r.playToServer(com.beltatix.zenkai.feature.forms.TransformPacket.Pick.TYPE, com.beltatix.zenkai.feature.forms.TransformPacket.Pick.STREAM_CODEC, com.beltatix.zenkai.feature.forms.TransformPacket.Pick::handle);
        r.playToServer(com.beltatix.zenkai.feature.technique.TechniqueSavePacket.TYPE, com.beltatix.zenkai.feature.technique.TechniqueSavePacket.STREAM_CODEC, com.beltatix.zenkai.feature.technique.TechniqueSavePacket::handle);
        r.playToServer(com.beltatix.zenkai.feature.party.PartyActionPacket.TYPE, com.beltatix.zenkai.feature.party.PartyActionPacket.STREAM_CODEC, com.beltatix.zenkai.feature.party.PartyActionPacket::handle);
        r.playToServer(com.beltatix.zenkai.feature.teleport.InstantTransmissionPacket.TYPE, com.beltatix.zenkai.feature.teleport.InstantTransmissionPacket.STREAM_CODEC, com.beltatix.zenkai.feature.teleport.InstantTransmissionPacket::handle);
        r.playToServer(com.beltatix.zenkai.feature.training.TrainingPacket.TYPE, com.beltatix.zenkai.feature.training.TrainingPacket.STREAM_CODEC, com.beltatix.zenkai.feature.training.TrainingPacket::handle);
        r.playToServer(com.beltatix.zenkai.feature.combat.ParryPacket.TYPE, com.beltatix.zenkai.feature.combat.ParryPacket.STREAM_CODEC, com.beltatix.zenkai.feature.combat.ParryPacket::handle);
        r.playToServer(com.beltatix.zenkai.feature.combat.ParryPrefPacket.TYPE, com.beltatix.zenkai.feature.combat.ParryPrefPacket.STREAM_CODEC, com.beltatix.zenkai.feature.combat.ParryPrefPacket::handle);
        r.playToServer(com.beltatix.zenkai.feature.combat.BasicStrikePacket.TYPE, com.beltatix.zenkai.feature.combat.BasicStrikePacket.STREAM_CODEC, com.beltatix.zenkai.feature.combat.BasicStrikePacket::handle);
        r.playToServer(com.beltatix.zenkai.feature.combat.GrabEscapePressPacket.TYPE, com.beltatix.zenkai.feature.combat.GrabEscapePressPacket.STREAM_CODEC, com.beltatix.zenkai.feature.combat.GrabEscapePressPacket::handle);
        r.playToServer(com.beltatix.zenkai.feature.combat.CombatModePacket.TYPE, com.beltatix.zenkai.feature.combat.CombatModePacket.STREAM_CODEC, com.beltatix.zenkai.feature.combat.CombatModePacket::handle);
        r.playToServer(com.beltatix.zenkai.feature.combat.DashPacket.TYPE, com.beltatix.zenkai.feature.combat.DashPacket.STREAM_CODEC, com.beltatix.zenkai.feature.combat.DashPacket::handle);
        r.playToServer(com.beltatix.zenkai.feature.sense.ScouterTintPacket.TYPE, com.beltatix.zenkai.feature.sense.ScouterTintPacket.STREAM_CODEC, com.beltatix.zenkai.feature.sense.ScouterTintPacket::handle);
        r.playToServer(DialogueChoicePayload.TYPE, DialogueChoicePayload.STREAM_CODEC, DialogueChoicePayload::handle);
        r.playToServer(AlwaysLongPrefPacket.TYPE, AlwaysLongPrefPacket.STREAM_CODEC, AlwaysLongPrefPacket::handle);
        // Vehicle control input is bound like the rest, through the payload's own static handle
        // method.
        r.playToServer(VehicleControlPayload.TYPE, VehicleControlPayload.STREAM_CODEC, VehicleControlPayload::handle);
        r.playToServer(CustomWishPayload.TYPE, CustomWishPayload.STREAM_CODEC, CustomWishPayload::handle);
        // These two wish payloads are handled by a nested Handler class instead of a handle method
        // on the payload, so the method reference names Handler.
        r.playToServer(WishLegendaryPayload.TYPE, WishLegendaryPayload.STREAM_CODEC, WishLegendaryPayload.Handler::handle);
        r.playToServer(WishPotentialPayload.TYPE, WishPotentialPayload.STREAM_CODEC, WishPotentialPayload.Handler::handle);
        r.playToServer(com.beltatix.zenkai.feature.wishes.WishImmortalPayload.TYPE, com.beltatix.zenkai.feature.wishes.WishImmortalPayload.STREAM_CODEC, com.beltatix.zenkai.feature.wishes.WishImmortalPayload::handle);
        r.playToServer(com.beltatix.zenkai.feature.wishes.WishTrainingPointsPayload.TYPE, com.beltatix.zenkai.feature.wishes.WishTrainingPointsPayload.STREAM_CODEC, com.beltatix.zenkai.feature.wishes.WishTrainingPointsPayload::handle);
        r.playToServer(com.beltatix.zenkai.feature.wishes.WishRevivePlayerPayload.TYPE, com.beltatix.zenkai.feature.wishes.WishRevivePlayerPayload.STREAM_CODEC, com.beltatix.zenkai.feature.wishes.WishRevivePlayerPayload::handle);
        r.playToServer(com.beltatix.zenkai.feature.wishes.WishRevivePetPayload.TYPE, com.beltatix.zenkai.feature.wishes.WishRevivePetPayload.STREAM_CODEC, com.beltatix.zenkai.feature.wishes.WishRevivePetPayload::handle);
        r.playToServer(com.beltatix.zenkai.feature.wishes.WishEnchantVillagerPayload.TYPE, com.beltatix.zenkai.feature.wishes.WishEnchantVillagerPayload.STREAM_CODEC, com.beltatix.zenkai.feature.wishes.WishEnchantVillagerPayload::handle);
        r.playToServer(com.beltatix.zenkai.feature.wishes.WishStackPayload.TYPE, com.beltatix.zenkai.feature.wishes.WishStackPayload.STREAM_CODEC, com.beltatix.zenkai.feature.wishes.WishStackPayload::handle);
        r.playToServer(WishScreenClosedPayload.TYPE, WishScreenClosedPayload.STREAM_CODEC, WishScreenClosedPayload::handle);
        r.playToServer(SpacePodLaunchPacket.TYPE, SpacePodLaunchPacket.STREAM_CODEC, SpacePodLaunchPacket::handle);
        // The only payload whose handler lives in a block entity class rather than the payload:
        // PieceConnectorBlockEntity.handleSave receives the decoded SavePieceConnectorPayload and
        // its context.
        r.playToServer(SavePieceConnectorPayload.TYPE, SavePieceConnectorPayload.STREAM_CODEC, PieceConnectorBlockEntity::handleSave);
        // Race and style choices, the custom hair library, skill buying, toggling and forgetting,
        // and skill tree buys on the lines below all go from the client to the server.
        r.playToServer(ChooseRacePacket.TYPE, ChooseRacePacket.STREAM_CODEC, ChooseRacePacket::handle);
        r.playToServer(CustomHairLibraryPacket.TYPE, CustomHairLibraryPacket.STREAM_CODEC, CustomHairLibraryPacket::handle);
        r.playToServer(ChooseStylePacket.TYPE, ChooseStylePacket.STREAM_CODEC, ChooseStylePacket::handle);
        r.playToServer(SkillBuyPacket.TYPE, SkillBuyPacket.STREAM_CODEC, SkillBuyPacket::handle);
        r.playToServer(RageChronicleRequestPacket.TYPE, RageChronicleRequestPacket.STREAM_CODEC, RageChronicleRequestPacket::handle);
        r.playToServer(SkillTogglePacket.TYPE, SkillTogglePacket.STREAM_CODEC, SkillTogglePacket::handle);
        r.playToServer(ForgetSkillPacket.TYPE, ForgetSkillPacket.STREAM_CODEC, ForgetSkillPacket::handle);
        r.playToServer(SkillTreeBuyPacket.TYPE, SkillTreeBuyPacket.STREAM_CODEC, SkillTreeBuyPacket::handle);
        r.playToServer(com.beltatix.zenkai.feature.player.VisualCosmeticPacket.TYPE, com.beltatix.zenkai.feature.player.VisualCosmeticPacket.STREAM_CODEC, com.beltatix.zenkai.feature.player.VisualCosmeticPacket::handle);
        r.playToServer(com.beltatix.zenkai.feature.stats.SpendTpPacket.TYPE, com.beltatix.zenkai.feature.stats.SpendTpPacket.STREAM_CODEC, com.beltatix.zenkai.feature.stats.SpendTpPacket::handle);
        // FlyThrustPacket and FlyAnimPacket are registered only toward the server. The server's
        // answer to other clients travels separately, as the fly animation Sync payload registered
        // among the client-bound ones above.
        r.playToServer(FlyThrustPacket.TYPE, FlyThrustPacket.STREAM_CODEC, FlyThrustPacket::handle);
        r.playToServer(FlyAnimPacket.TYPE, FlyAnimPacket.STREAM_CODEC, FlyAnimPacket::handle);
        r.playToServer(com.beltatix.zenkai.feature.ki.FlyTogglePacket.TYPE, com.beltatix.zenkai.feature.ki.FlyTogglePacket.STREAM_CODEC, com.beltatix.zenkai.feature.ki.FlyTogglePacket::handle);
        // Two separate payload types share the power percent feature, PowerPercentPacket and
        // SetPowerPercentPacket, and each needs its own registration.
        r.playToServer(PowerPercentPacket.TYPE, PowerPercentPacket.STREAM_CODEC, PowerPercentPacket::handle);
        r.playToServer(SetPowerPercentPacket.TYPE, SetPowerPercentPacket.STREAM_CODEC, SetPowerPercentPacket::handle);
        r.playToServer(PartyHudSelectionPacket.TYPE, PartyHudSelectionPacket.STREAM_CODEC, PartyHudSelectionPacket::handle);
        // Join and press are the client's inputs to a clash. The clash start, roster and result
        // payloads registered earlier carry the server's side back to clients.
        r.playToServer(com.beltatix.zenkai.feature.technique.clash.ClashJoinPacket.TYPE, com.beltatix.zenkai.feature.technique.clash.ClashJoinPacket.STREAM_CODEC, com.beltatix.zenkai.feature.technique.clash.ClashJoinPacket::handle);
        r.playToServer(com.beltatix.zenkai.feature.technique.clash.ClashPressPacket.TYPE, com.beltatix.zenkai.feature.technique.clash.ClashPressPacket.STREAM_CODEC, com.beltatix.zenkai.feature.technique.clash.ClashPressPacket::handle);
        r.playToServer(com.beltatix.zenkai.feature.technique.PhysicalChargePacket.TYPE, com.beltatix.zenkai.feature.technique.PhysicalChargePacket.STREAM_CODEC, com.beltatix.zenkai.feature.technique.PhysicalChargePacket::handle);
        // GuardPacket and ChargePacket are nested in KiCombatServer, and FirePacket two lines down
        // is nested in PhysicalCombatServer. Each is its own payload type even though several
        // share an outer class.
        r.playToServer(com.beltatix.zenkai.feature.technique.KiCombatServer.GuardPacket.TYPE, com.beltatix.zenkai.feature.technique.KiCombatServer.GuardPacket.STREAM_CODEC, com.beltatix.zenkai.feature.technique.KiCombatServer.GuardPacket::handle);
        r.playToServer(com.beltatix.zenkai.feature.technique.KiCombatServer.ChargePacket.TYPE, com.beltatix.zenkai.feature.technique.KiCombatServer.ChargePacket.STREAM_CODEC, com.beltatix.zenkai.feature.technique.KiCombatServer.ChargePacket::handle);
        r.playToServer(com.beltatix.zenkai.feature.technique.PhysicalCombatServer.FirePacket.TYPE, com.beltatix.zenkai.feature.technique.PhysicalCombatServer.FirePacket.STREAM_CODEC, com.beltatix.zenkai.feature.technique.PhysicalCombatServer.FirePacket::handle);
        // Last registration. A new payload in either direction goes in this method, with a TYPE
        // not used by any line above.
        r.playToServer(com.beltatix.zenkai.feature.master.MasterPurchasePacket.TYPE, com.beltatix.zenkai.feature.master.MasterPurchasePacket.STREAM_CODEC, com.beltatix.zenkai.feature.master.MasterPurchasePacket::handle);
    }
}

/*
 * Carries a client's request to import a pasted hair code into their custom library or to drop an
 * entry, and applies it on the server thread. handle reads the player's visual and stats
 * attachments and then takes one of two paths. Imports go through tryAdd, where the config flag
 * and the race's hair options are checked before CustomHairLibrary.prepare validates the code and
 * builds the entry. Removals go through remove, which reconciles the worn style if that entry was
 * in use. Either way, the sender then gets the library back in a CustomHairLibrarySyncPacket.
 */
package com.beltatix.zenkai.feature.race.hair;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.hair.strand.HairCodeException;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client &rarr; server: import a custom hair code into the library, or remove one by id.
 *
 * <p>The import path validates: feature enabled, race has hair at all, capacity, and the code really
 * is a loadable sheet.
 */
public record CustomHairLibraryPacket(boolean add, String name, String code) implements CustomPacketPayload {

    public static final Type<CustomHairLibraryPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "custom_hair_library"));

    public static final StreamCodec<FriendlyByteBuf, CustomHairLibraryPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeBoolean(p.add);
                        // The name is capped at 128 characters on the wire; cleanName later cuts
                        // it down to MAX_NAME_LENGTH (32).
                        buf.writeUtf(p.name, 128);
                        // The wire cap is 64 characters above MAX_CODE_LENGTH, so whitespace can
                        // travel along. The binding length check is in prepare, after whitespace
                        // is stripped. The decoder below must use the same limits.
                        buf.writeUtf(p.code, CustomHairLibrary.MAX_CODE_LENGTH + 64);
                    },
                    buf -> new CustomHairLibraryPacket(buf.readBoolean(), buf.readUtf(128), buf.readUtf(CustomHairLibrary.MAX_CODE_LENGTH + 64)));

    public static CustomHairLibraryPacket add(String name, String code) {
        return new CustomHairLibraryPacket(true, name, code);
    }

    public static CustomHairLibraryPacket remove(String id) {
        // A removal reuses the code field to carry the entry id and sends an empty name.
        return new CustomHairLibraryPacket(false, "", id);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CustomHairLibraryPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // Nothing is done, not even the library resync, unless the sender is a ServerPlayer.
            if (!(player instanceof ServerPlayer sp)) return;

            var visual = sp.getData(ZenkaiDataAttachments.PLAYER_VISUAL.get());
            var stats = sp.getData(ZenkaiDataAttachments.PLAYER_STATS.get());
            var race = stats.getRace();

            if (pkt.add) {
                try {
                    // Every rejection arrives as a HairCodeException, and its component is shown
                    // to the player in the action bar instead of the confirmation.
                    var entry = tryAdd(visual, race, ServerConfig.allowCustomHair(), pkt.name, pkt.code);
                    sp.displayClientMessage(Component.translatable("zenkai.hair_library.added", entry.name()), true);
                } catch (HairCodeException ex) {
                    sp.displayClientMessage(ex.component(), true);
                }
            } else if (remove(visual, race, pkt.code)) {
                // The worn style was removed and reconciled; tell everyone who can see them.
                PlayerLifeCycle.syncVisualToTrackersAndSelf(sp);
            }

            // Send the (possibly unchanged) library back to the sender.
            PacketDistributor.sendToPlayer(sp, new CustomHairLibrarySyncPacket(visual.getCustomHairs()));
        });
    }

    /** Validates a code and adds it to the library. */
    public static CustomHairLibrary.Entry tryAdd(PlayerVisualAttachment visual,
            Race race, boolean featureEnabled, String name, String code) throws HairCodeException {
        // The checks run in a fixed order: if the feature is off, the player sees "disabled" even
        // when their race has no hair.
        if (!featureEnabled) {
            throw new HairCodeException("disabled");
        }
        if (HairCatalog.options(race).isEmpty()) {
            throw new HairCodeException("no_hair_race");
        }
        // prepare throws before addCustomHair runs, so a rejected code (empty, too long,
        // duplicate, library full, undecodable) leaves the library unchanged.
        var entry = CustomHairLibrary.prepare(visual.getCustomHairs(), name, code);
        visual.addCustomHair(entry);
        return entry;
    }

    /** Forgets an entry, reconciling the style if it was worn. @return whether the removed entry was worn */
    public static boolean remove(com.beltatix.zenkai.feature.player.PlayerVisualAttachment visual,
            Race race, String id) {
        // This is read before removeCustomHair, so the comparison sees the library as it stood.
        boolean wasActive = visual.activeCustomHair() != null && visual.activeCustomHair().id().equals(id);
        // An unknown id returns false with nothing reconciled; handle then skips the tracker sync
        // but still resends the library.
        if (!visual.removeCustomHair(id)) return false;
        // Only a removed worn entry triggers reconcile, which moves a custom style that is no
        // longer allowed to the race's default or to no hair.
        if (wasActive) HairCatalog.reconcile(race, visual);
        return wasActive;
    }
}

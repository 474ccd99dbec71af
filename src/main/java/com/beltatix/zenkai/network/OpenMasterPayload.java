package com.beltatix.zenkai.network;

import com.beltatix.zenkai.feature.master.MasterService;
import com.beltatix.zenkai.feature.master.MasterServices;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * S2C: abre el menú de un maestro con sus opciones tal como las ve este jugador. {@code entityId}
 * es el NPC que lo abrió (-1 = ninguno).
 */
public record OpenMasterPayload(String masterId, int entityId, List<ServiceEntry> services) implements CustomPacketPayload {

    /** Una opción del menú: id, texto, si se puede elegir ahora y su información extra. */
    public record ServiceEntry(String id, String label, boolean available, String tooltip) {}

    public static final Type<OpenMasterPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "open_master"));

    public static final StreamCodec<FriendlyByteBuf, OpenMasterPayload> STREAM_CODEC = StreamCodec.of(
            OpenMasterPayload::encode, OpenMasterPayload::decode);

    private static void encode(FriendlyByteBuf buf, OpenMasterPayload p) {
        buf.writeUtf(p.masterId());
        buf.writeVarInt(p.entityId());
        buf.writeVarInt(p.services().size());
        for (ServiceEntry e : p.services()) {
            buf.writeUtf(e.id());
            buf.writeUtf(e.label());
            buf.writeBoolean(e.available());
            buf.writeUtf(e.tooltip());
        }
    }

    private static OpenMasterPayload decode(FriendlyByteBuf buf) {
        String master = buf.readUtf();
        int entity = buf.readVarInt();
        int n = buf.readVarInt();
        List<ServiceEntry> list = new ArrayList<>();
        for (int i = 0; i < n; i++) list.add(new ServiceEntry(buf.readUtf(), buf.readUtf(), buf.readBoolean(), buf.readUtf()));
        return new OpenMasterPayload(master, entity, list);
    }

    /** El menú del maestro para este jugador, con sus servicios ({@link MasterServices}). */
    public static OpenMasterPayload of(ServerPlayer sp, String masterId, int entityId) {
        List<ServiceEntry> list = new ArrayList<>();
        for (MasterService s : MasterServices.forMaster(masterId)) {
            list.add(new ServiceEntry(s.id(), s.label(sp).getString(), s.available(sp), s.tooltip(sp).getString()));
        }
        return new OpenMasterPayload(masterId, entityId, list);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}

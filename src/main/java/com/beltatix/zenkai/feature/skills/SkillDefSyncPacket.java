/*
 * Carries the skill JSON text, keyed by file id, from server to client. It reuses the form
 * packet's raw-map codec, and on arrival it rebuilds the client's skill table through the same
 * parser the server uses, so both sides hold the same definitions.
 */
package com.beltatix.zenkai.feature.skills;

import com.beltatix.zenkai.feature.forms.FormDefSyncPacket;

import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/** Servidor → cliente: los JSON crudos de las skills, por id de archivo. */
public record SkillDefSyncPacket(Map<ResourceLocation, String> raw) implements CustomPacketPayload {

    public static final Type<SkillDefSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "skill_def_sync"));

    public static final StreamCodec<FriendlyByteBuf, SkillDefSyncPacket> STREAM_CODEC =
            FormDefSyncPacket.RAW_CODEC.map(SkillDefSyncPacket::new, SkillDefSyncPacket::raw);

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SkillDefSyncPacket pkt, IPayloadContext ctx) {
        // The work is queued on the main thread, so the tables SkillDef reads are replaced there;
        // an entry that fails to parse is logged and dropped.
        ctx.enqueueWork(() -> SkillDef.replaceAllFromRaw(pkt.raw()));
    }
}

/*
 * Client-to-server payload that carries a slot index and an edited ki technique as NBT. The
 * handler queues the save on the server thread. The save checks the slot, the unlocked family and
 * the stripped name, stores a rebuilt copy and syncs the player.
 */
package com.beltatix.zenkai.feature.technique;

import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S: guarda la técnica de ki editada en su ranura. Solo con una familia desbloqueada y un nombre
 * no vacío; el tamaño lo acota {@link KiTechnique}.
 */
public record TechniqueSavePacket(int slot, KiTechnique technique) implements CustomPacketPayload {

    public static final int MAX_NAME = 24;

    public static final Type<TechniqueSavePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "technique_save"));

    public static final StreamCodec<FriendlyByteBuf, TechniqueSavePacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeVarInt(p.slot()); buf.writeNbt(p.technique().save()); },
            buf -> new TechniqueSavePacket(buf.readVarInt(), KiTechnique.load(buf.readNbt())));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TechniqueSavePacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The save runs only if the sender is a ServerPlayer.
            if (ctx.player() instanceof ServerPlayer sp) save(sp, pkt.slot(), pkt.technique());
        });
    }

    /** True si la técnica quedó guardada (y se sincronizó al cliente). */
    public static boolean save(ServerPlayer sp, int slot, KiTechnique t) {
        PlayerTechniques techs = PlayerStatsAttachment.get(sp).techniques();
        // The checks run in order: null, then slot range 0 to 7 (SLOTS is 8), then whether the
        // family is unlocked.
        if (t == null || slot < 0 || slot >= PlayerTechniques.SLOTS || !techs.isUnlocked(t.type())) return false;
        String name = t.name().strip();
        // The name is checked after stripping, so "  Kame  " is stored as "Kame", and a
        // 25-character name is rejected.
        if (name.isEmpty() || name.length() > MAX_NAME) return false;
        // A fresh instance is built from the stripped name. Both colours are cut to their low 24
        // bits, so 0xFF112233 becomes 0x112233.
        techs.setSlot(slot, new KiTechnique(name, t.type(), t.size(), t.effect(), t.rgb() & 0xFFFFFF, t.rgb2() & 0xFFFFFF, t.visual()));
        PlayerLifeCycle.syncIfServer(sp);
        return true;
    }
}

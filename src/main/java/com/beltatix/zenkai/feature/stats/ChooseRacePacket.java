package com.beltatix.zenkai.feature.stats;

import com.beltatix.zenkai.api.event.RaceChosenEvent;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.technique.InnateTechniques;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Cliente → servidor: la raza elegida. Pone la raza con sus atributos base (encima de lo que
 * conserve una reencarnación), llena las barras, desbloquea las técnicas innatas de la raza y publica
 * {@link RaceChosenEvent}.
 */
public record ChooseRacePacket(Race race) implements CustomPacketPayload {

    public static final Type<ChooseRacePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "choose_race"));

    public static final StreamCodec<FriendlyByteBuf, ChooseRacePacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeEnum(pkt.race()),
            buf -> new ChooseRacePacket(buf.readEnum(Race.class)));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ChooseRacePacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            // One race per life: choosing again needs a reincarnation.
            if (att.isRaceChosen()) return;
            att.setRace(pkt.race());
            att.setRaceChosen(true);
            att.refillOnRespawn();
            InnateTechniques.ensure(sp, att);
            NeoForge.EVENT_BUS.post(new RaceChosenEvent(sp, pkt.race()));
            PlayerLifeCycle.sync(sp);
        });
    }
}

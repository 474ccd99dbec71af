package com.beltatix.zenkai.feature.skills;

import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/** Cliente → servidor: compra el siguiente nivel de una skill con TP. */
public record SkillBuyPacket(String skillId) implements CustomPacketPayload {
    public static final Type<SkillBuyPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "skill_buy"));

    public static final StreamCodec<FriendlyByteBuf, SkillBuyPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeUtf(pkt.skillId()),
            buf -> new SkillBuyPacket(buf.readUtf()));

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SkillBuyPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            SkillDef def = SkillDef.get(pkt.skillId());
            if (def != null) purchase(sp, def, "");
        });
    }

    /**
     * Sube un nivel de la skill cobrando su TP y su mente. El primer nivel de una skill con maestro
     * solo lo enseña uno de sus maestros ({@code masterId}; "" = ninguno).
     * @return false, sin tocar nada, si no se puede.
     */
    public static boolean purchase(ServerPlayer sp, SkillDef def, String masterId) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        if (!att.isRaceChosen()) return false;
        int level = att.skills().level(def.id());
        int max = FormDrivenSkills.maxLevel(def, att.getRace());
        if (level <= 0 && def.hasMaster() && !def.masters().contains(masterId)) return false;
        int cost = FormDrivenSkills.tpCostForLevel(def, sp, level + 1);
        int mindDelta = def.mindReqFor(level + 1) - def.mindReqFor(level);
        if (level >= max || cost == Integer.MAX_VALUE || att.getTP() < cost || att.mindFree() < mindDelta) return false;
        att.addTP(-cost);
        att.skills().raise(def.id(), max);
        att.refreshSkillTree();
        PlayerLifeCycle.sync(sp);
        return true;
    }
}

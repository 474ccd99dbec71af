/*
 * Carries a skill id from client to server and, on receipt, removes one level of that skill and
 * refunds its TP. The handler runs its checks in order: the sender must be a server player, the id
 * must resolve to a known SkillDef, the skill must not belong to the skill tree, and the player
 * must have chosen a race. Only after all of these pass does it lower the skill, price the removed
 * level, credit TP and sync.
 */
package com.beltatix.zenkai.feature.skills;

import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skilltree.SkillTreeNodes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Client → server: forget one level of a skill — refunds that level's TP and
 * drops the player back to the previous level.
 */
public record ForgetSkillPacket(String skillId) implements CustomPacketPayload {
    public static final Type<ForgetSkillPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("zenkai", "forget_skill"));

    /**
     * The id is written and read as a single UTF string, so both sides must keep this one-field
     * layout.
     */
    public static final StreamCodec<FriendlyByteBuf, ForgetSkillPacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, pkt) -> buf.writeUtf(pkt.skillId()),
            buf -> new ForgetSkillPacket(buf.readUtf()));

    @Override public @NotNull Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ForgetSkillPacket pkt, IPayloadContext ctx) {
        // enqueueWork runs the body on the main thread, so the attachment changes happen off the
        // network thread.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            SkillDef def = SkillDef.get(pkt.skillId());
            if (def == null) return;
            // Skill-tree skills can't be forgotten here.
            if (SkillTreeNodes.isTreeSkill(def.id())) return;
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            if (!att.isRaceChosen()) return;
            // The value returned by lower is the level used to price the refund. For example,
            // dropping from level 3 to 2 would refund the TP cost of level 3.
            int removed = att.skills().lower(def.id());
            if (removed <= 0) return; // not learned
            // Refund the removed level's current TP cost.
            int refund = FormDrivenSkills.tpCostForLevel(def, sp, removed);
            // Integer.MAX_VALUE is treated as "no price", so no TP is added in that case.
            if (refund != Integer.MAX_VALUE) att.addTP(refund);
            // Sync runs after any successful lower, even when no refund was given.
            PlayerLifeCycle.syncIfServer(sp);
        });
    }
}

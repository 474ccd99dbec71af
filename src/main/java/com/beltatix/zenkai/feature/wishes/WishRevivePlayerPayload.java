package com.beltatix.zenkai.feature.wishes;

import com.beltatix.zenkai.event.tick.DownedSystem;
import com.beltatix.zenkai.feature.advancement.ZenkaiTriggers;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStateFlags;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Cliente → server: revivir a un jugador (por nombre) que está muerto en el Otromundo. Tiene que
 * estar conectado; una muerte hardcore no se revive.
 */
public record WishRevivePlayerPayload(String name) implements CustomPacketPayload {

    public static final Type<WishRevivePlayerPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "wish_revive_player"));

    /** Los nombres de jugador tienen como mucho 16 caracteres. */
    public static final StreamCodec<RegistryFriendlyByteBuf, WishRevivePlayerPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.stringUtf8(16), WishRevivePlayerPayload::name, WishRevivePlayerPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(WishRevivePlayerPayload pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player) || !WishSessions.validate(player)) return;
            ServerPlayer target = player.server.getPlayerList().getPlayerByName(pkt.name().trim());
            PlayerStateFlags f = target == null ? null : PlayerStatsAttachment.get(target).flags();
            if (f == null || !f.isInOtherworld()) {
                player.displayClientMessage(Component.translatable("messages.zenkai.wish.revive_not_dead", pkt.name()), false);
                return;
            }
            if (f.isHardcoreDeath()) {
                player.displayClientMessage(Component.translatable("messages.zenkai.wish.revive_hardcore", pkt.name()), false);
                return;
            }
            // El deseo se cierra antes del viaje: quien se revive a sí mismo deja atrás al dragón.
            WishFinalizer.finalizeWish(player, Component.translatable("messages.zenkai.wish_desc.revive_player", target.getDisplayName()));
            // Vuelve a la vida: fuera del Otromundo, sin visita pendiente, entero y en pie, en el spawn del mundo.
            f.setInOtherworld(false);
            f.setEarthVisitTicksLeft(0);
            PlayerStatsAttachment.get(target).refillOnRespawn();
            DownedSystem.standUp(target, PlayerStatsAttachment.get(target));
            ServerLevel overworld = player.server.overworld();
            BlockPos spawn = overworld.getSharedSpawnPos();
            target.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, target.getYRot(), target.getXRot());
            PlayerLifeCycle.sync(target);
            target.displayClientMessage(Component.translatable("messages.zenkai.wish.revived"), false);
            ZenkaiTriggers.WISH_GRANTED.get().trigger(player, "revive_player");
        });
    }
}

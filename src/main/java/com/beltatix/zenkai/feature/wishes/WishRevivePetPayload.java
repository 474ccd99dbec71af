/*
 * Brings back the pets recorded in OfflinePetDeaths for the sender. Each stored tag is rebuilt
 * into an entity at the player's position, healed and added to the player's level. Only after that
 * is the wish finalized and the trigger fired.
 */
package com.beltatix.zenkai.feature.wishes;

import com.beltatix.zenkai.feature.advancement.ZenkaiTriggers;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Cliente → server: revivir a las mascotas del jugador que murieron mientras no estaba
 * ({@link OfflinePetDeaths}). Vuelven a su lado con la vida llena; sin ninguna pendiente no se
 * gasta el deseo.
 */
public record WishRevivePetPayload() implements CustomPacketPayload {

    public static final Type<WishRevivePetPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "wish_revive_pet"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WishRevivePetPayload> STREAM_CODEC =
            StreamCodec.unit(new WishRevivePetPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(WishRevivePetPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player) || !WishSessions.validate(player)) return;
            // The list holds the player's pending pet tags. An empty list means there is nothing
            // to revive, so the wish is not spent.
            List<CompoundTag> pets = OfflinePetDeaths.get(player.server).drain(player.getUUID());
            if (pets.isEmpty()) {
                player.displayClientMessage(Component.translatable("messages.zenkai.wish.revive_pet_none"), false);
                return;
            }
            for (CompoundTag tag : pets) {
                // A tag that EntityType.create cannot turn into an entity is skipped without any
                // message.
                EntityType.create(tag, player.serverLevel()).ifPresent(pet -> {
                    // Placed at the player's coordinates, facing the player's yaw, with pitch
                    // reset to zero.
                    pet.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0.0f);
                    // Only living entities have health to refill; other entities are spawned as
                    // they are.
                    if (pet instanceof LivingEntity le) le.setHealth(le.getMaxHealth());
                    player.serverLevel().addFreshEntity(pet);
                });
            }
            // The description takes pets.size(), the number of stored tags handed out for this
            // wish.
            WishFinalizer.finalizeWish(player, Component.translatable("messages.zenkai.wish_desc.revive_pet", pets.size()));
            ZenkaiTriggers.WISH_GRANTED.get().trigger(player, "revive_pet");
        });
    }
}

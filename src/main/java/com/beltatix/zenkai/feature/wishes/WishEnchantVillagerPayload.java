/*
 * On a wish request, finds the nearest eligible villager around the player and raises it to master
 * level, adding the trades of each skipped level along the way. The wish is spent, announced and
 * reported to the advancement trigger only once a villager is found. With none, the player just
 * gets a message and the session is left untouched.
 */
package com.beltatix.zenkai.feature.wishes;

import com.beltatix.zenkai.feature.advancement.ZenkaiTriggers;

import java.lang.reflect.Method;
import java.util.Comparator;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Cliente → server: el aldeano más cercano (a {@link WishSessions#MAX_DIST} bloques como máximo)
 * sube a maestro. Sin aldeano cerca, o si ya es maestro, no se gasta el deseo.
 */
public record WishEnchantVillagerPayload() implements CustomPacketPayload {

    public static final Type<WishEnchantVillagerPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "wish_enchant_villager"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WishEnchantVillagerPayload> STREAM_CODEC =
            StreamCodec.unit(new WishEnchantVillagerPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(WishEnchantVillagerPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Stops silently when the sender is not a server player or WishSessions.validate
            // rejects it.
            if (!(ctx.player() instanceof ServerPlayer player) || !WishSessions.validate(player)) return;
            // The search box is the player's box grown by MAX_DIST on every axis. Candidates must
            // be alive, below the max level and have a real profession, so masters, nitwits and
            // jobless villagers never count. Of those left, the one with the smallest squared
            // distance wins.
            Villager villager = player.serverLevel().getEntitiesOfClass(Villager.class,
                            player.getBoundingBox().inflate(WishSessions.MAX_DIST),
                            v -> v.isAlive() && v.getVillagerData().getLevel() < VillagerData.MAX_VILLAGER_LEVEL
                                    && v.getVillagerData().getProfession() != VillagerProfession.NONE
                                    && v.getVillagerData().getProfession() != VillagerProfession.NITWIT)
                    .stream().min(Comparator.comparingDouble(v -> v.distanceToSqr(player))).orElse(null);
            if (villager == null) {
                player.displayClientMessage(Component.translatable("messages.zenkai.wish.enchant_villager_none"), false);
                return;
            }
            addTradesUpToMaster(villager);
            WishFinalizer.finalizeWish(player, Component.translatable("messages.zenkai.wish_desc.enchant_villager"));
            ZenkaiTriggers.WISH_GRANTED.get().trigger(player, "enchant_villager");
        });
    }

    /**
     * Raises the level one step at a time and runs the villager's own updateTrades through
     * reflection at each step. A level 2 villager therefore gets the trades of levels 3, 4 and 5
     * in turn, not just the last level's.
     */
    private static void addTradesUpToMaster(Villager villager) {
        try {
            Method updateTrades = Villager.class.getDeclaredMethod("updateTrades");
            updateTrades.setAccessible(true);
            // Called before the loop so the villager's offer list exists before higher-level
            // trades are added to it.
            villager.getOffers();
            for (int level = villager.getVillagerData().getLevel() + 1; level <= VillagerData.MAX_VILLAGER_LEVEL; level++) {
                villager.setVillagerData(villager.getVillagerData().setLevel(level));
                updateTrades.invoke(villager);
            }
        } catch (ReflectiveOperationException e) {
            // A reflective failure becomes an unchecked exception; since this runs before
            // finalizeWish, the wish is then neither announced nor spent.
            throw new IllegalStateException(e);
        }
    }
}

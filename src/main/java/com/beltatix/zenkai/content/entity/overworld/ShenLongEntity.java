package com.beltatix.zenkai.content.entity.overworld;

import com.beltatix.zenkai.api.wish.DragonKind;
import com.beltatix.zenkai.api.wish.WishRegistry;
import com.beltatix.zenkai.feature.wishes.CustomWishListPayload;
import com.beltatix.zenkai.feature.wishes.OpenWishScreenPayload;
import com.beltatix.zenkai.feature.wishes.WishSessions;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * El dragón de los deseos. Concede {@link #getWishesRemaining()} deseos por sesión (ver
 * {@link WishSessions}) y se va al conceder el último o al cabo de {@link #MAX_LIFE_TICKS}.
 */
public class ShenLongEntity extends Entity {

    /** Tiempo máximo que espera el dragón antes de irse (10 min). */
    private static final int MAX_LIFE_TICKS = 20 * 60 * 10;

    private DragonKind dragonKind = DragonKind.SHENLONG;
    private int wishesRemaining = 1;

    public ShenLongEntity(EntityType<? extends ShenLongEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setInvulnerable(true);
    }

    public void setup(DragonKind kind, int wishes) {
        this.dragonKind = kind;
        this.wishesRemaining = wishes;
    }

    public DragonKind getDragonKind() { return dragonKind; }
    public int getWishesRemaining() { return wishesRemaining; }

    /** Descuenta un deseo concedido; sin deseos restantes el dragón se va. */
    public void consumeWish() {
        if (wishesRemaining > 0) wishesRemaining--;
        if (wishesRemaining == 0) discard();
    }

    /**
     * Abre la sesión de deseos del jugador con este dragón y le manda los deseos personalizados que
     * puede pedir. Si otro jugador ya está pidiendo, se le avisa.
     */
    public void offerWishes(ServerPlayer player) {
        if (!WishSessions.tryOpen(player, this)) {
            player.displayClientMessage(Component.translatable("messages.zenkai.wish_busy"), false);
            return;
        }
        List<CustomWishListPayload.Entry> wishes = WishRegistry.availableFor(player, dragonKind).stream()
                .limit(64).map(CustomWishListPayload.Entry::of).toList();
        PacketDistributor.sendToPlayer(player, new CustomWishListPayload(wishes));
        if (player.connection.hasChannel(OpenWishScreenPayload.TYPE)) {
            PacketDistributor.sendToPlayer(player, new OpenWishScreenPayload());
        }
        player.displayClientMessage(Component.translatable("messages.zenkai.shenlong_summoned", wishesRemaining), false);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer sp) offerWishes(sp);
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    @Override
    public boolean isPickable() { return true; }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && tickCount > MAX_LIFE_TICKS) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        for (DragonKind kind : DragonKind.values()) {
            if (kind.name().equals(tag.getString("kind"))) dragonKind = kind;
        }
        wishesRemaining = tag.getInt("wishes");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putString("kind", dragonKind.name());
        tag.putInt("wishes", wishesRemaining);
    }
}

package com.beltatix.zenkai.feature.wishes;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.api.wish.CustomWish;
import com.beltatix.zenkai.api.wish.DragonKind;
import com.beltatix.zenkai.api.wish.WishRegistry;
import com.beltatix.zenkai.content.entity.overworld.ShenLongEntity;
import com.beltatix.zenkai.feature.advancement.ZenkaiTriggers;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Cliente → server: el jugador eligió un deseo personalizado. El server NUNCA
 * confía en lo que mande: sin sesión abierta, con un id inexistente o un deseo
 * no disponible se rechaza, y la receta corre server-side.
 */
public record CustomWishPayload(ResourceLocation id) implements CustomPacketPayload {

    public static final Type<CustomWishPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "custom_wish"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CustomWishPayload> STREAM_CODEC =
            StreamCodec.composite(ResourceLocation.STREAM_CODEC, CustomWishPayload::id,
                    CustomWishPayload::new);

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Runs on the server thread through enqueueWork. Session, id and dragon failures return
     * without a message here; only availability and grant failures show one.
     */
    public static void handle(CustomWishPayload pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // 1) Sesión abierta por un Shen Long vivo y a mano.
            if (!WishSessions.validate(sp)) return;

            // 2) El deseo debe existir y estar disponible para el dragón de la sesión.
            CustomWish wish = WishRegistry.get(pkt.id());
            // The dragon comes from the server-side session, so the client only picks the wish id,
            // never which dragon grants it.
            ShenLongEntity dragon = WishSessions.dragonOf(sp);
            if (wish == null || dragon == null) return;
            DragonKind kind = dragon.getDragonKind();
            boolean ok;
            try {
                // dragons().contains(kind) runs first, so availableTo is only called for dragon
                // kinds the wish lists.
                ok = wish.dragons().contains(kind)
                        && wish.availableTo(sp, kind);
            } catch (Exception ex) {
                // código de terceros → si tira acá abortamos en vez de crashear el server thread; se deja en el log
                Zenkai.LOGGER.warn("[Zenkai] El deseo {} falló en availableTo", wish.id(), ex);
                ok = false;
            }
            if (!ok) {
                sp.displayClientMessage(Component.translatable("messages.zenkai.custom_wish_unavailable"), false);
                return;
            }

            // 3) La receta corre acá. Si grant tira, no hay descripción y el deseo no se concede.
            Optional<Component> desc;
            // A grant that throws counts as not granted: no finalize and no advancement trigger.
            try {
                desc = wish.grant(sp, kind);
            } catch (Exception ex) {
                Zenkai.LOGGER.warn("[Zenkai] El deseo {} falló en grant: no se concede", wish.id(), ex);
                sp.displayClientMessage(Component.translatable("messages.zenkai.custom_wish_unavailable"), false);
                return;
            }
            // 4) Sin descripción no hubo deseo concedido: no se finaliza nada.
            if (desc == null || desc.isEmpty()) return;
            // Finalize gets the grant's own description, and the advancement fires only after it,
            // with the wish's full id as the key.
            WishFinalizer.finalizeWish(sp, desc.get());
            // Criterio de advancement con el id exacto del deseo.
            ZenkaiTriggers.WISH_GRANTED.get().trigger(sp, wish.id().toString());
        });
    }
}

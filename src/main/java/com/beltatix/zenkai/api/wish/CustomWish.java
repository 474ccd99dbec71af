package com.beltatix.zenkai.api.wish;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Un deseo personalizado que un addon expone en los deseos del dragón. El addon
 * CONCEDE el deseo; Zenkai solo lo ofrece y filtra.
 *
 * <pre>
 * WishRegistry.register(new CustomWish() {
 *     public ResourceLocation id()   { return ResourceLocation.fromNamespaceAndPath("example", "some_wish"); }
 *     public Component name()        { return Component.translatable("example.wish.some"); }
 *     public ResourceLocation iconItem() { return ResourceLocation.fromNamespaceAndPath("example", "some_item"); }
 *     public Set&lt;DragonKind&gt; dragons() { return EnumSet.of(DragonKind.PORUNGA); }
 *     public boolean availableTo(ServerPlayer p, DragonKind d) { return p.hasEffect(...); }
 *     public Optional&lt;Component&gt; grant(ServerPlayer p, DragonKind d) { ...; return Optional.of(msg); }
 * });
 * </pre>
 */
public interface CustomWish {

    /** Identificador único del deseo (namespace del addon). */
    ResourceLocation id();

    /** Nombre mostrado en el popup del dragón. */
    Component name();

    /** Ítem usado como icono en el popup. */
    ResourceLocation iconItem();

    /** Dragones que pueden conceder este deseo. Por defecto, todos. */
    default Set<DragonKind> dragons() {
        // The default covers every DragonKind constant, so a constant added to the enum is
        // included automatically.
        return EnumSet.allOf(DragonKind.class);
    }

    /** ¿Se ofrece este deseo a este jugador? */
    default boolean availableTo(ServerPlayer player, DragonKind dragon) {
        // By default every player is offered the wish. WishRegistry.availableFor still checks
        // dragons() before calling this.
        return true;
    }

    /**
     * Concede el deseo. Devuelve el mensaje a mostrar, o empty si no se pudo conceder.
     */
    Optional<Component> grant(ServerPlayer player, DragonKind dragon);
}

package com.beltatix.zenkai.feature.wishes;

import java.util.List;

/**
 * Copia client-side de los deseos personalizados: la última lista que el
 * servidor envió con {@link CustomWishListPayload}.
 */
public final class ClientCustomWishes {

    private ClientCustomWishes() {}

    private static volatile List<CustomWishListPayload.Entry> CURRENT = List.of();

    /**
     * The payload's list is copied into an unmodifiable one and swapped in whole; volatile lets
     * any thread calling current() see the newest list.
     */
    public static void apply(CustomWishListPayload p) { CURRENT = List.copyOf(p.wishes()); }

    /** La última lista recibida, o vacía. */
    public static List<CustomWishListPayload.Entry> current() { return CURRENT; }
}

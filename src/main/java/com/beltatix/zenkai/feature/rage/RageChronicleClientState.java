/*
 * Keeps the client's copy of the chronicle last sent by the server; onSync replaces it with an
 * unmodifiable copy and marks it loaded, reset clears both.
 */
package com.beltatix.zenkai.feature.rage;

import java.util.List;

/**
 * Copia client-side de la crónica del jugador. Se actualiza con cada
 * {@link RageChronicleSyncPacket}.
 */
public final class RageChronicleClientState {
    private RageChronicleClientState() {}

    private static volatile java.util.List<RageChronicle.Entry> entries = java.util.List.of();
    private static volatile boolean loaded;

    public static void onSync(java.util.List<RageChronicle.Entry> list) {
        // Written before loaded, so a reader that sees loaded as true also sees this list.
        entries = java.util.List.copyOf(list);
        loaded = true;
    }

    public static java.util.List<RageChronicle.Entry> entries() { return entries; }

    public static boolean loaded() { return loaded; }

    public static void reset() {
        entries = java.util.List.of();
        loaded = false;
    }
}

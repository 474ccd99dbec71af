package com.beltatix.zenkai.feature.technique.sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Esperas en ticks de servidor para los pasos de una secuencia. */
@EventBusSubscriber(modid = "zenkai")
public final class SequenceScheduler {

    private SequenceScheduler() {}

    private static final class Wait {
        int left;
        final CompletableFuture<Void> done = new CompletableFuture<>();
        Wait(int left) { this.left = left; }
    }

    private static final List<Wait> WAITS = new ArrayList<>();

    /** Un futuro que se completa tras {@code ticks} ticks de servidor; 0 o menos = ya completo. */
    public static synchronized CompletableFuture<Void> after(int ticks) {
        if (ticks <= 0) return CompletableFuture.completedFuture(null);
        Wait w = new Wait(ticks);
        WAITS.add(w);
        return w.done;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post e) {
        List<Wait> due = new ArrayList<>();
        synchronized (SequenceScheduler.class) {
            for (Iterator<Wait> it = WAITS.iterator(); it.hasNext(); ) {
                Wait w = it.next();
                if (--w.left <= 0) { it.remove(); due.add(w); }
            }
        }
        // Completed outside the lock: the next step may schedule its own wait.
        for (Wait w : due) w.done.complete(null);
    }
}

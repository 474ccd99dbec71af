package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.api.event.AlignmentChangeEvent;
import com.beltatix.zenkai.api.event.GodKiGrantedEvent;
import com.beltatix.zenkai.api.event.RageResolvedEvent;
import com.beltatix.zenkai.api.event.TPGainedEvent;
import com.beltatix.zenkai.api.master.MasterServiceRegistry;
import com.beltatix.zenkai.api.rage.RageApi;
import com.beltatix.zenkai.api.training.TrainingApi;
import com.beltatix.zenkai.api.wish.CustomWish;
import com.beltatix.zenkai.api.wish.WishRegistry;
import com.beltatix.zenkai.feature.alignment.AlignmentManager;
import com.beltatix.zenkai.feature.master.MasterService;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.rage.RageIntensity;
import com.beltatix.zenkai.feature.skilltree.GodKi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Pruebas automáticas de la API para addons: eventos (alineamiento, TP, Rage, God Ki) y
 * registros (servicios de maestro, deseos custom).
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class AddonApiGameTests {

    /**
     * Only static test methods live here, so the class is never instantiated.
     */
    private AddonApiGameTests() {}

    /**
     * Ejecuta la acción ignorando {@link UnsupportedOperationException}: las comprobaciones
     * se hacen sobre el estado que quedó tras la llamada.
     */
    private static void quiet(Runnable action) {
        // Only UnsupportedOperationException is swallowed. Any other exception still escapes and
        // fails the test. The assertions read the state the call left behind, even if it threw.
        try {
            action.run();
        } catch (UnsupportedOperationException expected) {
            // Se ignora a propósito.
        }
    }

    /**
     * {@link AlignmentChangeEvent}: un listener duplica el delta (lo mutado es lo que se
     * aplica) y ve la razón; otro con {@code setCanceled(true)} anula el cambio entero (el
     * alineamiento queda como antes).
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void alignmentChangeCanBeMutatedAndCancelled(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // Starting from 0 makes the expected result exact: a delta of 10, doubled by the listener,
        // leaves exactly 20.
        att.setAlignment(0);

        // Duplicar el delta: lo mutado (20) es lo que se aplica.
        List<String> reasons = new ArrayList<>();
        // The lambda is kept in a variable because unregister needs the same instance that was
        // added. A fresh lambda would not match it.
        java.util.function.Consumer<AlignmentChangeEvent> doubler = event -> {
            reasons.add(event.reason());
            event.setDelta(event.delta() * 2);
        };
        // The bus is global, so every listener is removed in finally. Otherwise the doubler would
        // leak into the cancel phase below and into other tests.
        NeoForge.EVENT_BUS.addListener(AlignmentChangeEvent.class, doubler);
        try {
            quiet(() -> AlignmentManager.change(sp, 10, "test"));
            helper.assertTrue(att.getAlignment() == 20,
                    "El delta mutado (10 -> 20) se aplica; alineamiento=" + att.getAlignment());
            // Exactly one reason means one change call fires exactly one event.
            helper.assertTrue(reasons.size() == 1 && reasons.get(0).equals("test"),
                    "La razón llega al oyente: " + reasons);
        } finally {
            NeoForge.EVENT_BUS.unregister(doubler);
        }

        // Cancelar: nada cambia.
        java.util.function.Consumer<AlignmentChangeEvent> cancel = event -> event.setCanceled(true);
        NeoForge.EVENT_BUS.addListener(AlignmentChangeEvent.class, cancel);
        try {
            quiet(() -> AlignmentManager.change(sp, 10, "test"));
            // Still 20, the value left by the first phase. A cancelled event must apply neither
            // the original nor a mutated delta.
            helper.assertTrue(att.getAlignment() == 20,
                    "Cancelado no cambia nada; alineamiento=" + att.getAlignment());
        } finally {
            NeoForge.EVENT_BUS.unregister(cancel);
        }
        helper.succeed();
    }

    /**
     * {@link TPGainedEvent}: al otorgar TP con {@code TrainingApi.award}, el listener fija el
     * importe en 7 y ve la categoría {@code "addon"}; importa el DELTA, no un total esperado.
     * Segunda fase: con {@code setCanceled(true)} no entra nada al saldo.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void tpGainedEventMutatesAndCancels(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);

        List<String> cats = new ArrayList<>();
        // Fija el importe en 7.
        java.util.function.Consumer<TPGainedEvent> seven = event -> {
            cats.add(event.category());
            event.setAmount(7);
        };
        NeoForge.EVENT_BUS.addListener(TPGainedEvent.class, seven);
        // The player may already hold TP, so the test checks the difference from this snapshot
        // rather than a total.
        int before = att.getTP();
        try {
            // The requested amount is far from 7. If the listener's mutation were ignored, the
            // delta could not match by chance.
            quiet(() -> TrainingApi.award(sp, 100000.0));
            helper.assertTrue(att.getTP() - before == 7,
                    "El importe mutado (7) se suma; delta=" + (att.getTP() - before));
            helper.assertTrue(cats.size() == 1 && cats.get(0).equals("addon"),
                    "Categoría 'addon': " + cats);
        } finally {
            NeoForge.EVENT_BUS.unregister(seven);
        }

        // Cancelado: ni entra al saldo.
        java.util.function.Consumer<TPGainedEvent> cancel = event -> event.setCanceled(true);
        NeoForge.EVENT_BUS.addListener(TPGainedEvent.class, cancel);
        // Re-read after the first phase so only the cancelled award is measured.
        int mid = att.getTP();
        try {
            quiet(() -> TrainingApi.award(sp, 100000.0));
            helper.assertTrue(att.getTP() == mid,
                    "Cancelado no suma TP; delta=" + (att.getTP() - mid));
        } finally {
            NeoForge.EVENT_BUS.unregister(cancel);
        }
        helper.succeed();
    }

    // --- Registro de servicios de maestro ---

    private record Svc(String id) implements MasterService {
        /**
         * The record accessor id() is what the registry's list entries expose. Its value is
         * compared for duplicates and ordering.
         */
        @Override public Component label(ServerPlayer sp) { return Component.literal(id); }
        @Override public boolean claim(ServerPlayer sp) { return true; }
    }

    /**
     * {@code MasterServiceRegistry}: registra tres, uno duplicado (id repetido, que se
     * ignora); al maestro le quedan dos en orden de registro.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void masterServicesRegisterAndIgnoreDuplicates(GameTestHelper helper) {
        // Nothing here unregisters services. A master id unique to this game time keeps entries
        // from earlier runs out of the count.
        String master = "gametest_master_" + helper.getLevel().getGameTime();
        MasterServiceRegistry.register(master, new Svc("a:uno"));
        MasterServiceRegistry.register(master, new Svc("a:dos"));
        MasterServiceRegistry.register(master, new Svc("a:uno")); // duplicado: se ignora
        // Expected order is registration order, with the third call dropped because its id repeats
        // the first.
        java.util.List<MasterService> list = MasterServiceRegistry.forMaster(master);
        helper.assertTrue(list.size() == 2, "Dos servicios (el repetido se ignora); hay " + list.size());
        helper.assertTrue(list.get(0).id().equals("a:uno") && list.get(1).id().equals("a:dos"),
                "Orden de registro");
        // The "nadie_" prefix gives a master id that was never registered. The result must be an
        // empty list, not null.
        helper.assertTrue(MasterServiceRegistry.forMaster("nadie_" + master).isEmpty(),
                "Un maestro sin servicios da lista vacía");
        helper.succeed();
    }

    // --- Deseos custom (WishRegistry) ---

    private record Wish(String path, java.util.Set<com.beltatix.zenkai.api.wish.DragonKind> dragons,
                        boolean available) implements CustomWish {
        /**
         * Each wish id is the "gametest" namespace plus its path, so the four registrations below
         * have distinct ids.
         */
        @Override public ResourceLocation id() {
            return ResourceLocation.fromNamespaceAndPath("gametest", path);
        }
        @Override public Component name() { return Component.literal(path); }
        @Override public ResourceLocation iconItem() { return ResourceLocation.withDefaultNamespace("emerald"); }
        @Override public boolean availableTo(ServerPlayer p, com.beltatix.zenkai.api.wish.DragonKind dragon) {
            // Availability ignores the player and the dragon. Only the constructor flag decides
            // it.
            return available;
        }
        @Override public java.util.Optional<Component> grant(ServerPlayer p,
                com.beltatix.zenkai.api.wish.DragonKind dragon) {
            return java.util.Optional.empty();
        }
    }

    /**
     * {@code WishRegistry.availableFor}: filtra por dragón (un deseo solo-Shenlong no entra con
     * Porunga) y descarta los no-disponibles; uno con los dos dragones entra en ambos menús.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void customWishesFilterByDragonAndAvailability(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        // These registrations are never removed. The assertions therefore use contains/!contains
        // rather than sizes, so wishes left by other tests or runs don't matter.
        WishRegistry.register(new Wish("solo_shenlong",
                java.util.EnumSet.of(com.beltatix.zenkai.api.wish.DragonKind.SHENLONG), true));
        WishRegistry.register(new Wish("solo_porunga",
                java.util.EnumSet.of(com.beltatix.zenkai.api.wish.DragonKind.PORUNGA), true));
        WishRegistry.register(new Wish("ambos",
                java.util.EnumSet.allOf(com.beltatix.zenkai.api.wish.DragonKind.class), true));
        // "oculto" covers both dragons but is unavailable, so it must be filtered out of both
        // menus.
        WishRegistry.register(new Wish("oculto",
                java.util.EnumSet.allOf(com.beltatix.zenkai.api.wish.DragonKind.class), false));

        java.util.List<String> shenlong = WishRegistry.availableFor(sp,
                com.beltatix.zenkai.api.wish.DragonKind.SHENLONG).stream()
                .map(w -> w.id().getPath()).toList();
        java.util.List<String> porunga = WishRegistry.availableFor(sp,
                com.beltatix.zenkai.api.wish.DragonKind.PORUNGA).stream()
                .map(w -> w.id().getPath()).toList();

        helper.assertTrue(shenlong.contains("solo_shenlong") && shenlong.contains("ambos")
                && !shenlong.contains("solo_porunga") && !shenlong.contains("oculto"),
                "Shenlong ve: " + shenlong);
        helper.assertTrue(porunga.contains("solo_porunga") && porunga.contains("ambos")
                && !porunga.contains("solo_shenlong") && !porunga.contains("oculto"),
                "Porunga ve: " + porunga);
        helper.succeed();
    }

    // --- API de Rage/God Ki (eventos) ---

    /**
     * {@code RageApi.trigger} → {@link RageResolvedEvent} (con trigger {@code "ADDON"}, la
     * intensidad y el id): un evento por hecho.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void rageApiFiresResolvedEvent(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        List<RageResolvedEvent> seen = new ArrayList<>();
        // The method reference is stored once: each evaluation of seen::add yields a new object
        // that unregister would not recognise.
        java.util.function.Consumer<RageResolvedEvent> listener = seen::add;
        NeoForge.EVENT_BUS.addListener(RageResolvedEvent.class, listener);
        try {
            quiet(() -> RageApi.trigger(sp, RageIntensity.MEDIUM, "gametest:hecho:1", "Alguien"));
            helper.assertTrue(seen.size() == 1, "Un evento por hecho; se vieron " + seen.size());
            // Safe only because the size assertion above throws when no event was seen.
            RageResolvedEvent e = seen.get(0);
            // The event carries the intensity as a string, the enum constant's name. Addon calls
            // always report the trigger "ADDON".
            helper.assertTrue(e.trigger().equals("ADDON") && e.intensity().equals("MEDIUM")
                    && "gametest:hecho:1".equals(e.eventId()),
                    "Trigger ADDON con su intensidad e id: " + e.trigger() + "/" + e.intensity()
                            + "/" + e.eventId());
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
        helper.succeed();
    }

    /**
     * {@code GodKi.grantFromAddon} → {@link GodKiGrantedEvent} por vía {@code "event"} la
     * primera vez; repetir la llamada no dispara un segundo evento.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void godKiFromAddonFiresOnce(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        List<String> vias = new ArrayList<>();
        java.util.function.Consumer<GodKiGrantedEvent> listener = e -> vias.add(e.via());
        NeoForge.EVENT_BUS.addListener(GodKiGrantedEvent.class, listener);
        try {
            // raceChosenPlayer gives a player without God Ki, so this first call is the real
            // grant.
            quiet(() -> GodKi.grantFromAddon(sp));
            quiet(() -> GodKi.grantFromAddon(sp)); // ya despierto: no duplica
            // The second call fires no event, so exactly one "event" entry is expected.
            helper.assertTrue(vias.size() == 1 && vias.get(0).equals("event"),
                    "Un solo evento por la vía 'event': " + vias);
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
        helper.succeed();
    }
}

/*
 * Checks that changing a player's form on the server posts FormChangedEvent once for each real
 * change and never for a repeat. A temporary listener on the global NeoForge bus records the
 * events into a list. The test then switches the form on, sets the same form again, and switches
 * it back to base. The listener is removed before the test asserts on the count and order of the
 * events and on the final form.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.api.event.FormChangedEvent;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Cambiar de forma en el servidor avisa con FormChangedEvent, solo si la forma cambia de verdad.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class FormChangeGameTests {

    private FormChangeGameTests() {
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void formOnAndOffFiresOnlyOnChange(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerFormAttachment form = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        List<FormChangedEvent> seen = new ArrayList<>();
        // The method reference is kept in a variable because unregistering needs the same listener
        // instance that was added.
        Consumer<FormChangedEvent> listener = seen::add;
        NeoForge.EVENT_BUS.addListener(FormChangedEvent.class, listener);
        try {
            form.setFormId(sp, FormIds.SSJ1);   // encender
            // Setting SSJ1 again is expected to post nothing, so three calls should leave exactly
            // two events.
            form.setFormId(sp, FormIds.SSJ1);   // la misma: sin evento
            form.setFormId(sp, FormIds.BASE);   // apagar
        } finally {
            // This runs in finally so the listener is removed from the shared bus even if a
            // setFormId call throws.
            NeoForge.EVENT_BUS.unregister(listener);
        }
        helper.assertTrue(seen.size() == 2, "Dos cambios, dos eventos; se vieron " + seen.size());
        // The first event's from is BASE, which assumes a race-chosen player starts in the base
        // form.
        helper.assertTrue(seen.get(0).player() == sp && FormIds.BASE.equals(seen.get(0).from())
                && FormIds.SSJ1.equals(seen.get(0).to()), "Encender: base → ssj1");
        helper.assertTrue(FormIds.SSJ1.equals(seen.get(1).from()) && FormIds.BASE.equals(seen.get(1).to()),
                "Apagar: ssj1 → base");
        helper.assertTrue(FormIds.BASE.equals(form.getFormId()), "Queda en la base: " + form.getFormId());
        helper.succeed();
    }
}

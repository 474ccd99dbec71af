package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.rage.ClientFormDelay;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.rage.LongTransformState;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * El aviso de transformación larga es por jugador y de un solo uso.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class LongTransformGameTests {

    private LongTransformGameTests() {
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void warningIsPerPlayerAndSingleUse(GameTestHelper helper) {
        // Random ids keep these marks from colliding with real players or other tests in the
        // shared state.
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        // The try/finally makes clear() run even when an assertion throws, because the state is
        // shared across tests.
        try {
            // Limpio: sin aviso no hay nada que consumir.
            helper.assertTrue(!LongTransformState.pending(a) && !LongTransformState.consume(a),
                    "Sin aviso no hay nada pendiente");

            // Un jugador recibe el aviso...
            LongTransformState.mark(a);
            helper.assertTrue(LongTransformState.pending(a), "Marcado: pendiente");

            // ...y solo es suyo. Otro jugador no lo hereda.
            helper.assertTrue(!LongTransformState.pending(b), "El aviso es de ese jugador, no de otro");

            // Consultar el aviso no lo gasta.
            helper.assertTrue(LongTransformState.pending(a), "Mirar no lo gasta");

            // Consumirlo sí, y una sola vez.
            helper.assertTrue(LongTransformState.consume(a), "Se consume una vez");
            // After one consume, both pending and a second consume are false, so the mark never
            // re-arms by itself.
            helper.assertTrue(!LongTransformState.pending(a) && !LongTransformState.consume(a),
                    "Gastado: no queda armado para una transformación posterior");
        } finally {
            // El estado es compartido: a los demás tests no les dejamos nuestro aviso.
            LongTransformState.clear();
        }
        helper.succeed();
    }

    /** Mientras se retiene un cambio, volver a la forma mostrada es lo que queda al soltarlo. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void heldChangeEndsInTheLastFormSynced(GameTestHelper helper) {
        LocalPlayer p = Minecraft.getInstance().player;
        PlayerFormAttachment att = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        ResourceLocation was = att.getFormId();
        try {
            att.setFormId(FormIds.SSJ1);
            ClientFormDelay.arm(p.getUUID());
            att.setFormId(FormIds.SSJ2);
            ClientFormDelay.afterLoad(p, att, FormIds.SSJ1);
            helper.assertTrue(att.getFormId().equals(FormIds.SSJ1), "El cambio a SSJ2 se retiene");
            att.setFormId(FormIds.SSJ1);
            ClientFormDelay.afterLoad(p, att, FormIds.SSJ1);
            ClientFormDelay.cancel(p.getUUID());
            helper.assertTrue(att.getFormId().equals(FormIds.SSJ1), "Vuelto a SSJ1, no se aplica SSJ2: " + att.getFormId());
        } finally {
            ClientFormDelay.clear();
            att.setFormId(was);
            att.setAuraFormOverride(null);
        }
        helper.succeed();
    }
}

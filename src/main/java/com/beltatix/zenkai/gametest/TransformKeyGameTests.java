/*
 * Holds the transform key on the in-process client and checks on the server that the form only
 * changes once the key has been held long enough. The single test saves the player's stats and
 * form attachments, then installs a fresh saiyan with the super-forms skill at level 2. It tries
 * one short hold that is released, then one full hold. The finally block releases the key, sends
 * that release with a client tick, and puts the old attachments back.
 */
package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.clientTick;

import com.beltatix.zenkai.client.hair.HairTransition;
import com.beltatix.zenkai.client.input.KeyBindings;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** La tecla de transformar sobre el cliente del proceso: sostenida, el servidor lleva a la forma siguiente. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class TransformKeyGameTests {

    private TransformKeyGameTests() {}

    /** Un saiyano con SSJ1: soltar antes de tiempo no transforma; sostener el tiempo de la forma sí. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void holdingTheKeyTransforms(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        PlayerFormAttachment oldForm = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        try {
            PlayerStatsAttachment att = new PlayerStatsAttachment();
            att.setRace(Race.SAIYAN);
            att.setRaceChosen(true);
            att.skills().grantAdmin("super_forms", 2);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
            PlayerFormAttachment forms = new PlayerFormAttachment();
            sp.setData(ZenkaiDataAttachments.PLAYER_FORM.get(), forms);
            PlayerLifeCycle.sync(sp);
            // Closes any open screen so the key is read by the game rather than by a GUI.
            mc.setScreen(null);

            KeyBindings.TRANSFORM.setDown(true);
            // A single client tick is enough for the server to record SSJ1 as the hold target.
            clientTick(null);
            helper.assertTrue(FormIds.SSJ1.equals(forms.getHoldTargetForm()), "Pulsar apunta a SSJ1: " + forms.getHoldTargetForm());
            for (int i = 0; i < 10; i++) sp.doTick();
            // After ten server ticks the form is still BASE, while the hair transition value lies
            // strictly between 0 and 1, which shows the hold is in progress.
            float t = HairTransition.current(mc.player, 0F).t();
            helper.assertTrue(FormIds.BASE.equals(forms.getFormId()) && t > 0F && t < 1F,
                    "Diez ticks sostenida: aún en la base, el pelo a " + t + ", forma " + forms.getFormId());
            KeyBindings.TRANSFORM.setDown(false);
            clientTick(null);
            // Sixty server ticks after the release, the player is neither transforming nor out of
            // BASE.
            for (int i = 0; i < 60; i++) sp.doTick();
            helper.assertTrue(!forms.isTransforming() && FormIds.BASE.equals(forms.getFormId()), "Soltar antes corta la retención");

            KeyBindings.TRANSFORM.setDown(true);
            clientTick(null);
            // Ticks at most 200 times and stops as soon as SSJ1 is reached, so the assertion below
            // fails instead of the test hanging.
            for (int i = 0; i < 200 && !FormIds.SSJ1.equals(forms.getFormId()); i++) sp.doTick();
            helper.assertTrue(FormIds.SSJ1.equals(forms.getFormId()) && !forms.isTransforming(), "Sostenida, llega a SSJ1");
        } finally {
            KeyBindings.TRANSFORM.setDown(false);
            clientTick(null);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            sp.setData(ZenkaiDataAttachments.PLAYER_FORM.get(), oldForm);
            PlayerLifeCycle.sync(sp);
        }
        helper.succeed();
    }
}

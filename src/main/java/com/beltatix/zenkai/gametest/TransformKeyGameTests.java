package com.beltatix.zenkai.gametest;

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
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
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
            mc.setScreen(null);

            hold(true);
            helper.assertTrue(FormIds.SSJ1.equals(forms.getHoldTargetForm()), "Pulsar apunta a SSJ1: " + forms.getHoldTargetForm());
            hold(false);
            helper.assertTrue(!forms.isTransforming() && FormIds.BASE.equals(forms.getFormId()), "Soltar antes corta la retención");

            hold(true);
            for (int i = 0; i < 200 && !FormIds.SSJ1.equals(forms.getFormId()); i++) sp.doTick();
            helper.assertTrue(FormIds.SSJ1.equals(forms.getFormId()) && !forms.isTransforming(), "Sostenida, llega a SSJ1");
        } finally {
            hold(false);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            sp.setData(ZenkaiDataAttachments.PLAYER_FORM.get(), oldForm);
            PlayerLifeCycle.sync(sp);
        }
        helper.succeed();
    }

    private static void hold(boolean down) {
        KeyBindings.TRANSFORM.setDown(down);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}

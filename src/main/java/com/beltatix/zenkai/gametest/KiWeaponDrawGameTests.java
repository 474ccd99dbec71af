package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.kiweapon.KiWeaponTrail;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.combat.CombatModeServerState;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillToggles;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Con ki_sword encendida en modo combate, el frame dibuja el arma: por su capa en tercera persona, en la pasada de manos en primera. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class KiWeaponDrawGameTests {
    private KiWeaponDrawGameTests() {}

    /** Dev, saiyajin, aprende y enciende ki_sword y entra en modo combate; el servidor se la pone en la mano en el cliente. */
    static void withSwordOut(GameTestHelper helper, Runnable frames) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = ZenkaiGameTestHelpers.dev(helper);
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        att.setRace(Race.SAIYAN);
        att.setRaceChosen(true);
        att.skills().grant("ki_sword", 1);
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
        SkillToggles.set(sp, "ki_sword", true);
        CombatModeServerState.update(sp, true);
        mc.setScreen(null);
        helper.runAfterDelay(20, () -> {
            try {
                frames.run();
            } finally {
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                CombatModeServerState.update(sp, false);
                sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
                PlayerLifeCycle.sync(sp);
            }
            // A tick more, for the server to put the sword away on the client.
            helper.runAfterDelay(1, helper::succeed);
        });
    }

    /** En tercera persona KiWeaponLayer dibuja la espada en la mano y su estela gana un punto en el mundo al moverse el jugador. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void thirdPersonFrameDrawsKiWeaponThroughItsLayer(GameTestHelper helper) throws ReflectiveOperationException {
        Minecraft mc = Minecraft.getInstance();
        Field field = KiWeaponTrail.class.getDeclaredField("WORLD");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Integer, Collection<?>> world = (Map<Integer, Collection<?>>) field.get(null);
        withSwordOut(helper, () -> {
            LocalPlayer p = mc.player;
            double x = p.getX();
            KiWeaponTrail.clear();
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            mc.gameRenderer.render(DeltaTracker.ZERO, true);
            String drawn = mc.gameRenderer.drawn().toString();
            try {
                p.setPos(x + 1, p.getY(), p.getZ());
                p.xOld = x + 1;
                mc.gameRenderer.render(DeltaTracker.ZERO, true);
                // The world trail is queued by KiVfxFrameQueue and drawn after the particles, where the frame lists it.
                helper.assertTrue(mc.gameRenderer.drawn().stream().anyMatch(line -> line.startsWith("stage after_particles by KiVfxFrameQueue: ")
                        && line.contains("KiWeaponTrail: zenkai_ki_soft, zenkai_ki_glow")), "The trail's draw is listed: " + mc.gameRenderer.drawn());
            } finally {
                p.setPos(x, p.getY(), p.getZ());
                p.xOld = x;
            }
            helper.assertTrue(drawn.contains("KiWeaponLayer: zenkai_ki_soft, zenkai_ki_glow"), "la capa dibuja la espada: " + drawn);
            Collection<?> trail = world.get(p.getId());
            helper.assertTrue(trail != null && trail.size() == 2, "un punto de estela por posición de la hoja: " + trail);
        });
    }

    /** En primera persona el frame lista lo que dibuja la pasada de manos: el brazo de raza y la espada sobre él. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void firstPersonFrameListsTheHandPass(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        withSwordOut(helper, () -> {
            mc.gameRenderer.render(DeltaTracker.ZERO, true);
            helper.assertTrue(mc.gameRenderer.drawn().contains("hands of player " + mc.player.getGameProfile().getName()
                    + " by ItemInHandRenderer: armor_cutout_no_cull[zenkai:textures/models/races/saiyan_chest.png], zenkai_ki_soft, zenkai_ki_glow"),
                    "la pasada de manos lista el brazo de raza y la espada: " + mc.gameRenderer.drawn());
        });
    }
}

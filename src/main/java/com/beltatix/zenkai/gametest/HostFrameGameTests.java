package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.combat.StunClientState;
import com.beltatix.zenkai.client.kiweapon.KiWeaponFirstPerson;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxColors;
import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.combat.StunState;
import com.beltatix.zenkai.feature.kiweapon.KiWeaponState;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Lo que el juego dispara al morir, al ver entidades, al leer el movimiento y al dibujar un frame llega al mod. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class HostFrameGameTests {
    private HostFrameGameTests() {}

    /** Al morir, el inventario no cae al suelo: queda en el cuerpo que deja el jugador. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void deathLeavesBodyHoldingTheInventory(GameTestHelper helper) {
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        sp.getInventory().add(new ItemStack(Items.DIAMOND, 3));
        sp.hurt(helper.getLevel().damageSources().genericKill(), Float.MAX_VALUE);
        helper.assertTrue(sp.isDeadOrDying(), "el golpe mata al jugador");
        PlayerBodyEntity body = helper.getLevel().getAllEntities().stream()
                .filter(e -> e instanceof PlayerBodyEntity b && b.owner().filter(sp.getUUID()::equals).isPresent())
                .map(e -> (PlayerBodyEntity) e).findFirst().orElse(null);
        helper.assertTrue(body != null, "la muerte deja el cuerpo del jugador");
        boolean holds = false;
        for (int i = 0; i < body.inventory().getContainerSize(); i++) holds |= body.inventory().getItem(i).is(Items.DIAMOND);
        helper.assertTrue(holds, "el cuerpo guarda los diamantes");
        helper.assertTrue(helper.getLevel().getAllEntities().stream().noneMatch(e -> e instanceof ItemEntity i && i.getItem().is(Items.DIAMOND)),
                "nada cae suelto al suelo");
        helper.succeed();
    }

    /** Un aturdido que entra en el alcance del jugador le llega aturdido a su cliente. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void stunnedMobComingIntoViewReachesTheClient(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        Zombie z = EntityType.ZOMBIE.create(helper.getLevel());
        net.minecraft.core.BlockPos at = helper.absolutePos(net.minecraft.core.BlockPos.ZERO);
        z.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        helper.getLevel().addFreshEntity(z);
        StunState.apply(z, 200);
        // El cliente olvida el aturdimiento; solo el empezar a verlo puede devolvérselo.
        StunClientState.accept(z.getId(), 0, 0, true);
        helper.assertTrue(!StunClientState.isStunned(z.getId()), "el cliente no lo sabe aturdido");
        z.moveTo(mc.player.getX() + 3, mc.player.getY(), mc.player.getZ());
        helper.runAfterDelay(1, () -> {
            helper.assertTrue(StunClientState.isStunned(z.getId()), "al verlo el cliente recibe el aturdimiento");
            helper.succeed();
        });
    }

    /** Aturdido, el jugador local pierde su movimiento en el mismo tick del cliente. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void stunnedLocalPlayerLosesMovementInput(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        StunClientState.accept(p.getId(), 40, 0, false);
        // Las teclas de avanzar y saltar, pulsadas: el cliente las lee cada tick.
        mc.options.keyUp.setDown(true);
        mc.options.keyJump.setDown(true);
        helper.runAfterDelay(1, () -> {
            boolean stopped = p.input.forwardImpulse == 0F && !p.input.jumping;
            mc.options.keyUp.setDown(false);
            mc.options.keyJump.setDown(false);
            StunClientState.accept(p.getId(), 0, 0, false);
            helper.assertTrue(stopped, "el aturdimiento anula el avance y el salto");
            helper.succeed();
        });
    }

    /**
     * En primera persona, el frame dibuja el arma de ki sobre el brazo de la mano vacía: el vanilla con la
     * piel de raza oculta, y el brazo de raza, con la matriz de su hueso, con la raza a la vista.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void firstPersonFrameDrawsKiWeaponOnBareArm(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(p.getUUID());
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        att.setRace(Race.SAIYAN);
        att.setRaceChosen(true);
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
        PlayerLifeCycle.sync(sp);
        helper.runAfterDelay(1, () -> {
            // An earlier test's long-transformation notice would start its awakening pose in this frame.
            com.beltatix.zenkai.feature.rage.LongTransformState.consumeInfo(p.getUUID());
            KiWeaponState.clientSet(p.getId(), "ki_sword", "", mc.level.getGameTime());
            String bare, race;
            try {
                PlayerVisualAttachment.get(p).setRenderRaceSkin(false);
                mc.gameRenderer.render(DeltaTracker.ZERO, true);
                bare = KiWeaponFirstPerson.lastPath;
                PlayerVisualAttachment.get(p).setRenderRaceSkin(true);
                // El arma dibujada (KiWeaponVfx.drawNow) vuelve los colores de ki a su base sin tema.
                KiVfxColors.begin(0x123456);
                mc.gameRenderer.render(DeltaTracker.ZERO, true);
                race = KiWeaponFirstPerson.lastPath;
            } finally {
                KiWeaponState.clientSet(p.getId(), "", "", mc.level.getGameTime());
                PlayerVisualAttachment.get(p).setRenderRaceSkin(true);
                sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
                PlayerLifeCycle.sync(sp);
            }
            helper.assertTrue(bare.startsWith("brazo vanilla"), "sin piel de raza, el arma va sobre el brazo vanilla: " + bare);
            helper.assertTrue(race.equals("brazo de raza (matriz del hueso)"), "con raza, el arma va sobre el brazo de raza: " + race);
            helper.assertTrue(KiVfxColors.secondary() == -1, "drawOnRaceArm dibuja el arma sobre el hueso del brazo");
            helper.succeed();
        });
    }
}

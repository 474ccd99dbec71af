/*
 * Drives the client render paths for aura, transformation and ki effects by hand, and checks that
 * they run and leave the expected state. frame posts the frame and level-stage events in render
 * order, rendering the local player and the particle engine between stages. The single test builds
 * state step by step: it charges, switches to SSJ1, spawns blast, arc and ki-weapon effects, and
 * starts a clash before rendering the HUD. It changes the client player's own attachments, not a
 * server player's. The finally block clears charge, form, weapon, blast and clash state so later
 * tests start clean.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.aura.compose.AuraComposer;
import com.beltatix.zenkai.client.clash.ClashClientState;
import com.beltatix.zenkai.client.fx.ExplosionBlastFx;
import com.beltatix.zenkai.client.fx.SwordFx;
import com.beltatix.zenkai.client.kiweapon.KiWeaponVfx;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.kiweapon.KiWeaponState;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.technique.PhysicalTechnique;
import com.beltatix.zenkai.feature.technique.clash.ClashStartPacket;
import com.beltatix.zenkai.registry.ModParticles;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.joml.Matrix4f;

/** Aura, transformación y efectos de ki corren su camino de dibujo en el cliente sin fallar. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class AuraRenderGameTests {
    private AuraRenderGameTests() {}

    /** Un frame del nivel: las etapas que escuchan el aura y el ki, con las partículas en medio. */
    private static void frame(Minecraft mc, LocalPlayer p) throws InterruptedException {
        Thread.sleep(20); // el aura se desvanece con el reloj real
        Camera cam = mc.gameRenderer.getMainCamera();
        // The camera is set up at the player before any event is posted, so stage listeners read a
        // camera placed on this player.
        cam.setup(mc.level, p, false, false, 0F);
        // A zero delta tracker is used for every event in the frame, so partial-tick interpolation
        // always uses the start of the tick.
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(DeltaTracker.ZERO));
        // The three stages are posted in the order the level renderer reaches them, each with a
        // fresh PoseStack.
        for (RenderLevelStageEvent.Stage s : new RenderLevelStageEvent.Stage[]{RenderLevelStageEvent.Stage.AFTER_SKY,
                RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_ENTITIES}) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(s, new PoseStack(), DeltaTracker.ZERO, cam));
            // Las entidades se dibujan entre AFTER_SKY y AFTER_ENTITIES; el jugador, por su renderer.
            if (s == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS)
                mc.getEntityRenderDispatcher().render(p, 0, 0, 0, 0F, 0F, new PoseStack(), mc.renderBuffers().bufferSource(), LightTexture.FULL_BRIGHT);
        }
        // Particles are drawn after AFTER_ENTITIES and before the AFTER_PARTICLES event, keeping
        // the same order as a real frame.
        mc.particleEngine.render(cam, 0F);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), DeltaTracker.ZERO, cam));
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, new PoseStack(), DeltaTracker.ZERO, cam));
    }

    /**
     * The steps depend on one another: each later frame renders with the charge, form and effects
     * left by the earlier ones.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void chargingTransformingPlayerComposesAuraAndKi(GameTestHelper helper) throws InterruptedException {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Every following step dereferences the client player and level, so the test fails here
        // first if either is missing.
        helper.assertTrue(p != null && mc.level != null, "hay jugador y nivel del cliente");
        PlayerStatsAttachment stats = PlayerStatsAttachment.get(p);
        PlayerFormAttachment form = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        try {
            // Carga en base y luego se transforma: el compositor ve el cambio de forma.
            stats.setChargingKi(true);
            // A single frame after charging starts is enough for the composer to hold runtime for
            // this entity id.
            frame(mc, p);
            helper.assertTrue(AuraComposer.hasRuntime(p.getId()), "cargar ki enciende el aura compuesta");
            form.setFormId(FormIds.SSJ1);
            // Several frames after the form change let the composer render with the new form over
            // consecutive frames.
            for (int i = 0; i < 4; i++) frame(mc, p);

            // Dispara: explosión de ki, arco de energía y el arma de ki en la mano.
            ExplosionBlastFx.start(p.getX(), p.getY() + 1, p.getZ(), 2F, 0xFFD84A);
            SwordFx.spawn(p, PhysicalTechnique.PIERCING_THRUST, 0);
            mc.level.addParticle(ModParticles.arc(0x6FC8FF, 0.3F), p.getX(), p.getY() + 1, p.getZ(), 0.1, 0, 0);
            // A count above zero right after addParticle shows the arc particle was accepted by
            // the engine.
            helper.assertTrue(mc.particleEngine.particleCount() > 0, "el arco de ki es una partícula viva");
            // This marks the player as holding "ki_sword" from the current game time. The finally
            // block sets the same slot back with empty strings.
            KiWeaponState.clientSet(p.getId(), "ki_sword", "", mc.level.getGameTime());
            KiWeaponVfx.drawNow(new PoseStack(), mc.renderBuffers().bufferSource(), p, 0F, p.getMainArm(), new Matrix4f(), true);
            // Hand draws queued by drawNow are flushed here, before the next frames run.
            KiWeaponVfx.flushPendingHands();
            for (int i = 0; i < 3; i++) frame(mc, p);
            helper.assertTrue(AuraComposer.hasRuntime(p.getId()), "el aura sigue viva tras transformarse y disparar");

            // Choque: la barra del clash se dibuja en el HUD con el nombre del rival.
            ClashClientState.start(new ClashStartPacket(1, p.getId(), "Rival", true, p.getUUID(), 0.5F,
                    mc.level.getGameTime(), 60, 20, 2, p.getX(), p.getY() + 1, p.getZ()));
            // post returns the event it was given, so its GuiGraphics can be checked for text
            // drawn by HUD listeners.
            GuiGraphics hud = NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(new GuiGraphics(mc))).getGuiGraphics();
            helper.assertTrue(hud.drawnText().stream().anyMatch(t -> t.contains("Rival")), "la barra del clash nombra al rival: " + hud.drawnText());
        } finally {
            // The reset mirrors each change made in the try block. A failed assertion does not
            // leave charge, form, weapon, blast or clash state active.
            stats.setChargingKi(false);
            form.setFormId(FormIds.BASE);
            KiWeaponState.clientSet(p.getId(), "", "", mc.level.getGameTime());
            ExplosionBlastFx.clear();
            ClashClientState.clear();
        }
        helper.succeed();
    }
}

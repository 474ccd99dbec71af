/*
 * Game tests that render real frames and check what the zenkai layers draw for the test player:
 * the hair style and its form override, the charging and hurt faces, and the tint of legendary
 * irises. Most tests go through withRacedDev, which swaps in a temporary human stats attachment
 * and face and hair choices, switches to third person, and after a tick hands a restore action to
 * the test. Each test runs that action in a finally block before asserting. devLine renders one
 * frame and returns the recorded line for the player.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.hair.HairMotion;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.forms.TransformPacket;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.RaceSkinSlots;
import com.beltatix.zenkai.feature.race.face.FaceCategory;
import com.beltatix.zenkai.feature.race.layer.FaceOverlayGeoLayer;
import com.beltatix.zenkai.feature.race.layer.GeoLayerArmorItem;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;

/** El aspecto elegido se dibuja: el pelo en la cabeza, la cara con su expresión y su sangre, los ojos legendarios. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class AppearanceDrawGameTests {
    private AppearanceDrawGameTests() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("zenkai", path);
    }

    /** Dev humano con la cara por defecto y el peinado dado, en tercera persona; {@code frames} recibe su línea del frame. */
    private static void withRacedDev(GameTestHelper helper, String hair, Consumer<Runnable> frames) {
        Minecraft mc = Minecraft.getInstance();
        // Both players are changed: stats go on the server player, and visual choices on the
        // client player's attachment.
        ServerPlayer sp = ZenkaiGameTestHelpers.dev(helper);
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        // A fresh attachment replaces the old one wholesale, so anything a test changes on it,
        // such as the race, is discarded when restore puts the saved one back.
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        att.setRace(Race.HUMAN);
        att.setRaceChosen(true);
        att.addStamina(att.getStaminaMax());
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
        sp.setHealth(sp.getMaxHealth());
        PlayerLifeCycle.sync(sp);
        PlayerVisualAttachment vis = PlayerVisualAttachment.get(mc.player);
        String oldHair = vis.getHairStyleId();
        ResourceLocation oldEyes = vis.getFacePart(FaceCategory.EYES), oldMouth = vis.getFacePart(FaceCategory.MOUTH);
        vis.setHairStyleId(hair);
        vis.setFacePart(FaceCategory.EYES, id("eyes/minimal"));
        vis.setFacePart(FaceCategory.MOUTH, id("mouth/neutral"));
        mc.setScreen(null);
        // Third person back so the player's own model is part of the rendered frame; restore
        // switches back to first person.
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // The test body runs one tick after setup, not at once. The runnable it receives is the
        // restore action, and the test must call it.
        helper.runAfterDelay(1, () -> frames.accept(() -> {
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            vis.setHairStyleId(oldHair);
            vis.setFacePart(FaceCategory.EYES, oldEyes);
            vis.setFacePart(FaceCategory.MOUTH, oldMouth);
            sp.setHealth(sp.getMaxHealth());
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            PlayerLifeCycle.sync(sp);
        }));
    }

    /** La línea del frame que dibuja a Dev. */
    private static String devLine() {
        Minecraft mc = Minecraft.getInstance();
        // Renders a full frame with zero partial tick, then takes from drawn() the recorded line
        // that starts with '#<player id> '. It returns an empty string when no such line exists.
        mc.gameRenderer.render(DeltaTracker.ZERO, true);
        return mc.gameRenderer.drawn().stream().filter(l -> l.startsWith("#" + mc.player.getId() + " ")).findFirst().orElse("");
    }

    /** HairLayer dibuja el peinado elegido (uno geo: su textura), el de la forma si lo cambia (classic en ssj3: goku, de código: su rampa), y nada sin peinado. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void hairLayerDrawsTheChosenStyleOrTheFormsOverride(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        var form = mc.player.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        withRacedDev(helper, "zenkai:classic", restore -> {
            ResourceLocation oldForm = form.getFormId();
            String base, ssj3, none;
            try {
                // Three frames from the same setup: the chosen classic style, the same style under
                // SSJ3, and no style at all.
                base = devLine();
                form.setFormId(FormIds.SSJ3);
                ssj3 = devLine();
                // The form is reset before the no-hair frame so that frame is not affected by
                // SSJ3's override; the finally block resets it again in case a render throws.
                form.setFormId(oldForm);
                PlayerVisualAttachment.get(mc.player).setHairStyleId("none");
                none = devLine();
            } finally {
                form.setFormId(oldForm);
                restore.run();
            }
            helper.assertTrue(base.contains("HairLayer: armor_cutout_no_cull[zenkai:textures/customization/hair/flat_white.png]"),
                    "el peinado geo se dibuja con su textura: " + base);
            helper.assertTrue(ssj3.contains("HairLayer: armor_cutout_no_cull[zenkai:hair_ramp/"), "en ssj3, el peinado de código de la forma: " + ssj3);
            // An empty line would mean the player was never drawn, which would pass the
            // no-HairLayer check for the wrong reason.
            helper.assertTrue(!none.isEmpty() && !none.contains("HairLayer"), "sin peinado no hay pelo: " + none);
            helper.succeed();
        });
    }

    /** Sostener la tecla de transformar llega a quien lo ve: la cara pone la boca de carga; al soltarla vuelve la neutra. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void holdingTheTransformKeyShowsTheChargingMouth(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.dev(helper);
        withRacedDev(helper, "none", restore -> {
            String holding, released;
            try {
                // Race and skill are set on the temporary attachment from withRacedDev, so they
                // are gone once restore runs.
                PlayerStatsAttachment.get(sp).setRace(Race.SAIYAN);
                PlayerStatsAttachment.get(sp).skills().grantAdmin("super_forms", 2);
                // The packet handler is called directly with a fake context for the server player:
                // true while the key is held, false once it is released, with a frame taken after
                // each.
                TransformPacket.handle(new TransformPacket(true), ZenkaiGameTestHelpers.fakeCtx(sp));
                holding = devLine();
                TransformPacket.handle(new TransformPacket(false), ZenkaiGameTestHelpers.fakeCtx(sp));
                released = devLine();
            } finally {
                restore.run();
            }
            helper.assertTrue(holding.contains("mouth/yell.png"), "sosteniendo la tecla, la boca de carga: " + holding);
            helper.assertTrue(released.contains("mouth/neutral.png") && !released.contains("mouth/yell.png"), "soltada, la boca neutra: " + released);
            helper.succeed();
        });
    }

    /** Un golpe que quita más del 10 % de la vida: la cara pone la mueca (ojos cerrados, boca de grito) y sangra; sana, ni lo uno ni lo otro. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void hurtFaceGrimacesAndBleeds(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.dev(helper);
        withRacedDev(helper, "none", restore -> {
            // The healthy frame is taken before any damage, in the same tick as the setup.
            String healthy = devLine();
            // Dropping to 40% of max health is a 60% loss, well above the 10% the face reacts to;
            // with 20 max health it leaves 8.
            sp.setHealth(sp.getMaxHealth() * 0.4f);
            // One more tick passes before the hurt frame is drawn.
            helper.runAfterDelay(1, () -> {
                String hurt;
                try {
                    hurt = devLine();
                } finally {
                    restore.run();
                }
                helper.assertTrue(healthy.contains("mouth/neutral.png") && !healthy.contains("mouth/yell.png")
                        && !healthy.contains("zenkai:dynamic/blood_"), "sana: la boca neutra y sin sangre: " + healthy);
                // Hurt means closed eyes, the yelling mouth and a dynamic blood texture drawn as
                // entity_translucent.
                helper.assertTrue(hurt.contains("eyes/closed.png") && hurt.contains("mouth/yell.png")
                        && hurt.contains("entity_translucent[zenkai:dynamic/blood_"), "herida: mueca y sangre: " + hurt);
                helper.succeed();
            });
        });
    }

    /** En Ssj Green Max los iris se pintan del verde de LegendaryEyes, sobre el color de ojos guardado. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void legendaryEyesTintTheIrises(GameTestHelper helper) {
        // Uses a mock player and calls the face layer directly instead of rendering a frame, so
        // withRacedDev is not needed.
        Player p = helper.makeMockPlayer();
        PlayerStatsAttachment stats = PlayerStatsAttachment.get(p);
        stats.setRace(Race.SAIYAN);
        stats.addStamina(stats.getStaminaMax());
        PlayerVisualAttachment.get(p).setFacePart(FaceCategory.EYES, id("eyes/minimal"));
        p.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).setFormId(FormIds.SSJ_GREEN_MAX);
        // The saiyan skin's head item is the GeoLayerArmorItem passed to the face layer.
        GeoLayerArmorItem head = (GeoLayerArmorItem) RaceSkinSlots.stackOf(id("saiyan"), EquipmentSlot.HEAD).getItem();
        List<String> drawn = new ArrayList<>();
        // A recording renderer: it supplies no model or texture and only logs each reRender call
        // as the render type followed by its colour in hex.
        GeoRenderer<GeoLayerArmorItem> recorder = new GeoRenderer<>() {
            @Override public GeoModel<GeoLayerArmorItem> getGeoModel() { return null; }
            @Override public ResourceLocation getTextureLocation(GeoLayerArmorItem item) { return null; }
            @Override
            public void reRender(BakedGeoModel model, PoseStack ps, MultiBufferSource buffers, GeoLayerArmorItem item, RenderType type,
                                 VertexConsumer buffer, float partialTick, int light, int overlay, int colour) {
                // Integer.toHexString writes the ARGB colour with alpha first and drops any
                // leading zeros.
                drawn.add(type + " " + Integer.toHexString(colour));
            }
        };
        // Dos dibujos a 5 ticks: un parpadeo (4 ticks) cierra los ojos en uno como mucho.
        Runnable draw = () -> {
            // HairMotion.current points at the mock player only during the render and is cleared
            // in finally, even if rendering throws.
            HairMotion.current = p;
            try {
                new FaceOverlayGeoLayer(recorder).render(new PoseStack(), head, null, null,
                        Minecraft.getInstance().renderBuffers().bufferSource(), null, 0f, LightTexture.FULL_BRIGHT, 0);
            } finally {
                HairMotion.current = null;
            }
        };
        draw.run();
        helper.runAfterDelay(5, () -> {
            draw.run();
            List<String> irises = drawn.stream().filter(l -> l.contains("_iris_")).toList();
            // Every iris line from both draws must carry the tint, while the non-empty check needs
            // only one draw with open eyes.
            helper.assertTrue(!irises.isEmpty() && irises.stream().allMatch(l -> l.endsWith(" ff6fd65a")),
                    "los iris van en verde Ssj Green: " + drawn);
            helper.succeed();
        });
    }
}

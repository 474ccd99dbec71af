/*
 * Client-side render game tests. Each test parses a small GeckoLib geometry from an inline JSON
 * string, bakes it into GeckoLibCache under a resource location, and renders through the real
 * renderers. The entry is removed in finally. The first test checks that the space pod and the
 * local player resolve to their registered renderers, and that drawing both leaves the top of the
 * pose stack unchanged. The second builds a race head armour piece while the player is temporarily
 * a Saiyan with a waist tail, and checks that the baked head keeps its front face.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.render_and_model_entities.entity.SpacePodRenderer;
import com.beltatix.zenkai.content.entity.misc.SpacePodEntity;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.layer.GeoLayerArmorItem;
import com.beltatix.zenkai.registry.ModEntities;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.joml.Matrix4f;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.json.typeadapter.KeyFramesAdapter;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.GeometryTree;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/** El jugador y la nave se dibujan por los renderers registrados, con sus capas, sin fallar. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class RenderGameTests {
    private RenderGameTests() {}

    /**
     * This is the key under which the baked pod model is placed, where the pod renderer is
     * expected to find it.
     */
    private static final ResourceLocation POD_GEO = ResourceLocation.fromNamespaceAndPath("zenkai", "geo/space_pod.geo.json");
    /**
     * The model has a root bone and a hull child rotated 45 degrees about Y, holding one 16-unit
     * cube.
     */
    private static final String POD_JSON = "{\"format_version\":\"1.12.0\",\"minecraft:geometry\":[{"
            + "\"description\":{\"identifier\":\"geometry.space_pod\",\"texture_width\":64,\"texture_height\":64},"
            + "\"bones\":[{\"name\":\"root\",\"pivot\":[0,0,0]},"
            + "{\"name\":\"hull\",\"parent\":\"root\",\"pivot\":[0,8,0],\"rotation\":[0,45,0],"
            + "\"cubes\":[{\"origin\":[-8,0,-8],\"size\":[16,16,16],\"uv\":[0,0]}]}]}]}";

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void playerAndPodRenderThroughRegisteredRenderers(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        // La nave necesita su modelo horneado para que se dibuje (y su capa de brillo con él).
        Model geo = KeyFramesAdapter.GEO_GSON.fromJson(POD_JSON, Model.class);
        // The model is put into the cache before any render call, and the finally block removes it
        // so later tests never see it.
        GeckoLibCache.getBakedModels().put(POD_GEO,
                BakedModelFactory.getForNamespace("zenkai").constructGeoModel(GeometryTree.fromModel(geo)));
        try {
            SpacePodEntity pod = ModEntities.SPACE_POD.get().create(helper.getLevel());
            helper.assertTrue(dispatcher.getRenderer(pod) instanceof SpacePodRenderer, "la nave usa su renderer registrado");
            helper.assertTrue(dispatcher.getRenderer(mc.player) instanceof PlayerRenderer, "el jugador usa el de su skin");

            PoseStack ps = new PoseStack();
            // A copy of the top pose is taken here. Comparing it after both renders catches a
            // renderer that pushes without a matching pop.
            Matrix4f before = new Matrix4f(ps.last().pose());
            MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
            // Both entities share one pose stack and full-bright light, and the pod is drawn 2
            // blocks along x.
            dispatcher.render(mc.player, 0, 0, 0, 0f, 0f, ps, buffers, LightTexture.FULL_BRIGHT);
            dispatcher.render(pod, 2, 0, 0, 0f, 0f, ps, buffers, LightTexture.FULL_BRIGHT);
            // Matrix4f.equals compares the values, so any leftover transform on the stack fails
            // this check.
            helper.assertTrue(ps.last().pose().equals(before), "cada renderer deja la pila de poses como la encontró");
        } finally {
            GeckoLibCache.getBakedModels().remove(POD_GEO);
        }
        helper.succeed();
    }

    /**
     * This is the key for the test head model, read back from the cache after rendering.
     */
    private static final ResourceLocation HEAD_GEO = ResourceLocation.fromNamespaceAndPath("zenkai", "geo/races/render_test_player.geo.json");
    /**
     * The bones are armorHead, a head child with one 8-unit cube, a small zh_s0 cube under head,
     * and a separate tail_base. The head cube's UV lists only the north face.
     */
    private static final String HEAD_JSON = "{\"format_version\":\"1.12.0\",\"minecraft:geometry\":[{"
            + "\"description\":{\"texture_width\":256,\"texture_height\":256},\"bones\":["
            + "{\"name\":\"armorHead\",\"pivot\":[0,24,0]},"
            + "{\"name\":\"head\",\"parent\":\"armorHead\",\"pivot\":[0,24,0],"
            + "\"cubes\":[{\"origin\":[-4,24,-4],\"size\":[8,8,8],\"uv\":{\"north\":{\"uv\":[16,16],\"uv_size\":[16,16]}}}]},"
            + "{\"name\":\"zh_s0\",\"parent\":\"head\",\"pivot\":[0,32,0],"
            + "\"cubes\":[{\"origin\":[-1,32,-1],\"size\":[2,4,2],\"uv\":[0,0]}]},"
            + "{\"name\":\"tail_base\",\"pivot\":[0,12,2]}]}]}";

    /** Una pieza de raza (cabeza) se dibuja con su modelo: pelo, cola y cara pasan sin fallar. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void racePieceDrawsHairTailAndFace(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        Model geo = KeyFramesAdapter.GEO_GSON.fromJson(HEAD_JSON, Model.class);
        GeckoLibCache.getBakedModels().put(HEAD_GEO,
                BakedModelFactory.getForNamespace("zenkai").constructGeoModel(GeometryTree.fromModel(geo)));
        // The player's race and tail style are saved first, because the test changes both on the
        // live client player.
        PlayerStatsAttachment stats = PlayerStatsAttachment.get(mc.player);
        PlayerVisualAttachment vis = PlayerVisualAttachment.get(mc.player);
        Race race = stats.getRace();
        String tail = vis.getTailStyleId();
        try {
            // Saiyan with a waist tail gives the renderer a tail to draw along with the head.
            stats.setRace(Race.SAIYAN);
            vis.setTailStyleId("waist");
            GeoLayerArmorItem piece = new GeoLayerArmorItem(EquipmentSlot.HEAD, HEAD_GEO,
                    ResourceLocation.fromNamespaceAndPath("zenkai", "textures/models/races/render_test.png"),
                    GeoLayerArmorItem.ColorChannel.SKIN, true, new Item.Properties());
            ItemStack stack = new ItemStack(piece);
            // The last argument is the original model, passed here as null.
            HumanoidModel<?> base = GeoRenderProvider.of(stack).getGeoArmorRenderer(mc.player, stack, EquipmentSlot.HEAD, null);
            helper.assertTrue(base instanceof GeoArmorRenderer<?>, "la pieza de raza da su renderer GeckoLib");
            GeoArmorRenderer<?> renderer = (GeoArmorRenderer<?>) base;
            MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
            // prepForRender binds the player, the stack and the slot before renderToBuffer draws
            // with them.
            renderer.prepForRender(mc.player, stack, EquipmentSlot.HEAD, renderer, buffers, 0f, 0f, 0f, 0f, 0f);
            PoseStack ps = new PoseStack();
            renderer.renderToBuffer(ps, buffers.getBuffer(net.minecraft.client.renderer.RenderType.armorCutoutNoCull(
                    piece.resolveTexture(stack))), LightTexture.FULL_BRIGHT, 0, -1);
            // orElseThrow fails the test if baking dropped the head bone.
            GeoBone head = GeckoLibCache.getBakedModels().get(HEAD_GEO).getBone("head").orElseThrow();
            // Quad slot 2 is the face this check expects to keep, the one given UV in the JSON.
            helper.assertTrue(head.getCubes().size() == 1 && head.getCubes().get(0).quads()[2] != null,
                    "la cabeza horneada conserva su cara frontal");
        } finally {
            // Race, tail and cache entry are restored even when an assertion throws.
            stats.setRace(race);
            vis.setTailStyleId(tail);
            GeckoLibCache.getBakedModels().remove(HEAD_GEO);
        }
        helper.succeed();
    }
}

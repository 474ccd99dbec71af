/*
 * Registers client renderers when NeoForge fires its renderer events and adds three layers to
 * every player skin renderer. During RegisterRenderers, entities get either plain constructor
 * renderers, GeckoLib humanoid renderers built from a model name and a shadow radius, or no-op
 * renderers. During AddLayers, each skin model's PlayerRenderer gets the race body layer, then the
 * hair layer and then the ki weapon layer. Both nested layers work the same way: they resolve an
 * ItemStack, get its GeckoLib armor renderer, prepare it with the player's pose and draw it into
 * an armor cutout render type.
 */
package com.beltatix.zenkai.client.render_and_model_entities;

import com.beltatix.zenkai.client.hair.CustomHairModels;
import com.beltatix.zenkai.client.hair.HairRampTextures;
import com.beltatix.zenkai.client.hair.HairTransition;
import com.beltatix.zenkai.client.kiweapon.KiWeaponLayer;
import com.beltatix.zenkai.client.render_and_model_entities.blockentity.AllDragonBallsRenderer;
import com.beltatix.zenkai.client.render_and_model_entities.entity.AbsorbMassRenderer;
import com.beltatix.zenkai.client.render_and_model_entities.entity.AngelHaloLayer;
import com.beltatix.zenkai.client.render_and_model_entities.entity.ClashOrbRenderer;
import com.beltatix.zenkai.client.render_and_model_entities.entity.GenericGeoRenderer;
import com.beltatix.zenkai.client.render_and_model_entities.entity.PlayerBodyRenderer;
import com.beltatix.zenkai.client.render_and_model_entities.entity.PosedHumanoidGeoModel;
import com.beltatix.zenkai.client.render_and_model_entities.entity.SpacePodRenderer;
import com.beltatix.zenkai.client.render_and_model_entities.entity.SwordWaveRenderer;
import com.beltatix.zenkai.content.entity.misc.MasterEntity;
import com.beltatix.zenkai.content.entity.otherworld.AngelEntity;
import com.beltatix.zenkai.content.entity.otherworld.OgreEntity;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.HairResolver;
import com.beltatix.zenkai.feature.race.RaceBodyResolver;
import com.beltatix.zenkai.feature.race.hair.CustomHairLibrary;
import com.beltatix.zenkai.feature.race.hair.HairCatalog;
import com.beltatix.zenkai.feature.race.hair.HairStacks;
import com.beltatix.zenkai.feature.race.hair.HairStyleDef;
import com.beltatix.zenkai.feature.race.hair.strand.CustomHairCodes;
import com.beltatix.zenkai.feature.race.hair.strand.StrandColors;
import com.beltatix.zenkai.feature.race.layer.GeoLayerArmorItem;
import com.beltatix.zenkai.registry.ModBlockEntities;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/** Renderers de las entidades y bloques del mod, y las capas del cuerpo de raza, del pelo y del arma de ki sobre el jugador. */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class ZenkaiRenderers {
    private ZenkaiRenderers() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.SPACE_POD.get(), SpacePodRenderer::new);
        event.registerEntityRenderer(ModEntities.PLAYER_BODY.get(), PlayerBodyRenderer::new);
        event.registerEntityRenderer(ModEntities.CLASH_ORB.get(), ClashOrbRenderer::new);
        event.registerEntityRenderer(ModEntities.SWORD_WAVE.get(), SwordWaveRenderer::new);
        event.registerEntityRenderer(ModEntities.ABSORB_MASS.get(), AbsorbMassRenderer::new);
        // The angel renderer is built in a lambda so that the halo layer can be attached to that
        // same renderer before it is returned.
        event.registerEntityRenderer(ModEntities.ANGEL.get(), ctx -> {
            GenericGeoRenderer<AngelEntity> r = new GenericGeoRenderer<>(ctx, new PosedHumanoidGeoModel<>("angel"), 0.5f);
            r.addRenderLayer(new AngelHaloLayer(r));
            return r;
        });
        // Each ogre passes its own name, so each loads its own geo, texture and animation files
        // through the shared model class. Their shadow radius is 0.7, against 0.5 for the angel
        // and the master.
        event.registerEntityRenderer(ModEntities.RED_OGRE.get(),
                ctx -> new GenericGeoRenderer<OgreEntity>(ctx, new PosedHumanoidGeoModel<>("red_ogre"), 0.7f));
        event.registerEntityRenderer(ModEntities.BLUE_OGRE.get(),
                ctx -> new GenericGeoRenderer<OgreEntity>(ctx, new PosedHumanoidGeoModel<>("blue_ogre"), 0.7f));
        event.registerEntityRenderer(ModEntities.MASTER.get(),
                ctx -> new GenericGeoRenderer<MasterEntity>(ctx, new PosedHumanoidGeoModel<>("master"), 0.5f));
        // Sin arte propio todavía: el renderer más sencillo, que no dibuja nada.
        event.registerEntityRenderer(ModEntities.SHADOW_CLONE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.KI_PROJECTILE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.SHENLONG.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.URANAI_BABA.get(), NoopRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ALL_DRAGON_BALLS.get(), AllDragonBallsRenderer::new);
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Loops over every skin model type because each one has its own PlayerRenderer. A model
        // with no renderer is skipped instead of failing.
        for (PlayerSkin.Model skin : PlayerSkin.Model.values()) {
            PlayerRenderer renderer = event.getSkin(skin);
            if (renderer == null) continue;
            // Layers draw in the order they are added, so the race body comes first, the hair goes
            // over it and the ki weapon comes last. The body and hair layers are registered
            // through RaceSkinRenderHooks.track, while the weapon layer is added directly.
            renderer.addLayer(com.beltatix.zenkai.feature.race.RaceSkinRenderHooks.track(renderer, new RaceBodyLayer(renderer)));
            renderer.addLayer(com.beltatix.zenkai.feature.race.RaceSkinRenderHooks.track(renderer, new HairLayer(renderer)));
            renderer.addLayer(new KiWeaponLayer(renderer));
        }
    }

    /** Dibuja en cada slot de armadura la pieza de raza resuelta (forma o raza) con su renderer GeckoLib. */
    static final class RaceBodyLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        /**
         * Slots are visited from feet to head, so each higher piece is drawn after the pieces
         * below it.
         */
        private static final EquipmentSlot[] SLOTS = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};

        RaceBodyLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void render(PoseStack ps, MultiBufferSource buffers, int light, AbstractClientPlayer player, float limbSwing,
                           float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            for (EquipmentSlot slot : SLOTS) {
                // Each slot is resolved on its own. A slot whose resolved stack is not a
                // GeoLayerArmorItem, such as an empty stack, is skipped, so a race can supply
                // pieces for only some slots.
                ItemStack stack = RaceBodyResolver.resolve(player, slot);
                if (!(stack.getItem() instanceof GeoLayerArmorItem item)) continue;
                // The raw cast turns the player model into the HumanoidModel<LivingEntity> that
                // GeckoLib expects, which is why the method suppresses unchecked and raw type
                // warnings. The same base model goes to both the renderer lookup and prepForRender
                // so the armor follows the player's current pose.
                HumanoidModel<LivingEntity> base = (HumanoidModel) getParentModel();
                // If the stack's render provider gives no GeoArmorRenderer, this slot draws
                // nothing.
                if (!(GeoRenderProvider.of(stack).getGeoArmorRenderer(player, stack, slot, base) instanceof GeoArmorRenderer r)) continue;
                // prepForRender must run before renderToBuffer, because it binds this player,
                // stack, slot and animation inputs to the renderer before it draws.
                r.prepForRender(player, stack, slot, base, buffers, partialTick, limbSwing, limbSwingAmount, netHeadYaw, headPitch);
                // The texture comes from the item for this specific stack. A color of -1 (all bits
                // set) draws the piece opaque and untinted, and NO_OVERLAY means no hurt flash.
                r.renderToBuffer(ps, buffers.getBuffer(RenderType.armorCutoutNoCull(item.resolveTexture(stack))), light,
                        OverlayTexture.NO_OVERLAY, -1);
            }
        }
    }

    /**
     * Dibuja en la cabeza el peinado del jugador ({@link HairCatalog#effectiveStyle}: el de la forma si la forma lo
     * cambia) con el renderer GeckoLib del ítem de pelo ({@link HairStacks}). Un peinado de código (el importado que
     * lleva, o uno del catálogo) toma el modelo de su código entre las dos formas de {@link HairTransition#current},
     * con sus colores en una rampa ({@link HairRampTextures#forColors}); uno geo, su modelo y su textura tintada.
     */
    static final class HairLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        HairLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void render(PoseStack ps, MultiBufferSource buffers, int light, AbstractClientPlayer player, float limbSwing,
                           float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // A player without a race gets no hair from this layer.
            Race race = PlayerStatsAttachment.get(player).getRace();
            if (race == null) return;
            PlayerVisualAttachment vis = PlayerVisualAttachment.get(player);
            ResourceLocation formId = player.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId();
            FormDef form = FormDef.get(formId);
            // A worn custom hair entry overrides the catalog: style stays null and the code comes
            // from the entry. Otherwise, the effective style for the current form and race is
            // looked up, and a style with the CODE representation supplies its code.
            CustomHairLibrary.Entry worn = vis.activeCustomHair();
            HairStyleDef style = worn != null ? null : HairCatalog.effectiveStyle(vis.getHairStyle(), formId, race);
            String code = worn != null ? worn.code() : style != null && style.representation() == HairStyleDef.Representation.CODE ? style.code() : null;
            // A catalog style gets its tint from HairCatalog.tintRgb. With a worn entry, the
            // form's hair color is used when the form tints hair, and the player's chosen color is
            // used otherwise. Only that branch is masked to its RGB bits, so for example
            // 0xAA123456 becomes 0x123456.
            int rgb = style != null ? HairCatalog.tintRgb(style, vis.getHairColorRgb(), form)
                    : (form != null && form.tintsHair() ? form.hairRgb() : vis.getHairColorRgb()) & 0xFFFFFF;
            ItemStack stack;
            ResourceLocation texture;
            if (code != null) {
                // On the code path, the model is picked from the code together with the from and
                // to forms and the blend factor t that HairTransition reports for this partial
                // tick. If there is no model, the layer draws nothing.
                HairResolver.FormBlend blend = HairTransition.current(player, partialTick);
                ResourceLocation model = CustomHairCodes.model(code, blend.from(), blend.to(), blend.t());
                if (model == null) return;
                // The model is ensured before a stack is built from it. The palette then decides
                // the ramp: with no palette the ramp holds just the tint, and otherwise the
                // palette resolves its colors from the tint at factor 1.
                CustomHairModels.ensure(model);
                stack = HairStacks.of(model);
                StrandColors.Palette palette = CustomHairCodes.palette(model);
                texture = HairRampTextures.forColors(palette == null ? new int[]{rgb} : palette.resolve(rgb, 1f));
                rgb = 0xFFFFFF; // la rampa ya lleva los colores
            } else {
                // On the geo path, a missing style means there is nothing to draw. The stack and
                // its texture come from the style id.
                if (style == null) return;
                stack = HairStacks.of(style.id());
                texture = HairStacks.texture(stack);
            }
            // Both paths meet here. A stack with no model, or a missing texture, is skipped before
            // any renderer is used.
            if (HairStacks.model(stack) == null || texture == null) return;
            HumanoidModel<LivingEntity> base = (HumanoidModel) getParentModel();
            if (!(GeoRenderProvider.of(stack).getGeoArmorRenderer(player, stack, EquipmentSlot.HEAD, base) instanceof GeoArmorRenderer r)) return;
            r.prepForRender(player, stack, EquipmentSlot.HEAD, base, buffers, partialTick, limbSwing, limbSwingAmount, netHeadYaw, headPitch);
            // 0xFF000000 | rgb forces full alpha onto the tint. On the code path rgb is white at
            // this point, so the ramp texture shows unchanged.
            r.renderToBuffer(ps, buffers.getBuffer(RenderType.armorCutoutNoCull(texture)), light, OverlayTexture.NO_OVERLAY,
                    0xFF000000 | rgb);
        }
    }
}

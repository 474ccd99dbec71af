package com.beltatix.zenkai.client.render_and_model_entities.entity;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.feature.player.death.BodyGear;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.component.DyedItemColor;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * Dibuja el <b>equipo real</b> de un cuerpo usando los modelos vanilla: la armadura por slot
 * (capa interior para las grebas, exterior para el resto), con capas, trim y brillo, y los
 * ítems de las manos en la transformación de mano en tercera persona.
 */
final class BodyGearRenderer {
    private BodyGearRenderer() {}

    /** Pinta el equipo completo. {@code body} ya está posado; el ps llega en espacio cuerpo. */
    static void render(PoseStack ps, MultiBufferSource buffers, int light, BodyGear gear,
                       PlayerModel<LivingEntity> body,
                       PlayerBodyRenderer.Models models, Entity wearer) {
        // Each armor call draws only if the stack is armor meant for that slot, and both hands
        // draw only if they are not empty.
        armor(ps, buffers, light, gear.feet(), EquipmentSlot.FEET, models, wearer);
        armor(ps, buffers, light, gear.legs(), EquipmentSlot.LEGS, models, wearer);
        armor(ps, buffers, light, gear.chest(), EquipmentSlot.CHEST, models, wearer);
        armor(ps, buffers, light, gear.head(), EquipmentSlot.HEAD, models, wearer);
        hand(ps, buffers, light, gear.hand(), HumanoidArm.RIGHT, body);
        hand(ps, buffers, light, gear.off(), HumanoidArm.LEFT, body);
    }

    /** Ítems de armadura GeckoLib que fallaron al dibujarse sobre un cuerpo; desde entonces se omiten. */
    private static final Set<Item> GEO_BROKEN = new HashSet<>();

    /**
     * Pieza de armadura GeckoLib ({@code GeoItem}): usa el renderer propio del ítem, preparado con
     * el modelo vanilla, y la dibuja al buffer del cuerpo.
     *
     * @return {@code true} si la pieza es de Geo y se trató aquí (también si falló al dibujarse).
     */
    private static boolean geoArmor(PoseStack ps, MultiBufferSource buffers, int light,
            ItemStack stack, EquipmentSlot slot,
            PlayerBodyRenderer.Models models, Entity wearer) {
        // Without a wearer, or with a non-GeckoLib item, the vanilla path below handles the piece.
        if (!(stack.getItem() instanceof GeoItem) || wearer == null) return false;
        // Returning true keeps a previously failed GeckoLib item off the vanilla path as well.
        if (GEO_BROKEN.contains(stack.getItem())) return true; // ya falló antes: omítela
        try {
            GeoRenderProvider provider = GeoRenderProvider.of(stack);
            // The outer model is shared with armor(), which hides parts per slot, so it is reset
            // to adult and fully visible before use.
            HumanoidModel<LivingEntity> base = models.outer();
            base.young = false; // nunca el modelo infantil
            base.setAllVisible(true);
            HumanoidModel<?> m = provider.getGeoArmorRenderer((LivingEntity) null, stack, slot, base);
            // A provider without a GeoArmorRenderer falls back to the vanilla layers.
            if (!(m instanceof GeoArmorRenderer renderer)) return false;
            renderer.prepForRender(wearer, stack, slot, base, buffers, 0, 0, 0, 0, 0);
            ResourceLocation tex = renderer.getTextureLocation((GeoAnimatable) stack.getItem());
            renderer.renderToBuffer(ps, buffers.getBuffer(RenderType.armorCutoutNoCull(tex)), light,
                    OverlayTexture.NO_OVERLAY, -1);
            return true;
        } catch (Throwable t) {
            GEO_BROKEN.add(stack.getItem());
            Zenkai.LOGGER.warn(
                    "Armadura GeckoLib {} no se pudo dibujar sobre un cuerpo; se omite", stack.getItem(), t);
            return true; // no se intenta la rama vanilla: es un ítem de Geo
        }
    }

    /** Pieza de armadura en su slot: visibilidad restringida al slot + capas + trim + foil. */
    private static void armor(PoseStack ps, MultiBufferSource buffers, int light, ItemStack stack, EquipmentSlot slot,
                              PlayerBodyRenderer.Models models, Entity wearer) {
        // Rejects non-armor and armor for another slot, such as a helmet stored in the chest
        // field.
        if (!(stack.getItem() instanceof ArmorItem item) || item.getEquipmentSlot() != slot) return;
        if (geoArmor(ps, buffers, light, stack, slot, models, wearer)) return; // pieza GeckoLib: ruta propia
        boolean inner = slot == EquipmentSlot.LEGS; // las grebas usan la capa interior
        HumanoidModel<LivingEntity> m = inner ? models.inner() : models.outer();
        m.young = false;
        // The same model instance serves several slots, so everything is hidden first and only
        // this slot's parts are shown again.
        m.setAllVisible(false);
        switch (slot) {
            case HEAD -> { m.head.visible = true; m.hat.visible = true; }
            case CHEST -> { m.body.visible = true; m.rightArm.visible = true; m.leftArm.visible = true; }
            case LEGS -> { m.body.visible = true; m.rightLeg.visible = true; m.leftLeg.visible = true; }
            default -> { m.rightLeg.visible = true; m.leftLeg.visible = true; } // pies
        }
        ArmorMaterial material = item.getMaterial().value();
        // Dyeable items get their dye with alpha forced opaque, or -6265536 when no dye is set.
        // Other items tint white, which leaves the texture unchanged.
        int dye = stack.is(ItemTags.DYEABLE)
                ? FastColor.ARGB32.opaque(DyedItemColor.getOrDefault(stack, -6265536))
                : 0xFFFFFFFF;
        for (ArmorMaterial.Layer layer : material.layers()) {
            VertexConsumer vc = buffers.getBuffer(RenderType.armorCutoutNoCull(layer.texture(inner)));
            // Only layers marked dyeable take the tint.
            m.renderToBuffer(ps, vc, light, OverlayTexture.NO_OVERLAY, layer.dyeable() ? dye : 0xFFFFFFFF);
        }
        ArmorTrim trim = stack.get(DataComponents.TRIM);
        if (trim != null) {
            // The trim sprite is taken from the trims atlas, using the inner or outer variant to
            // match the armor layer.
            TextureAtlasSprite sprite = Minecraft.getInstance().getModelManager()
                    .getAtlas(Sheets.ARMOR_TRIMS_SHEET)
                    .getSprite(inner ? trim.innerTexture(item.getMaterial()) : trim.outerTexture(item.getMaterial()));
            VertexConsumer vc = sprite.wrap(buffers.getBuffer(Sheets.armorTrimsSheet(trim.pattern().value().decal())));
            m.renderToBuffer(ps, vc, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        }
        // The glint is drawn over the same visible parts as the armor.
        if (stack.hasFoil()) {
            m.renderToBuffer(ps, buffers.getBuffer(RenderType.armorEntityGlint()), light,
                    OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        }
    }

    /** Mano con su ítem en la transformada de tercera persona, espejo si es la izquierda. */
    private static void hand(PoseStack ps, MultiBufferSource buffers, int light, ItemStack stack, HumanoidArm arm,
                             PlayerModel<LivingEntity> body) {
        // An empty hand draws nothing and leaves the pose stack untouched.
        if (stack.isEmpty()) return;
        boolean left = arm == HumanoidArm.LEFT;
        ps.pushPose();
        body.translateToHand(arm, ps);
        // These rotations align the hand's frame with the item's third-person transform.
        ps.mulPose(Axis.XP.rotationDegrees(-90));
        ps.mulPose(Axis.YP.rotationDegrees(180));
        // Offsets the item 1/16 block sideways, +1/16 for the right hand and -1/16 for the left.
        ps.translate((left ? -1 : 1) / 16f, 0.125F, -0.625F);
        Minecraft mc = Minecraft.getInstance();
        mc.getItemRenderer().renderStatic(stack,
                left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                light, OverlayTexture.NO_OVERLAY, ps, buffers, mc.level, 0);
        ps.popPose();
    }
}

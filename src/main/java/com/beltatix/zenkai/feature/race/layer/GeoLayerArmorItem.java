package com.beltatix.zenkai.feature.race.layer;

import com.beltatix.zenkai.client.hair.HairMotion;
import com.beltatix.zenkai.registry.ModItems;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Pieza de cuerpo de raza dibujada como armadura GeckoLib: un modelo {@code geo/...geo.json}, su
 * textura (capa 0) tintada por un canal de color del jugador, y encima sus capas descubiertas
 * ({@link RaceLayerDiscovery}) y los rasgos de la cara ({@link FaceOverlayGeoLayer}).
 */
public class GeoLayerArmorItem extends ArmorItem implements GeoItem {
    /** Qué color del jugador tinta la textura base. */
    public enum ColorChannel { SKIN, HAIR, NONE }

    private final ResourceLocation modelPath;
    private final ResourceLocation texturePath;
    private final ColorChannel colorChannel;
    private final boolean bodyTint;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public GeoLayerArmorItem(EquipmentSlot slot, ResourceLocation modelPath, ResourceLocation texturePath,
                             ColorChannel colorChannel, boolean bodyTint, Properties properties) {
        super(ModItems.DRAWN_ONLY, switch (slot) {
            case HEAD -> Type.HELMET;
            case CHEST -> Type.CHESTPLATE;
            case LEGS -> Type.LEGGINGS;
            default -> Type.BOOTS;
        }, properties);
        this.modelPath = modelPath;
        this.texturePath = texturePath;
        this.colorChannel = colorChannel;
        this.bodyTint = bodyTint;
    }

    public ResourceLocation getModelPath() { return modelPath; }

    public ColorChannel getColorChannel() { return colorChannel; }

    /** Con tinte de cuerpo la pieza lleva capas de color propias además de la base. */
    public boolean hasBodyTint() { return bodyTint; }

    /** Modelo de la pieza; null si no hay modelo que dibujar. */
    @Nullable
    public ResourceLocation resolveModel(ItemStack stack) { return modelPath; }

    public ResourceLocation resolveTexture(ItemStack stack) { return texturePath; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private Renderer renderer;

            @Override
            public <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(@Nullable T entity, ItemStack stack,
                    @Nullable EquipmentSlot slot, @Nullable HumanoidModel<T> original) {
                if (renderer == null) renderer = new Renderer();
                return renderer;
            }
        });
    }

    /** Dibuja la pieza con su modelo; la cara va encima en la pieza de la cabeza. */
    static final class Renderer extends GeoArmorRenderer<GeoLayerArmorItem> {
        Renderer() {
            super(new GeoLayerArmorModel());
            addRenderLayer(new FaceOverlayGeoLayer(this));
        }

        @Override
        public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> base,
                                  net.minecraft.client.renderer.MultiBufferSource buffers, float partialTick,
                                  float limbSwing, float limbSwingAmount, float netHeadYaw, float headPitch) {
            super.prepForRender(entity, stack, slot, base, buffers, partialTick, limbSwing, limbSwingAmount, netHeadYaw, headPitch);
            ((GeoLayerArmorModel) getGeoModel()).stack = stack;
            // El pelo y la cola se mueven según el jugador que se dibuja.
            HairMotion.current = entity instanceof Player p ? p : null;
            HairMotion.partialTick = partialTick;
        }

        @Override
        public void renderToBuffer(com.mojang.blaze3d.vertex.PoseStack ps, com.mojang.blaze3d.vertex.VertexConsumer vc, int light, int overlay, int color) {
            // En un fantasma de la estela la pieza toma su tinte translúcido.
            super.renderToBuffer(ps, vc, light, overlay, GeoLayerArmorRenderer.ghostArgb != 0 ? GeoLayerArmorRenderer.ghostArgb : color);
        }
    }
}

// Stand-in of GeckoLib 4 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;

/** Armour drawn from a GeckoLib model in place of the vanilla armour model. */
public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel<net.minecraft.world.entity.LivingEntity> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected T animatable;
    protected MultiBufferSource currentBuffers;
    protected float currentPartialTick;
    protected final java.util.List<software.bernie.geckolib.renderer.layer.GeoRenderLayer<T>> renderLayers = new java.util.ArrayList<>();

    public GeoArmorRenderer<T> addRenderLayer(software.bernie.geckolib.renderer.layer.GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    public GeoArmorRenderer(GeoModel<T> model) {
        super(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER_INNER_ARMOR));
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() { return model; }

    @Override
    public ResourceLocation getTextureLocation(T animatable) { return model.getTextureResource(animatable); }

    /** Takes the wearer, stack, slot and base model for the next draw. */
    @SuppressWarnings("unchecked")
    public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> base,
                              MultiBufferSource buffers, float partialTick, float limbSwing, float limbSwingAmount,
                              float netHeadYaw, float headPitch) {
        this.currentBuffers = buffers;
        this.currentPartialTick = partialTick;
        // Of the arguments, only the buffers, partial tick and item are kept; unlike GeckoLib, the
        // wearer, slot and base model's pose are not stored.
        this.animatable = (T) stack.getItem();
    }

    @Override
    public void renderToBuffer(PoseStack ps, VertexConsumer vc, int light, int overlay, int color) {
        if (animatable == null) return;
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
        if (baked == null) return;
        // A null animation state and instance id 0 are passed, where GeckoLib passes a real state
        // per item instance.
        model.handleAnimations(animatable, 0, null, 0);
        model.setCustomAnimations(animatable, 0, null);
        RenderType type = RenderType.armorCutoutNoCull(getTextureLocation(animatable));
        reRender(baked, ps, currentBuffers, animatable, type, vc, currentPartialTick, light, overlay, color);
        if (currentBuffers == null) return;
        for (var layer : renderLayers) layer.render(ps, animatable, baked, type, currentBuffers, vc, currentPartialTick, light, overlay);
    }
}

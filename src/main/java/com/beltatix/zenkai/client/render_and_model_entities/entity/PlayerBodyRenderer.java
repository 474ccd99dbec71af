package com.beltatix.zenkai.client.render_and_model_entities.entity;

import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.beltatix.zenkai.feature.player.death.BodyGear;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Renders the fallen-fighter body as a player lying prone, wearing the dead player's
 * worn gear, dressed in the dead player's own skin.
 *
 * Lying prone is a fixed transform: rotate 90\u00B0 about X and offset the model
 * down onto the ground. Worn gear is drawn by {@link BodyGearRenderer}.
 */
public class PlayerBodyRenderer extends EntityRenderer<PlayerBodyEntity> {

    /** Scale applied to the player model. */
    public static final float PLAYER_SCALE = 0.9375f;

    /** The player models and both armour models, baked once; also handed to
     *  {@link BodyGearRenderer} by {@link #drawLying}. */
    public record Models(PlayerModel<LivingEntity> wide, PlayerModel<LivingEntity> slim,
                         HumanoidModel<LivingEntity> inner, HumanoidModel<LivingEntity> outer) {
        /**
         * Baked once per renderer instance and shared by every body it draws.
         */
        public static Models bake(EntityModelSet set) {
            return new Models(
                    new PlayerModel<>(set.bakeLayer(ModelLayers.PLAYER), false),
                    new PlayerModel<>(set.bakeLayer(ModelLayers.PLAYER_SLIM), true),
                    new HumanoidModel<>(set.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                    new HumanoidModel<>(set.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)));
        }
    }

    private final Models models;

    public PlayerBodyRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.models = Models.bake(ctx.getModelSet());
        this.shadowRadius = 0.4f;
    }

    @Override
    public void render(PlayerBodyEntity body, float yaw, float partialTick,
                       PoseStack ps, MultiBufferSource buffers, int light) {
        ps.pushPose();
        // Face the body's yaw, apply its scale, then shift it along its length.
        ps.mulPose(Axis.YP.rotationDegrees(180.0f - body.getYRot()));
        ps.scale(body.scale(), body.scale(), body.scale());
        ps.translate(0, 0, 0.84);

        // A body without an owner falls back to the default skin inside skinOf.
        PlayerSkin skin = skinOf(body.owner().orElse(null), body.ownerName(), body.skinTextures());
        drawLying(ps, buffers, light, skin, models, body.gear(), body);

        ps.popPose();
        // Called after popPose, so the base renderer sees the entity pose without the body's
        // rotation and scale.
        super.render(body, yaw, partialTick, ps, buffers, light);
    }

    /**
     * Render a fallen player onto a prepared {@code ps} as lying prone, in their own
     * {@code skin} and worn {@code gear} (when present). The caller must have already
     * translated + scaled {@code ps} onto the body's origin.
     */
    public static void drawLying(PoseStack ps, MultiBufferSource buffers, int light,
                                  PlayerSkin skin, Models models, BodyGear gear, Entity wearer) {
        // Slim skins need the slim-arm model; otherwise the arm texture would not line up.
        PlayerModel<LivingEntity> model = skin.model() == PlayerSkin.Model.SLIM
                ? models.slim() : models.wide();
        // The models are shared, so adult proportions are reset on every draw.
        model.young = false;

        ps.pushPose();
        ps.translate(0, 0.2, 0.0);
        ps.mulPose(Axis.YP.rotationDegrees(180.0f));
        ps.mulPose(Axis.XP.rotationDegrees(90.0f)); // lay the model flat

        ps.scale(PLAYER_SCALE, PLAYER_SCALE, PLAYER_SCALE);
        // Flips the model into the Y-down space that entity models are authored in, as vanilla
        // living-entity rendering does.
        ps.scale(-1, -1, 1);
        // Matches the offset vanilla applies after the same flip, so the model origin lands on the
        // body origin.
        ps.translate(0.0, -1.501, 0.0);

        VertexConsumer skinBuffer = buffers.getBuffer(RenderType.entityCutoutNoCull(skin.texture()));
        model.renderToBuffer(ps, skinBuffer, light, OverlayTexture.NO_OVERLAY);

        // Gear is drawn with the same pose and model, so armour lines up with the lying body. Null
        // or empty gear is skipped.
        if (gear != null && !gear.isEmpty()) {
            BodyGearRenderer.render(ps, buffers, light, gear, model, models, wearer);
        }
        ps.popPose();
    }

    /** Resolve the owner's skin: Steve without an owner, then the stored textures,
     *  then the online player, then the skin manager's lookup. */
    public static PlayerSkin skinOf(UUID id, String name, String textures) {
        if (id == null) {
            return new PlayerSkin(ResourceLocation.withDefaultNamespace(
                    "textures/entity/player/wide/steve.png"), null, null, null, PlayerSkin.Model.WIDE, true);
        }
        Minecraft mc = Minecraft.getInstance();
        // textures must not be null. A non-empty value takes priority, so the body keeps its
        // stored skin even while the owner is online.
        if (!textures.isEmpty()) {
            GameProfile profile = new GameProfile(id, name);
            profile.getProperties().put("textures", new Property("textures", textures));
            return mc.getSkinManager().getInsecureSkin(profile);
        }
        if (mc.level != null && mc.level.getPlayerByUUID(id) instanceof AbstractClientPlayer online) {
            return online.getSkin();
        }
        // Last fallback, used when there are no stored textures and the owner is not in the
        // current level.
        return mc.getSkinManager().getInsecureSkin(new GameProfile(id, name));
    }

    @Override
    public ResourceLocation getTextureLocation(PlayerBodyEntity body) {
        // Resolves the skin again on every call, in the same order as render.
        return skinOf(body.owner().orElse(null), body.ownerName(), body.skinTextures()).texture();
    }
}

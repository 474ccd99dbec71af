package com.beltatix.zenkai.client;

import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.RaceBodyResolver;
import com.beltatix.zenkai.feature.race.ZenkaiFirstPersonBody;
import com.beltatix.zenkai.feature.race.layer.GeoLayerArmorItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Lleva la matriz del objeto en mano hasta la mano del modelo de raza (el pase de PECHO de
 * {@link GeoLayerArmorItem}), siguiendo la cadena de huesos desde la raiz hasta la mano.
 * El hueso del brazo de armadura se engancha a la {@link ModelPart} nativa del brazo, asi
 * que la mano sigue la animacion del brazo de Minecraft.
 */
public final class FormHandAnchor {

    private FormHandAnchor() {}

    /**
     * Con {@code true} se usa la orientacion completa de la mano del modelo baked. Con
     * {@code false} se usa la orientacion del brazo nativo y de la mano solo su posicion.
     */
    private static final boolean KEEP_HAND_TILT = false;

    /**
     * Returns true after replacing the top pose with the hand frame. On every false return the
     * pose is left untouched, so the caller keeps its vanilla placement.
     */
    public static boolean translateToHand(LivingEntity entity, HumanoidModel<?> model, HumanoidArm arm, PoseStack pose) {
        if (!(entity instanceof Player player)) return false;
        // el pase del cuerpo en 1ª persona queda nativo
        if (ZenkaiFirstPersonBody.isBodyPass(player)) return false;
        // si el jugador eligió ocultar su forma, mano vanilla
        if (!PlayerVisualAttachment.get(player).shouldRenderRaceSkin()) return false;
        // sin raza elegida, mano vanilla
        if (!PlayerStatsAttachment.get(player).isRaceChosen()) return false;

        BakedGeoModel geo = chestModel(player);
        if (geo == null) return false;

        boolean right = arm == HumanoidArm.RIGHT;
        GeoBone hand = geo.getBone(right ? "right_hand" : "left_hand").orElse(null);
        if (hand == null) return false;

        String armorName = right ? "armorRightArm" : "armorLeftArm";
        // Filled with push while walking up the parents, so iteration runs from the root down to
        // the hand.
        Deque<GeoBone> chain = new ArrayDeque<>();
        boolean viaArmor = false;
        for (GeoBone b = hand; b != null; b = b.getParent()) {
            chain.push(b);
            if (b.getName().equals(armorName)) viaArmor = true;
        }
        if (!viaArmor) return false; // la mano no cuelga del brazo de armadura

        // punto de agarre de la mano, en el eje local del hueso
        float[] grip = gripPoint(hand);
        // A hand bone without geometry gives no grip point.
        if (grip == null) return false;

        ModelPart part = right ? model.rightArm : model.leftArm;

        pose.pushPose();
        // Moves the origin up 24px and turns the frame 180° about Z, flipping X and Y.
        pose.translate(0, 1.5f, 0);
        pose.scale(-1f, -1f, 1f);

        // el hueso del brazo de armadura toma posicion y rotacion de la ModelPart nativa del brazo;
        // el resto de la cadena se prepara con sus propios valores
        Matrix4f armFrame = null;
        Matrix3f armNormal = null;
        for (GeoBone b : chain) {
            if (b.getName().equals(armorName)) {
                // Vanilla arms rest at x = -5 (right) and x = 5 (left), and at y = 2. These
                // offsets therefore give 0 at rest, and only the animation offset remains.
                float px = right ? part.x + 5 : part.x - 5;
                // Under the 180° turn about Z, X and Y rotations change sign and Z keeps its sign.
                prep(pose, b, px, 2f - part.y, part.z, -part.xRot, -part.yRot, part.zRot);
                // Copied before the descendant bones are applied, because the stack matrices keep
                // changing and are discarded by popPose.
                armFrame = new Matrix4f(pose.last().pose());
                armNormal = new Matrix3f(pose.last().normal());
            } else {
                RenderUtil.prepMatrixForBone(pose, b);
            }
        }

        pose.translate(grip[0], grip[1], grip[2]);
        Matrix4f handFrame = new Matrix4f(pose.last().pose());
        Matrix3f handNormal = new Matrix3f(pose.last().normal());
        // Only the copied matrices survive the pop; the caller's stack depth is restored.
        pose.popPose();

        // orientacion: la de la mano completa, o la del brazo con la posicion de la mano
        boolean tilt = KEEP_HAND_TILT || armFrame == null;
        pose.last().pose().set(tilt
                ? handFrame
                : armFrame.setTranslation(handFrame.m30(), handFrame.m31(), handFrame.m32()));
        pose.last().normal().set(tilt ? handNormal : armNormal);
        // ajuste final del objeto: giro de 180° en Z y desplazamiento hacia la palma
        pose.mulPose(Axis.ZP.rotationDegrees(180.0f));
        float s = right ? 1.0f : -1.0f;
        // s mirrors the sideways offset for the left hand; 1/16 is one pixel.
        pose.translate(s / 16f, -0.625f, 0.125f);
        return true;
    }

    /** Prepara UN hueso con posicion y rotacion dadas (pos → pivot → rot → scale → pivot inverso). */
    private static void prep(PoseStack pose, GeoBone b, float posX, float posY, float posZ, float rotX, float rotY, float rotZ) {
        // Positions are in pixels, so they are divided by 16. X is negated, matching the flipped
        // frame.
        pose.translate(-posX / 16f, posY / 16f, posZ / 16f);
        pose.translate(b.getPivotX() / 16f, b.getPivotY() / 16f, b.getPivotZ() / 16f);
        RenderUtil.optionalRotateZYX(pose, rotZ, rotY, rotX);
        pose.scale(b.getScaleX(), b.getScaleY(), b.getScaleZ());
        pose.translate(-b.getPivotX() / 16f, -b.getPivotY() / 16f, -b.getPivotZ() / 16f);
    }

    /**
     * Punto de agarre del mesh de la mano en su eje local: centro en X e Y, Z minima.
     * Null si la mano no trae geometría.
     */
    private static float @Nullable [] gripPoint(GeoBone hand) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        // -MAX_VALUE rather than Float.MIN_VALUE, which is the smallest positive float, not the
        // most negative.
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        boolean any = false;
        for (GeoCube c : hand.getCubes()) {
            for (GeoQuad q : c.quads()) {
                if (q == null) continue;
                for (GeoVertex v : q.vertices()) {
                    Vector3f p = v.position();
                    minX = Math.min(minX, p.x()); maxX = Math.max(maxX, p.x());
                    minY = Math.min(minY, p.y()); maxY = Math.max(maxY, p.y());
                    minZ = Math.min(minZ, p.z());
                    any = true;
                }
            }
        }
        // Example: X from -1 to 1, Y from 0 to 4, minimum Z of -2 gives a grip of (0, 2, -2).
        return any ? new float[]{(minX + maxX) / 2f, (minY + maxY) / 2f, minZ} : null;
    }

    /** El modelo baked del pase de PECHO resuelto para el jugador. */
    private static @Nullable BakedGeoModel chestModel(Player player) {
        ItemStack chest = RaceBodyResolver.resolve(player, EquipmentSlot.CHEST);
        // A chest item that is not a geo layer, or has no resolved model, yields no model and the
        // vanilla hand.
        if (chest.getItem() instanceof GeoLayerArmorItem g) {
            ResourceLocation m = g.resolveModel(chest);
            return m == null ? null : GeckoLibCache.getBakedModels().get(m);
        }
        return null;
    }

}

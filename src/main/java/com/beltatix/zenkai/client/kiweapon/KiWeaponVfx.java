package com.beltatix.zenkai.client.kiweapon;

import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxColors;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxCompositeRenderer;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxGeometry;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxProfile;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxRenderTypes;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.aura.AuraColors;
import com.beltatix.zenkai.feature.combat.KiInfusion;
import com.beltatix.zenkai.feature.kiweapon.KiWeaponState;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.feature.skills.SkillToggles;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Dibujo del arma de ki: la hoja (columna de ki) en el frame del item con la calibración de 1ª o 3ª
 * persona, un halo en la mano y la estela (de mano en 1ª persona, en el mundo en 3ª). Se dibuja en un
 * buffer propio que se vacía antes del HUD ({@link #flushPendingHands}).
 */
public final class KiWeaponVfx {
    private KiWeaponVfx() {}

    /** Inclinación de la empuñadura, en grados. */
    public static float tiltDegrees = 0f;
    /** Escala extra del arma en 1ª persona. */
    public static float firstPersonScale = 1f;
    /** Dibuja los ejes del frame del arma (calibración). */
    public static boolean showAxes = false;
    /** Halo de ki en la mano. */
    public static boolean handHaloEnabled = true;

    private static final MultiBufferSource.BufferSource HANDS = MultiBufferSource.immediate(new ByteBufferBuilder(1536));

    /** Largo de la hoja por variante, en bloques. */
    private static float bladeLength(String variant) {
        return switch (variant) {
            case "ki_scythe" -> 1.3f;
            case "ki_sword" -> 1.1f;
            case "ki_axe", "ki_hammer" -> 0.9f;
            case "ki_mace" -> 0.8f;
            default -> 1.0f;
        };
    }

    /**
     * Dibuja el arma del brazo dado sobre la pose del item; {@code armFrame} es el frame del brazo. En 3ª
     * persona (KiWeaponLayer) la pose es relativa a la cámara.
     */
    public static void drawNow(PoseStack pose, MultiBufferSource buffers, Player player, float partial,
                               HumanoidArm arm, Matrix4f armFrame, boolean firstPerson) {
        String variant = KiWeaponState.variantForArm(player, arm);
        if (variant == null || !KiVfxRenderTypes.available()) return;
        int rgb = AuraColors.resolve(player);
        float r = ((rgb >> 16) & 0xFF) / 255f, g = ((rgb >> 8) & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
        // Aparece creciendo durante los primeros 4 ticks.
        float age = KiWeaponState.clientAge(player.getId(), player.level().getGameTime(), partial);
        float grow = Math.min(1f, age / 4f);
        KiVfxColors.begin(-1);

        if (handHaloEnabled) {
            PoseStack hand = new PoseStack();
            hand.last().pose().set(armFrame);
            hand.translate(0f, -0.6f, 0f);
            KiVfxProfile ball = KiVfxProfile.of(com.beltatix.zenkai.feature.technique.KiTechniqueType.BLAST);
            KiVfxCompositeRenderer.render(HANDS, ball, KiVfxGeometry.shell(ball), KiVfxGeometry.core(ball, false),
                    hand, 0.35f * grow, r, g, b, 0.5f, 1f);
        }

        KiWeaponCalibration c = KiWeaponCalibration.of(firstPerson, arm);
        pose.pushPose();
        pose.translate(c.x / 16f, c.y / 16f, c.z / 16f);
        pose.mulPose(Axis.XP.rotationDegrees(c.rx + tiltDegrees));
        pose.mulPose(Axis.YP.rotationDegrees(c.ry));
        pose.mulPose(Axis.ZP.rotationDegrees(c.rz));
        float s = c.s * (firstPerson ? firstPersonScale : 1f);
        pose.scale(s, s, s);
        if ("ki_shield".equals(variant)) {
            KiVfxProfile disk = KiVfxProfile.of(com.beltatix.zenkai.feature.technique.KiTechniqueType.DISK);
            KiVfxCompositeRenderer.render(HANDS, disk, KiVfxGeometry.shell(disk), KiVfxGeometry.core(disk, false),
                    pose, 0.9f * grow, r, g, b, 0.7f, 1f);
        } else {
            float len = bladeLength(variant) * grow;
            KiVfxRenderTypes.resetAxis();
            KiVfxCompositeRenderer.renderColumn(HANDS, KiVfxProfile.KI_WEAPON, pose,
                    KiVfxGeometry.tubePath(List.of(Vec3.ZERO, new Vec3(0, len * 0.5, 0), new Vec3(0, len, 0)), 0f),
                    0.03f, 1.6f, r, g, b, 1f, true, 1f);
            // Estela: punta y base de la hoja en el frame local (de mano) o, sumada la cámara, en el mundo.
            Vector3f tip = pose.last().pose().transformPosition(0f, len, 0f, new Vector3f());
            Vector3f base = pose.last().pose().transformPosition(0f, len * 0.2f, 0f, new Vector3f());
            float now = player.level().getGameTime() + partial;
            if (firstPerson) {
                KiWeaponTrail.addHand(new Vec3(tip.x, tip.y, tip.z), new Vec3(base.x, base.y, base.z), now);
                KiWeaponTrail.drawHand(HANDS, now, rgb);
            } else {
                Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
                KiWeaponTrail.add(player.getId(), cam.add(tip.x, tip.y, tip.z), cam.add(base.x, base.y, base.z), now);
                KiWeaponTrail.submitWorld(player.getId(), now, cam, rgb);
            }
        }
        if (showAxes) drawAxes(HANDS, pose.last().pose());
        pose.popPose();
    }

    /** Ejes del frame: X rojo, Y verde, Z azul, de medio bloque. */
    private static void drawAxes(MultiBufferSource.BufferSource buf, Matrix4f m) {
        VertexConsumer vc = buf.getBuffer(RenderType.lightning());
        float w = 0.005f;
        axis(vc, m, new Vector3f(0.5f, 0, 0), new Vector3f(0, w, 0), 1f, 0f, 0f);
        axis(vc, m, new Vector3f(0, 0.5f, 0), new Vector3f(w, 0, 0), 0f, 1f, 0f);
        axis(vc, m, new Vector3f(0, 0, 0.5f), new Vector3f(0, w, 0), 0f, 0f, 1f);
        buf.endBatch(RenderType.lightning());
    }

    private static void axis(VertexConsumer vc, Matrix4f m, Vector3f end, Vector3f side, float r, float g, float b) {
        vc.addVertex(m, -side.x, -side.y, -side.z).setColor(r, g, b, 1f);
        vc.addVertex(m, side.x, side.y, side.z).setColor(r, g, b, 1f);
        vc.addVertex(m, end.x + side.x, end.y + side.y, end.z + side.z).setColor(r, g, b, 1f);
        vc.addVertex(m, end.x - side.x, end.y - side.y, end.z - side.z).setColor(r, g, b, 1f);
    }

    /** Vacía lo acumulado de las manos (antes del HUD). */
    public static void flushPendingHands() {
        HANDS.endBatch();
    }

    /** ¿Brilla el arma física infundida de ki? Habilidad comprada y encendida, config y arma en mano. */
    public static boolean infuseGlowActive(Player p) {
        return SkillEffects.level(p, "ki_infuse") > 0 && SkillToggles.isOn(p, "ki_infuse")
                && ClientConfig.kiInfuseGlow() && KiInfusion.hasWeapon(p);
    }

    /** Brillo de ki sobre el item infundido, en 1ª persona, tras dibujarse el item. */
    public static void firstPersonItemGlow(LivingEntity entity, ItemStack stack, ItemDisplayContext ctx, boolean left,
                                           PoseStack pose, MultiBufferSource buffer) {
        if (!ctx.firstPerson() || !(entity instanceof Player p) || p.getMainHandItem() != stack) return;
        if (!infuseGlowActive(p) || !KiVfxRenderTypes.available()) return;
        int rgb = AuraColors.resolve(p);
        float r = ((rgb >> 16) & 0xFF) / 255f, g = ((rgb >> 8) & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
        KiVfxRenderTypes.resetAxis();
        KiVfxCompositeRenderer.renderColumn(HANDS, KiVfxProfile.KI_WEAPON, pose,
                KiVfxGeometry.tubePath(List.of(new Vec3(0, -0.4, 0), Vec3.ZERO, new Vec3(0, 0.4, 0)), 0f),
                0.06f, 1.3f, r, g, b, 0.45f, true, 1f);
    }
}

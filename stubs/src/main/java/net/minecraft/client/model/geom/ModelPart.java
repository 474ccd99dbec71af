// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

/** A posed box of a model, with its children; drawing only walks the poses. */
public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) { this.children = children; }

    public ModelPart getChild(String name) {
        ModelPart p = children.get(name);
        if (p == null) throw new java.util.NoSuchElementException("Can't find part " + name);
        return p;
    }

    public void setPos(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }

    public PartPose storePose() { return new PartPose(x, y, z, xRot, yRot, zRot); }

    public void loadPose(PartPose p) { x = p.x(); y = p.y(); z = p.z(); xRot = p.xRot(); yRot = p.yRot(); zRot = p.zRot(); }

    public void copyFrom(ModelPart o) {
        x = o.x; y = o.y; z = o.z; xRot = o.xRot; yRot = o.yRot; zRot = o.zRot;
        xScale = o.xScale; yScale = o.yScale; zScale = o.zScale;
    }

    public void translateAndRotate(PoseStack ps) {
        ps.translate(x / 16f, y / 16f, z / 16f);
        if (xRot != 0 || yRot != 0 || zRot != 0) ps.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1 || yScale != 1 || zScale != 1) ps.scale(xScale, yScale, zScale);
    }

    public void render(PoseStack ps, VertexConsumer vc, int light, int overlay) { render(ps, vc, light, overlay, -1); }

    /**
     * The buffer, light, overlay and color arguments are never used here, whereas Minecraft writes
     * each visible cube's quads into the buffer with them before it renders the children.
     */
    public void render(PoseStack ps, VertexConsumer vc, int light, int overlay, int color) {
        if (!visible) return;
        ps.pushPose();
        translateAndRotate(ps);
        for (ModelPart c : children.values()) c.render(ps, vc, light, overlay, color);
        ps.popPose();
    }

    public static ModelPart of(Map<String, ModelPart> children) { return new ModelPart(new LinkedHashMap<>(children)); }
}

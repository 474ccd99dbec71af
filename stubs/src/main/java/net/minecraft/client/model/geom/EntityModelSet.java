// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

/** Bakes model layers; every layer here is the humanoid part tree at its rest positions. */
public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        part(parts, "head", 0, 0);
        part(parts, "hat", 0, 0);
        part(parts, "body", 0, 0);
        part(parts, "right_arm", -5, 2);
        part(parts, "left_arm", 5, 2);
        part(parts, "right_leg", -1.9f, 12);
        part(parts, "left_leg", 1.9f, 12);
        for (String extra : new String[]{"jacket", "right_sleeve", "left_sleeve", "right_pants", "left_pants", "ear", "cloak"}) {
            parts.put(extra, new ModelPart(new LinkedHashMap<>()));
        }
        return new ModelPart(parts);
    }

    private static void part(Map<String, ModelPart> parts, String name, float x, float y) {
        ModelPart p = new ModelPart(new LinkedHashMap<>());
        p.setPos(x, y, 0);
        parts.put(name, p);
    }
}

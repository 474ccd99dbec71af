package com.beltatix.zenkai.client.fx;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.beltatix.zenkai.feature.race.RaceBodyResolver;
import com.beltatix.zenkai.feature.race.layer.GeoLayerArmorItem;

import java.io.BufferedReader;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

public final class ArmGeometry {

    /** Vanilla arm pivot height in 16px-per-block geometry units. */
    public static final float VANILLA_PIV_Y = 22.0f;

    private ArmGeometry() {}

    /** {@code cx} = fist-box centre X relative to the arm pivot; {@code tip} = pivot
     *  height above the lowest cube; {@code hx}/{@code hz} = fist-box half extents
     *  (cube size/2) plus a pad; {@code hand} = height of the lowest cube, clamped.
     *  {@code pivX/pivY} = the arm bone's pivot in the model's 16px-per-block
     *  geometry units. */
    public record Arm(float cx, float tip, float hx, float hz, float hand,
                      float pivX, float pivY) {}

    /** Vanilla arm pivot X: -5 for the right arm, 5 for the left. */
    public static float vanillaPivX(boolean right) { return right ? -5.0f : 5.0f; }

    /** Upper bound for the measured hand height. */
    private static final float MAX_HAND = 4.5f;

    private static final java.util.Map<ResourceLocation, Arm[]> CACHE = new java.util.HashMap<>(); // [right,left]

    /** Arm geometry for {@code p}'s equipped race model, read from the geo json
     *  and cached per model. Falls back to vanilla proportions (slim or wide)
     *  when no race model is worn or the arm can't be measured. */
    public static Arm of(Player p, boolean right) {
        ResourceLocation geo = racialGeo(p);
        if (geo != null) {
            // The array is cached even when both entries are null, so a model that failed to load
            // or measure is not read again and keeps using the vanilla fallback.
            Arm[] a = CACHE.computeIfAbsent(geo, ArmGeometry::load);
            Arm m = a[right ? 0 : 1];
            if (m != null) return m;
        }
        boolean slim = p instanceof AbstractClientPlayer ap
                && ap.getSkin().model() == PlayerSkin.Model.SLIM;
        float sign = right ? -1f : 1f;
        float pivX = vanillaPivX(right);
        return slim
                ? new Arm(sign * 0.5f, 10f, 1.5f, 2f, 4f, pivX, VANILLA_PIV_Y)
                : new Arm(sign * 1f, 10f, 2f, 2f, 4f, pivX, VANILLA_PIV_Y);
    }

    /** Racial geo equipped on {@code p} (resolved model of a GeoLayerArmorItem
     *  whose path contains "/races/"), or null. Tries chest first. */
    private static ResourceLocation racialGeo(Player p) {
        // The first slot holding a race model wins, so a chest model takes precedence over head,
        // legs and feet.
        for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            net.minecraft.world.item.ItemStack st = RaceBodyResolver.resolve(p, s);
            if (st.getItem() instanceof GeoLayerArmorItem g) {
                ResourceLocation m = g.resolveModel(st);
                if (m != null && m.getPath().contains("/races/")) return m;
            }
        }
        return null;
    }

    private static Arm[] load(ResourceLocation geo) {
        Arm[] out = new Arm[2];
        // Any exception, including a missing key or a wrong json type, leaves both entries null.
        try (BufferedReader r = Minecraft.getInstance().getResourceManager().openAsReader(geo)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            // Only the first geometry entry in the file is measured.
            JsonArray bones = root.getAsJsonArray("minecraft:geometry").get(0)
                    .getAsJsonObject().getAsJsonArray("bones");
            out[0] = measure(bones, "bipedRightArm");
            out[1] = measure(bones, "bipedLeftArm");
        } catch (Exception ignored) {
            // missing/garbled geo -> null -> vanilla fallback above
        }
        return out;
    }

    /** Measures the arm bone {@code root}: takes its pivot, and the lowest cube
     *  among it and its descendants (by parent chain) as the fist. Returns null
     *  when the bone or any such cube is missing. */
    private static Arm measure(JsonArray bones, String root) {
        java.util.Map<String, String> parent = new java.util.HashMap<>();
        for (JsonElement e : bones) {
            JsonObject b = e.getAsJsonObject();
            // If two bones share a name, the later entry's parent wins.
            parent.put(b.get("name").getAsString(),
                    b.has("parent") ? b.get("parent").getAsString() : null);
        }
        float pivX = 0, pivY = 0;
        boolean havePivot = false;
        float lowest = Float.MAX_VALUE, cx = 0, hx = 0, hz = 0, height = 0;
        boolean any = false;
        for (JsonElement e : bones) {
            JsonObject b = e.getAsJsonObject();
            String name = b.get("name").getAsString();
            if (name.equals(root)) {
                JsonArray pv = b.getAsJsonArray("pivot");
                pivX = pv.get(0).getAsFloat();
                pivY = pv.get(1).getAsFloat();
                havePivot = true;
            }
            // descends() is true for the root bone itself, so cubes on the arm bone count
            // alongside those on its child bones.
            if (!descends(parent, name, root) || !b.has("cubes")) continue;
            for (JsonElement ce : b.getAsJsonArray("cubes")) {
                JsonObject c = ce.getAsJsonObject();
                JsonArray o = c.getAsJsonArray("origin");
                JsonArray s = c.getAsJsonArray("size");
                float minY = o.get(1).getAsFloat();
                // A strict comparison keeps the first of several equally low cubes, in json order.
                if (minY < lowest) {
                    lowest = minY;
                    cx = o.get(0).getAsFloat() + s.get(0).getAsFloat() / 2f;
                    hx = s.get(0).getAsFloat() / 2f;
                    hz = s.get(2).getAsFloat() / 2f;
                    height = s.get(1).getAsFloat();
                    any = true;
                }
            }
        }
        // Cubes without the arm bone's pivot cannot be placed relative to the pivot, so both are
        // required.
        if (!any || !havePivot) return null;
        // Example: pivot (-5, 22) and a lowest cube with origin (-8, 12, -2) and size (4, 12, 4)
        // give cx = -6 - (-5) = -1, tip = 22 - 12 = 10, hx = hz = 2.3 and hand = min(12, 4.5) =
        // 4.5.
        return new Arm(cx - pivX, pivY - lowest, hx + 0.3f, hz + 0.3f, Math.min(height, MAX_HAND), pivX, pivY);
    }

    private static boolean descends(java.util.Map<String, String> parent, String name, String root) {
        for (String n = name; n != null; n = parent.get(n))
            if (n.equals(root)) return true;
        return false;
    }

}

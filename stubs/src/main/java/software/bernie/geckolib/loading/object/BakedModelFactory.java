// Stand-in of GeckoLib 4: turns a geometry tree into a baked model (bones, cubes, quads, vertices).
package software.bernie.geckolib.loading.object;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;

public interface BakedModelFactory {
    BakedModelFactory DEFAULT = BakedModelFactory::bake;

    BakedGeoModel constructGeoModel(GeometryTree tree);

    /**
     * The namespace is ignored and DEFAULT is always returned, unlike GeckoLib, where a factory
     * registered for a namespace is returned for it.
     */
    static BakedModelFactory getForNamespace(String namespace) { return DEFAULT; }

    private static BakedGeoModel bake(GeometryTree tree) {
        Map<String, GeoBone> byName = new HashMap<>();
        List<GeoBone> top = new ArrayList<>();
        for (JsonObject json : tree.bones()) {
            // A bone is linked only to a parent baked earlier in file order, so a bone listed
            // before its parent gets null here and becomes a top-level bone; GeckoLib builds the
            // tree by parent name whatever the order.
            GeoBone parent = json.has("parent") ? byName.get(json.get("parent").getAsString()) : null;
            GeoBone bone = new GeoBone(parent, json.get("name").getAsString());
            Vec3 pivot = vec(json, "pivot");
            bone.updatePivot((float) -pivot.x, (float) pivot.y, (float) pivot.z);
            Vec3 rot = vec(json, "rotation");
            bone.updateRotation((float) Math.toRadians(-rot.x), (float) Math.toRadians(-rot.y), (float) Math.toRadians(rot.z));
            bone.saveInitialSnapshot();
            if (json.has("cubes")) {
                for (var c : json.getAsJsonArray("cubes")) bone.getCubes().add(cube(c.getAsJsonObject(), tree));
            }
            byName.put(bone.getName(), bone);
            if (parent != null) parent.getChildBones().add(bone); else top.add(bone);
        }
        return new BakedGeoModel(top);
    }

    private static Vec3 vec(JsonObject json, String key) {
        if (!json.has(key)) return Vec3.ZERO;
        JsonArray a = json.getAsJsonArray(key);
        return new Vec3(a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble());
    }

    private static GeoCube cube(JsonObject json, GeometryTree tree) {
        Vec3 o = vec(json, "origin"), s = vec(json, "size");
        double inf = json.has("inflate") ? json.get("inflate").getAsDouble() : 0;
        boolean mirror = json.has("mirror") && json.get("mirror").getAsBoolean();
        float x0 = (float) ((-(o.x + s.x) - inf) / 16), x1 = (float) ((-o.x + inf) / 16);
        float y0 = (float) ((o.y - inf) / 16), y1 = (float) ((o.y + s.y + inf) / 16);
        float z0 = (float) ((o.z - inf) / 16), z1 = (float) ((o.z + s.z + inf) / 16);
        Map<Direction, float[]> uvs = uvs(json, s);
        Direction[] order = {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.UP, Direction.DOWN};
        GeoQuad[] quads = new GeoQuad[order.length];
        for (int i = 0; i < order.length; i++) {
            float[] uv = uvs.get(order[i]);
            if (uv == null) continue;
            float u0 = uv[0] / tree.textureWidth(), v0 = uv[1] / tree.textureHeight();
            float u1 = (uv[0] + uv[2]) / tree.textureWidth(), v1 = (uv[1] + uv[3]) / tree.textureHeight();
            Vector3f[] p = switch (order[i]) {
                case WEST -> corners(x1, y1, z0, x1, y1, z1, x1, y0, z1, x1, y0, z0);
                case EAST -> corners(x0, y1, z1, x0, y1, z0, x0, y0, z0, x0, y0, z1);
                case NORTH -> corners(x0, y1, z0, x1, y1, z0, x1, y0, z0, x0, y0, z0);
                case SOUTH -> corners(x1, y1, z1, x0, y1, z1, x0, y0, z1, x1, y0, z1);
                case UP -> corners(x1, y1, z0, x0, y1, z0, x0, y1, z1, x1, y1, z1);
                default -> corners(x1, y0, z1, x0, y0, z1, x0, y0, z0, x1, y0, z0);
            };
            GeoVertex[] v = {new GeoVertex(p[0], u1, v0), new GeoVertex(p[1], u0, v0),
                    new GeoVertex(p[2], u0, v1), new GeoVertex(p[3], u1, v1)};
            Direction d = order[i];
            quads[i] = new GeoQuad(v, new Vector3f(d.getStepX(), d.getStepY(), d.getStepZ()), d);
        }
        return new GeoCube(quads, vec(json, "pivot"), vec(json, "rotation"), s, inf, mirror);
    }

    private static Vector3f[] corners(float... c) {
        return new Vector3f[]{new Vector3f(c[0], c[1], c[2]), new Vector3f(c[3], c[4], c[5]),
                new Vector3f(c[6], c[7], c[8]), new Vector3f(c[9], c[10], c[11])};
    }

    /** Each face's UV rectangle {u, v, width, height} in texels: box UV or per face. */
    private static Map<Direction, float[]> uvs(JsonObject json, Vec3 s) {
        Map<Direction, float[]> out = new HashMap<>();
        if (!json.has("uv")) return out;
        if (json.get("uv").isJsonArray()) {
            JsonArray a = json.getAsJsonArray("uv");
            float u = a.get(0).getAsFloat(), v = a.get(1).getAsFloat();
            float sx = (float) Math.floor(s.x), sy = (float) Math.floor(s.y), sz = (float) Math.floor(s.z);
            out.put(Direction.EAST, new float[]{u, v + sz, sz, sy});
            out.put(Direction.NORTH, new float[]{u + sz, v + sz, sx, sy});
            out.put(Direction.WEST, new float[]{u + sz + sx, v + sz, sz, sy});
            out.put(Direction.SOUTH, new float[]{u + sz + sx + sz, v + sz, sx, sy});
            out.put(Direction.UP, new float[]{u + sz, v, sx, sz});
            out.put(Direction.DOWN, new float[]{u + sz + sx, v, sx, sz});
            return out;
        }
        JsonObject faces = json.getAsJsonObject("uv");
        for (Direction d : Direction.values()) {
            String key = d.getName();
            if (!faces.has(key)) continue;
            JsonObject f = faces.getAsJsonObject(key);
            JsonArray uv = f.getAsJsonArray("uv");
            JsonArray size = f.has("uv_size") ? f.getAsJsonArray("uv_size") : null;
            out.put(d, new float[]{uv.get(0).getAsFloat(), uv.get(1).getAsFloat(),
                    size == null ? 0 : size.get(0).getAsFloat(), size == null ? 0 : size.get(1).getAsFloat()});
        }
        return out;
    }
}

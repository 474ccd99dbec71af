// Stand-in of GeckoLib 4: a geo file's bones, each with its cube count.
package software.bernie.geckolib.loading.object;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.loading.json.raw.Model;

public record GeometryTree(Map<String, Integer> cubesByBone) {
    public static GeometryTree fromModel(Model model) {
        Map<String, Integer> bones = new LinkedHashMap<>();
        if (model.geometry != null) {
            for (JsonElement g : model.geometry) {
                JsonObject geo = g.getAsJsonObject();
                if (!geo.has("bones")) continue;
                for (JsonElement b : geo.getAsJsonArray("bones")) {
                    JsonObject bone = b.getAsJsonObject();
                    bones.put(bone.get("name").getAsString(), bone.has("cubes") ? bone.getAsJsonArray("cubes").size() : 0);
                }
            }
        }
        return new GeometryTree(bones);
    }
}

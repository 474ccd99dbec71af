// Stand-in of GeckoLib 4: a geo file's texture size and its bones as read from JSON, in file order.
package software.bernie.geckolib.loading.object;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib.loading.json.raw.Model;

/**
 * GeckoLib nests bones into structures with model properties; this stub keeps every bone's raw
 * JSON flat.
 */
public record GeometryTree(int textureWidth, int textureHeight, List<JsonObject> bones) {
    public static GeometryTree fromModel(Model model) {
        List<JsonObject> bones = new ArrayList<>();
        int w = 64, h = 64;
        if (model.geometry != null) {
            for (JsonElement g : model.geometry) {
                JsonObject geo = g.getAsJsonObject();
                if (geo.has("description")) {
                    JsonObject d = geo.getAsJsonObject("description");
                    if (d.has("texture_width")) w = d.get("texture_width").getAsInt();
                    if (d.has("texture_height")) h = d.get("texture_height").getAsInt();
                }
                if (!geo.has("bones")) continue;
                for (JsonElement b : geo.getAsJsonArray("bones")) bones.add(b.getAsJsonObject());
            }
        }
        return new GeometryTree(w, h, bones);
    }
}

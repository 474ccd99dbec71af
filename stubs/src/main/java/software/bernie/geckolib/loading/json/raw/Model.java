// Stand-in of GeckoLib 4: a geo file as read from JSON.
package software.bernie.geckolib.loading.json.raw;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

public class Model {
    @SerializedName("format_version") public String formatVersion;
    @SerializedName("minecraft:geometry") public JsonArray geometry;
}

// Stand-in of GeckoLib 4: the Gson that reads geo files.
package software.bernie.geckolib.loading.json.typeadapter;

import com.google.gson.Gson;

public final class KeyFramesAdapter {
    private KeyFramesAdapter() {}

    public static final Gson GEO_GSON = new Gson();
}

// Stand-in of Ponder (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.resources.ResourceLocation;

/** The plugins and, after {@link #registerAll}, each component's built scenes. */
public final class PonderIndex {
    private PonderIndex() {}

    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final Map<ResourceLocation, List<SceneBuilder>> SCENES = new LinkedHashMap<>();

    public static void addPlugin(PonderPlugin plugin) { PLUGINS.add(plugin); }

    public static Map<ResourceLocation, List<SceneBuilder>> scenes() { return SCENES; }

    /** Asks every plugin for its storyboards and builds each scene once for every component. */
    public static void registerAll() {
        SCENES.clear();
        PonderSceneRegistrationHelper<ResourceLocation> helper = components -> new PonderSceneRegistrationHelper.MultiSceneBuilder() {
            @Override
            public PonderSceneRegistrationHelper.MultiSceneBuilder addStoryBoard(String schematicPath,
                    PonderSceneRegistrationHelper.PonderStoryBoard storyBoard) {
                SceneBuilder scene = new SceneBuilder();
                storyBoard.program(scene, new SceneBuildingUtil());
                for (ResourceLocation c : components) SCENES.computeIfAbsent(c, k -> new ArrayList<>()).add(scene);
                return this;
            }
        };
        for (PonderPlugin plugin : PLUGINS) plugin.registerScenes(helper);
    }
}

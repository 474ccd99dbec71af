// Stand-in of GeckoLib 4 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package software.bernie.geckolib.model;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/** Names an animatable's model, texture and animation files; hands out the baked model's bones. */
public abstract class GeoModel<T extends GeoAnimatable> {
    @Nullable
    private BakedGeoModel currentModel;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The baked model under that id, or null when nothing was baked for it. */
    @Nullable
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(location);
        if (model != null) currentModel = model;
        return model;
    }

    public Optional<GeoBone> getBone(String name) {
        return currentModel == null ? Optional.empty() : currentModel.getBone(name);
    }

    /** Puts every bone back to rest before a frame's pose is applied. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state, float partialTick) {
        if (currentModel != null) currentModel.topLevelBones().forEach(GeoModel::reset);
    }

    private static void reset(GeoBone bone) {
        bone.resetToInitial();
        bone.getChildBones().forEach(GeoModel::reset);
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> state) {}
}

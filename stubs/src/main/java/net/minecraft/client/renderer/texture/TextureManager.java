// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** The registered textures by id. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void register(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = byPath.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    @Nullable
    public AbstractTexture getTexture(ResourceLocation id) { return byPath.get(id); }

    public void release(ResourceLocation id) {
        AbstractTexture old = byPath.remove(id);
        if (old != null) old.close();
    }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** A named piece of render state: its setup and clear run, but set nothing on a GPU. */
public abstract class RenderStateShard {
    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    protected RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() { if (setupState != null) setupState.run(); }

    public void clearRenderState() { if (clearState != null) clearState.run(); }

    @Override
    public String toString() { return name; }

    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency",
            com.mojang.blaze3d.systems.RenderSystem::enableBlend, com.mojang.blaze3d.systems.RenderSystem::disableBlend);
    protected static final CullStateShard NO_CULL = new CullStateShard(false);
    protected static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=", 515);
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
    protected static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> com.mojang.blaze3d.systems.RenderSystem.setShader(shader), () -> {});
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        /**
         * Blur and mipmap are ignored here; the game also sets them as the texture's filter.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", () -> com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, texture), () -> {});
        }
    }

    public static class CullStateShard extends RenderStateShard {
        /**
         * The cull flag is ignored here; the game turns face culling off on setup and back on when
         * cleared.
         */
        public CullStateShard(boolean cull) { super("cull", () -> {}, () -> {}); }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String name, int function) {
            super("depth_test", () -> com.mojang.blaze3d.systems.RenderSystem.depthFunc(function),
                    () -> com.mojang.blaze3d.systems.RenderSystem.depthFunc(515));
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        /**
         * Colour writes are never masked here; the game turns them off when color is false.
         */
        public WriteMaskStateShard(boolean color, boolean depth) {
            super("write_mask", () -> com.mojang.blaze3d.systems.RenderSystem.depthMask(depth),
                    () -> com.mojang.blaze3d.systems.RenderSystem.depthMask(true));
        }
    }
}

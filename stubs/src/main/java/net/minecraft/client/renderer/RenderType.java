// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** A named render state, with its texture and vertex format; nothing is drawn. */
public class RenderType extends RenderStateShard {
    private final ResourceLocation texture;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                         boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.texture = null;
        this.format = format;
        this.mode = mode;
    }

    /**
     * The game caches these types by texture and sets up their shader, texture and blending; this
     * stub builds a new type per call, with setup and clear that do nothing, so equal textures
     * give distinct buffer keys.
     */
    private RenderType(String name, ResourceLocation texture) {
        super(name, () -> {}, () -> {});
        this.texture = texture;
        this.format = DefaultVertexFormat.NEW_ENTITY;
        this.mode = VertexFormat.Mode.QUADS;
    }

    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }

    public static RenderType armorCutoutNoCull(ResourceLocation texture) { return new RenderType("armor_cutout_no_cull", texture); }

    public static RenderType entityTranslucent(ResourceLocation texture) { return new RenderType("entity_translucent", texture); }
    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return new RenderType("entity_translucent_emissive", texture); }
    public static RenderType text(ResourceLocation texture) { return new RenderType("text", texture); }

    public static RenderType armorEntityGlint() { return new RenderType("armor_entity_glint", ResourceLocation.withDefaultNamespace("textures/misc/enchanted_glint_entity.png")); }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }

    private static final RenderType LIGHTNING = create("lightning", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS,
            1536, false, true, CompositeState.builder().setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setWriteMaskState(COLOR_DEPTH_WRITE).createCompositeState(false));

    public static RenderType lightning() { return LIGHTNING; }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                () -> state.shards.forEach(RenderStateShard::setupRenderState),
                () -> state.shards.forEach(RenderStateShard::clearRenderState));
    }

    @Override
    public String toString() { return texture == null ? name : name + "[" + texture + "]"; }

    /** The shards a composite render type sets up, in order. */
    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) { this.shards = shards; }

        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private Builder add(RenderStateShard shard) { shards.add(shard); return this; }

            public Builder setShaderState(ShaderStateShard s) { return add(s); }
            public Builder setTextureState(TextureStateShard s) { return add(s); }
            public Builder setTransparencyState(TransparencyStateShard s) { return add(s); }
            public Builder setCullState(CullStateShard s) { return add(s); }
            public Builder setDepthTestState(DepthTestStateShard s) { return add(s); }
            public Builder setWriteMaskState(WriteMaskStateShard s) { return add(s); }

            /**
             * The outline flag is ignored, and each setter appends a shard, so setting one kind
             * twice keeps both, where the game's builder keeps one per kind.
             */
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(List.copyOf(shards)); }
        }
    }
}

// Stand-in of Ponder (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package net.createmod.ponder.api.scene;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.PonderPalette;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Builds a scene as its list of timed steps; the stand-in keeps them as lines of text. */
public class SceneBuilder {
    private final List<String> steps = new ArrayList<>();
    private String id, title;
    private int ticks;
    private boolean finished;

    public List<String> steps() { return steps; }
    public String id() { return id; }
    public String getTitle() { return title; }

    public void title(String id, String title) { this.id = id; this.title = title; }
    public void configureBasePlate(int xOffset, int zOffset, int size) { steps.add("base plate " + size + "x" + size); }
    public void showBasePlate() { steps.add("show base plate"); }
    /**
     * Adds no step, unlike Ponder, where idle queues a delay that holds back later steps.
     */
    public void idle(int ticks) { this.ticks += ticks; }
    public void markAsFinished() { finished = true; }

    public OverlayInstructions overlay() { return new OverlayInstructions(); }
    public WorldInstructions world() { return new WorldInstructions(); }
    public EffectInstructions effects() { return new EffectInstructions(); }

    public class OverlayInstructions {
        public TextElementBuilder showText(int duration) { return new TextElementBuilder(); }
        public TextElementBuilder showOutlineWithText(Selection selection, int duration) {
            steps.add("outline " + selection.positions());
            return new TextElementBuilder();
        }
    }

    public class TextElementBuilder {
        /**
         * These three ignore their arguments, where Ponder applies placement, target point and
         * colour to the shown text.
         */
        public TextElementBuilder placeNearTarget() { return this; }
        public TextElementBuilder pointAt(Vec3 point) { return this; }
        public TextElementBuilder colored(PonderPalette color) { return this; }
        public TextElementBuilder text(String text) { steps.add("text " + text); return this; }
    }

    public class WorldInstructions {
        public void showSection(Selection selection, Direction fadeInDirection) { steps.add("show " + selection.positions()); }
        public void destroyBlock(BlockPos pos) { steps.add("destroy " + pos); }
        /**
         * The particles flag is ignored.
         */
        public void setBlock(BlockPos pos, BlockState state, boolean particles) { steps.add("set " + pos + " " + state); }
    }

    public class EffectInstructions {
        public void indicateSuccess(BlockPos pos) { steps.add("success " + pos); }
    }
}

// Stand-in of GeckoLib 4 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

/** A chain of named animation stages. */
public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenLoop(String name) { stages.add(new Stage(name, true)); return this; }

    public record Stage(String animationName, boolean loop) {}
}

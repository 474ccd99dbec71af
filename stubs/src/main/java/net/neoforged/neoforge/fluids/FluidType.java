// Stand-in of NeoForge 21.1: only the members this mod calls, with plain bodies.
package net.neoforged.neoforge.fluids;

/** The physical side of a fluid: how it moves things and what it does to them. */
public class FluidType {
    private final Properties properties;

    public FluidType(Properties properties) { this.properties = properties; }

    public boolean canExtinguish() { return properties.canExtinguish; }
    public boolean canHydrate() { return properties.canHydrate; }

    public static final class Properties {
        int temperature = 300;
        boolean canExtinguish, canHydrate;

        private Properties() {}

        public static Properties create() { return new Properties(); }

        public Properties temperature(int t) { temperature = t; return this; }
        public Properties canExtinguish(boolean v) { canExtinguish = v; return this; }
        public Properties canHydrate(boolean v) { canHydrate = v; return this; }
    }
}

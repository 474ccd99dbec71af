// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

/** A world's game rules: each registered key with its current value. */
public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();

    public static final Key<BooleanValue> RULE_KEEPINVENTORY = register("keepInventory", Category.PLAYER, BooleanValue.create(false));

    private final Map<Key<?>, Value<?>> values = new LinkedHashMap<>();

    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        // A second rule with the same name and category replaces the first, where the game throws
        // on a duplicate name.
        TYPES.put(key, type);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) values.computeIfAbsent(key, k -> TYPES.get(k).fresh());
    }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    /** Stand-in only: every registered rule (the game's and the mods'), for the {@code /gamerule} command. */
    public static java.util.Set<Key<?>> keys() { return java.util.Collections.unmodifiableSet(TYPES.keySet()); }

    public enum Category { PLAYER, SPAWNING, DROPS, UPDATES, CHAT, MISC, MOBS }

    public record Key<T extends Value<T>>(String getId, Category getCategory) {}

    public interface Value<T extends Value<T>> {}

    public static final class Type<T extends Value<T>> {
        private final java.util.function.Supplier<T> fresh;
        private Type(java.util.function.Supplier<T> fresh) { this.fresh = fresh; }
        T fresh() { return fresh.get(); }
    }

    public static final class BooleanValue implements Value<BooleanValue> {
        private boolean value;
        private BooleanValue(boolean value) { this.value = value; }
        public static Type<BooleanValue> create(boolean def) { return new Type<>(() -> new BooleanValue(def)); }
        public boolean get() { return value; }
        /**
         * The server goes unused, so no change listener runs, unlike the game.
         */
        public void set(boolean v, net.minecraft.server.MinecraftServer server) { value = v; }
        @Override public String toString() { return Boolean.toString(value); }
    }
}

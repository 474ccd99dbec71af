// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.item.component;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

/** Block state values an item carries, by property name, applied when the block is placed. */
public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());

    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, T value) {
        Map<String, String> next = new HashMap<>(properties);
        next.put(property.getName(), property.getName(value));
        return new BlockItemStateProperties(Map.copyOf(next));
    }

    public <T extends Comparable<T>> T get(Property<T> property) {
        String v = properties.get(property.getName());
        return v == null ? null : property.getValue(v).orElse(null);
    }

    public boolean isEmpty() { return properties.isEmpty(); }

    /** The state with each carried value that names one of its properties. */
    public net.minecraft.world.level.block.state.BlockState apply(net.minecraft.world.level.block.state.BlockState state) {
        for (Property<?> p : state.getBlock().getStateDefinition().getProperties()) state = with(state, p);
        return state;
    }

    private <T extends Comparable<T>> net.minecraft.world.level.block.state.BlockState with(net.minecraft.world.level.block.state.BlockState state, Property<T> property) {
        T value = get(property);
        return value == null ? state : state.setValue(property, value);
    }
}

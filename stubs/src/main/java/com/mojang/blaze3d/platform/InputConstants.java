// Stand-in of Minecraft 1.21.1 (Blaze3D): only the members this mod calls, with plain bodies.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final int KEY_1 = 49;
    public static final int KEY_9 = 57;
    public static final int KEY_SPACE = 32;
    public static final int KEY_RETURN = 257;
    public static final int KEY_NUMPADENTER = 335;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(prefix + "." + (v < 0 ? "unknown" : v), this, v));
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }

        public int getValue() { return value; }

        public String getName() { return name; }

        /** Printable keys show their character; others their translation key. */
        public Component getDisplayName() {
            // Here the character comes straight from the key code, unlike Minecraft, which asks
            // GLFW for the key's name under the current keyboard layout.
            if (type == Type.KEYSYM && value > 32 && value < 97) return Component.literal(String.valueOf((char) value));
            if (type == Type.MOUSE) return Component.translatable("key.mouse", value + 1);
            return Component.translatable(name);
        }

        @Override
        public String toString() { return name; }
    }
}

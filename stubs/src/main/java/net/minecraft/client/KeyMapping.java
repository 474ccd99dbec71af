// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

/** A named key binding: its bound key, whether it is held, and the presses not yet consumed. */
public class KeyMapping {
    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private final IKeyConflictContext keyConflictContext;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, null, type.getOrCreate(keyCode), category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this(name, context, type.getOrCreate(keyCode), category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Key key, String category) {
        this.name = name;
        this.category = category;
        this.key = key;
        this.keyConflictContext = context;
    }

    public String getName() { return name; }

    public InputConstants.Key getKey() { return key; }

    public boolean isUnbound() { return key.equals(InputConstants.UNKNOWN); }

    /** Whether a pressed key is this mapping's key. */
    public boolean matches(int keyCode, int scanCode) { return !isUnbound() && key.getValue() == keyCode; }

    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }

    public boolean isDown() { return isDown; }

    public void setDown(boolean down) { isDown = down; }

    /** Stand-in only: counts one press, as the key's press event would. */
    public void click() { clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;
import org.jetbrains.annotations.Nullable;

public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this component and its siblings, translations resolved to their keys (no language is loaded). */
    String getString();

    ComponentContents getContents();


    FormattedCharSequence getVisualOrderText();

    /** A new component with the same content, style and siblings. */
    MutableComponent copy();

    static MutableComponent empty() { return literal(""); }
    static MutableComponent literal(String text) { return new MutableComponent(text, null, null, new Object[0]); }
    static MutableComponent translatable(String key) { return translatable(key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, null, args); }
    static MutableComponent translatableWithFallback(String key, @Nullable String fallback) { return new MutableComponent(null, key, fallback, new Object[0]); }
    static MutableComponent translatableWithFallback(String key, @Nullable String fallback, Object... args) { return new MutableComponent(null, key, fallback, args); }
}

// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Objects;
import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

/** Colour (RGB) and the on/off formats bold, italic, underlined, strikethrough, obfuscated; null means unset, so a parent's value shows through. */
public final class Style {
    public static final Style EMPTY = new Style(null, new Boolean[5]);
    static final int BOLD = 0, ITALIC = 1, UNDERLINED = 2, STRIKETHROUGH = 3, OBFUSCATED = 4;

    @Nullable final Integer color;
    final Boolean[] flags;

    Style(@Nullable Integer color, Boolean[] flags) { this.color = color; this.flags = flags; }

    private Style with(int flag, @Nullable Boolean v) {
        Boolean[] f = flags.clone();
        f[flag] = v;
        return new Style(color, f);
    }

    public Style withColor(@Nullable Integer rgb) { return new Style(rgb, flags); }
    public Style withColor(@Nullable ChatFormatting f) { return withColor(f == null ? null : f.getColor()); }
    public Style withItalic(@Nullable Boolean v) { return with(ITALIC, v); }

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> with(BOLD, true);
            case ITALIC -> with(ITALIC, true);
            case UNDERLINE -> with(UNDERLINED, true);
            case STRIKETHROUGH -> with(STRIKETHROUGH, true);
            case OBFUSCATED -> with(OBFUSCATED, true);
            case RESET -> EMPTY;
            default -> withColor(f);
        };
    }

    /** This style with every unset field taken from the parent. */
    public Style applyTo(Style parent) {
        Boolean[] f = flags.clone();
        for (int i = 0; i < f.length; i++) if (f[i] == null) f[i] = parent.flags[i];
        return new Style(color != null ? color : parent.color, f);
    }

    @Override public boolean equals(Object o) { return o instanceof Style s && Objects.equals(color, s.color) && Arrays.equals(flags, s.flags); }
    @Override public int hashCode() { return Objects.hash(color, Arrays.hashCode(flags)); }
}

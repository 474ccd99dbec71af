// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

import org.jetbrains.annotations.Nullable;

public record TranslatableContents(String key, @Nullable String fallback, Object[] args) implements ComponentContents {
    public String getKey() { return key; }
}

// Stand-in of Mojang's brigadier: only the members this mod calls, with plain bodies.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.LiteralCommandNode;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) { this.literal = literal; }

    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }

    @Override protected LiteralArgumentBuilder<S> getThis() { return this; }

    @Override
    public LiteralCommandNode<S> build() {
        // The node gets no redirect, modifier or fork, unlike brigadier's build.
        return withChildren(new LiteralCommandNode<>(literal, getCommand(), getRequirement()));
    }
}

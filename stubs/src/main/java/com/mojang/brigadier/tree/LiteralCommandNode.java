// Stand-in of Mojang's brigadier: only the members this mod calls, with plain bodies.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override public String getName() { return literal; }

    /**
     * Parse ignores the arguments map; brigadier's node instead records its matched range in the
     * command context.
     */
    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int end = reader.getCursor() + literal.length();
        if (!reader.getString().startsWith(literal, reader.getCursor()) || end < reader.getString().length() && reader.getString().charAt(end) != ' ') {
            throw CommandSyntaxException.at("Expected literal " + literal, reader);
        }
        reader.setCursor(end);
    }
}

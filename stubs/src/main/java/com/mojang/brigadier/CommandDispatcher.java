// Stand-in of Mojang's brigadier: only the members this mod calls, with plain bodies.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the whole input against the tree, then runs the command of the last node reached. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // This stub follows no redirects or forks and runs just the command of the last node
        // parsed, whereas brigadier can redirect to other nodes and run once per forked source.
        Parse<S> p = parseNodes(root, new StringReader(input), source, new HashMap<>(), null, false);
        if (p.reader.canRead()) {
            if (p.errors.size() == 1) throw p.errors.get(0);
            throw CommandSyntaxException.at(p.parsedAny ? "Incorrect argument for command"
                    : "Unknown or incomplete command, see below for error", p.reader);
        }
        if (p.command == null) throw CommandSyntaxException.at("Unknown or incomplete command, see below for error", p.reader);
        return p.command.run(new CommandContext<>(source, input, p.args));
    }

    private record Parse<S>(Map<String, Object> args, Command<S> command, StringReader reader,
                            List<CommandSyntaxException> errors, boolean parsedAny) { }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader original, S source, Map<String, Object> args,
                                Command<S> command, boolean parsedAny) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original);
            Map<String, Object> childArgs = new HashMap<>(args);
            try {
                child.parse(reader, childArgs);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException.at("Expected whitespace to end one argument, but found trailing data", reader);
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parse<S> p;
            if (reader.canRead(2)) {
                reader.skip();
                p = parseNodes(child, reader, source, childArgs, child.getCommand(), true);
            } else {
                p = new Parse<>(childArgs, child.getCommand(), reader, List.of(), true);
            }
            // A parse that used up the input wins; among the rest, one without errors.
            if (best == null || best.reader.canRead() && (!p.reader.canRead() || !best.errors.isEmpty() && p.errors.isEmpty())) best = p;
        }
        return best != null ? best : new Parse<>(args, command, original, errors, parsedAny);
    }
}

// Stand-in of Mojang's brigadier: only the members this mod calls, with plain bodies.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {}

    public static BoolArgumentType bool() { return new BoolArgumentType(); }

    public static boolean getBool(CommandContext<?> context, String name) { return context.getArgument(name, Boolean.class); }

    @Override
    public Boolean parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Brigadier reads this through readString, so a quoted value passes there but not in this
        // stub.
        String value = reader.readUnquotedString();
        if (value.equals("true")) return true;
        if (value.equals("false")) return false;
        reader.setCursor(start);
        throw CommandSyntaxException.at("Invalid bool, expected true or false but found '" + value + "'", reader);
    }
}
